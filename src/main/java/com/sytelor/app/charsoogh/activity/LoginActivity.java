package com.sytelor.app.charsoogh.activity;

public class LoginActivity extends BaseActivity {
}
