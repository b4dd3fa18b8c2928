package com.sytelor.app.charsoogh.activity;

public class PaymentHistoryActivity extends BaseActivity {
}
