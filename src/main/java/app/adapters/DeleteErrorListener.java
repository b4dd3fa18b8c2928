/*
 * Volley error callback for a delete request: it hides the loading indicator and offers a retry
 * that resends the same delete. The context must be a MyAdsActivity, since both calls cast it.
 */
package app.adapters;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;

class DeleteErrorListener implements Response.ErrorListener {

    final MyAdsAdapter adapter;
    final Context context;
    final String postId;

    DeleteErrorListener(MyAdsAdapter adapter, Context context, String postId) {
        this.adapter = adapter;
        this.context = context;
        this.postId = postId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        ((MyAdsActivity) context).hideLoading();
        ((MyAdsActivity) context).showRetry(new DeleteErrorRetry(this));

    }
}
