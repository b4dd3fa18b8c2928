package com.sytelor.app.charsoogh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReportErrorListener implements Response.ErrorListener {
    final SinglePage page;
    final String str;

    ReportErrorListener(SinglePage page, String str) {
        this.page = page;
        this.str = str;
    }

    public void onErrorResponse(VolleyError error) {
        this.page.hideLoading();
        this.page.showRetry(new ReportErrorRetryTask(this));
    }

}
