/*
 * Reads the server reply to a SinglePage report: a true status shows a success message and closes
 * the page, and anything else offers a retry of the same report text.
 */
package com.sytelor.app.charsoogh.activity;

import android.widget.Toast;

import com.android.volley.Response;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

class ReportResponseListener implements Response.Listener<String> {
    final SinglePage page;
    final String reportText;

    ReportResponseListener(SinglePage page, String reportText) {
        this.page = page;
        this.reportText = reportText;
    }

    public void onResponse(String response) {
        this.page.hideLoading();
        try {
            // The status is compared as text ignoring case, so a JSON true and the string "TRUE"
            // both count as success.
            if ((new JSONObject(response)).get("status").toString().equalsIgnoreCase("true")) {
                Toast.makeText(this.page, this.page.getString(R.string.your_report_added_successfully), Toast.LENGTH_LONG).show();
                this.page.finish();
            } else {
                this.page.showRetry(new ReportRetryTask(this));
            }
        } catch (Exception e) {
            // Unparsable JSON or a missing status key lands here.
            this.page.showRetry(new ReportExceptionRetryTask(this));
        }

    }

}
