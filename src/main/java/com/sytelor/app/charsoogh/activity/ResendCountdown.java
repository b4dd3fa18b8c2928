/*
 * Drives the 60-second resend timer on VerifySms: each run lowers the shared remainingSeconds by
 * one and either reposts itself or, at zero, enables the resend text.
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Color;
import android.os.Handler;

import org.carpetshopping.app.android.R;

class ResendCountdown implements Runnable {
    final VerifySms screen;
    final Handler handler;

    ResendCountdown(VerifySms screen, Handler handler) {
        this.screen = screen;
        this.handler = handler;
    }

    public void run() {
        --this.screen.remainingSeconds;
        // Starting from 60, with the first run one second after onCreate, the text becomes
        // clickable after 60 runs; the listener gets this countdown so a tap can restart it.
        if (this.screen.remainingSeconds == 0) {
            this.screen.resendText.setText(this.screen.getString(R.string.click_here_for_resend));
            this.screen.resendText.setTextColor(Color.BLACK);
            this.screen.resendText.setClickable(true);
            this.screen.resendText.setEnabled(true);
            this.screen.resendText.setOnClickListener(new ResendClickListener(this, this));
        } else {
            this.screen.resendText.setText(this.screen.getString(R.string.resend_code_template).replace("xx", "" + this.screen.remainingSeconds));
            this.handler.postDelayed(this, 1000L);
        }

    }

}
