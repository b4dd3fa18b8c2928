/*
 * Restarts the resend countdown on VerifySms when the user taps the resend text after it reaches
 * zero.
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Color;
import android.view.View;

import org.carpetshopping.app.android.R;

class ResendClickListener implements View.OnClickListener {
    final ResendCountdown countdown;
    final Runnable tick;

    ResendClickListener(ResendCountdown countdown, Runnable tick) {
        this.countdown = countdown;
        this.tick = tick;
    }

    /**
     * Greys out and disables the text, sends a fresh code, then schedules tick one second later;
     * ResendCountdown passes itself as both countdown and tick, so the same countdown resumes.
     */
    public void onClick(View view) {
        this.countdown.screen.remainingSeconds = 60;
        this.countdown.screen.resendText.setText(this.countdown.screen.getString(R.string.resend_code_template).replace("xx", "" + this.countdown.screen.remainingSeconds));
        this.countdown.screen.resendText.setTextColor(Color.DKGRAY);
        this.countdown.screen.resendText.setClickable(false);
        this.countdown.screen.resendText.setEnabled(false);
        this.countdown.screen.sendVerificationCode();
        this.countdown.handler.postDelayed(this.tick, 1000L);
    }
}
