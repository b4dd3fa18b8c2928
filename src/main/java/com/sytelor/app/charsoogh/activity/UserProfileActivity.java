package com.sytelor.app.charsoogh.activity;

public class UserProfileActivity extends BaseActivity {
}
