/*
 * Retry action used when a report reply can't be read; it resends the same text through
 * SinglePage.sendReport.
 */
package com.sytelor.app.charsoogh.activity;

class ReportExceptionRetryTask implements Runnable {
    final ReportResponseListener listener;

    ReportExceptionRetryTask(ReportResponseListener reportResponseListener) {
        this.listener = reportResponseListener;
    }

    public void run() {
        this.listener.page.sendReport(this.listener.reportText);
    }
}
