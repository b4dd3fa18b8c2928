package com.sytelor.app.charsoogh.activity;

import android.content.Intent;

public class SplashActivity extends BaseActivity {

    public void continueStartup() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
