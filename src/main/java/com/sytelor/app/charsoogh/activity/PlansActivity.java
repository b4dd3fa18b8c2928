package com.sytelor.app.charsoogh.activity;

public class PlansActivity extends BaseActivity {

    public boolean bazaarConnected = false;

    public void buyWithBazaar(int position) {
    }
}
