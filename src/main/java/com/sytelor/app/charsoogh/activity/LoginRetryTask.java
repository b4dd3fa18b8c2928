/*
 * Retry action that reruns VerifySms.registerOrLogin with the username the failing
 * LoginErrorListener kept.
 */
package com.sytelor.app.charsoogh.activity;

class LoginRetryTask implements Runnable {
    final LoginErrorListener listener;

    LoginRetryTask(LoginErrorListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.screen.registerOrLogin(this.listener.username);
    }
}
