/*
 * Retry action for a report the server answered with a non-true status; it resends the same text
 * through SinglePage.sendReport.
 */
package com.sytelor.app.charsoogh.activity;

class ReportRetryTask implements Runnable {
    final ReportResponseListener listener;

    ReportRetryTask(ReportResponseListener reportResponseListener) {
        this.listener = reportResponseListener;
    }

    public void run() {
        this.listener.page.sendReport(this.listener.reportText);
    }
}
