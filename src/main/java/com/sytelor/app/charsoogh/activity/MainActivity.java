package com.sytelor.app.charsoogh.activity;

public class MainActivity extends BaseActivity {

    public void onSearchBarShown() {
    }
}
