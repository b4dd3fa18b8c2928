/*
 * Turns a failed login or registration request into a VerifySms retry prompt.
 */
package com.sytelor.app.charsoogh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener {
    final VerifySms screen;
    final String username;

    LoginErrorListener(VerifySms screen, String username) {
        this.screen = screen;
        this.username = username;
    }

    /**
     * The error is never read, so VerifySms passes null here when a reply fails to parse.
     */
    public void onErrorResponse(VolleyError error) {
        this.screen.showRetry(new LoginRetryTask(this));
    }

}
