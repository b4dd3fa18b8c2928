/*
 * Retry action that resends the report text kept by a ReportErrorListener through
 * SinglePage.sendReport.
 */
package com.sytelor.app.charsoogh.activity;

class ReportErrorRetryTask implements Runnable {
    final ReportErrorListener listener;

    ReportErrorRetryTask(ReportErrorListener reportErrorListener) {
        this.listener = reportErrorListener;
    }

    public void run() {
        this.listener.page.sendReport(this.listener.reportText);
    }
}
