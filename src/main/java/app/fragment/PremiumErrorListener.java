/*
 * Volley error handler for one PremiumFragment page request: shows the fragment's retry panel,
 * wired to reload that same page, and logs the error.
 */
package app.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PremiumErrorListener implements Response.ErrorListener {
    final PremiumFragment fragment;
    final int page;

    PremiumErrorListener(PremiumFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.showRetry(new RetryRunnable(this));
        Log.e("aaaa", error.toString());
    }
}
