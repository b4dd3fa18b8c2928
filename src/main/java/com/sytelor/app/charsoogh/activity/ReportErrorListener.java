/*
 * Handles a network failure while sending a report on SinglePage by offering a retry of the same
 * report text.
 */
package com.sytelor.app.charsoogh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReportErrorListener implements Response.ErrorListener {
    final SinglePage page;
    final String reportText;

    ReportErrorListener(SinglePage page, String reportText) {
        this.page = page;
        this.reportText = reportText;
    }

    /**
     * The error itself is not inspected.
     */
    public void onErrorResponse(VolleyError error) {
        this.page.hideLoading();
        this.page.showRetry(new ReportErrorRetryTask(this));
    }

}
