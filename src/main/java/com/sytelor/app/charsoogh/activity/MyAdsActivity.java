package com.sytelor.app.charsoogh.activity;

public class MyAdsActivity extends BaseActivity {
}
