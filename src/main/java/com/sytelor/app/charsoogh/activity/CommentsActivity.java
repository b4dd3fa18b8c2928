package com.sytelor.app.charsoogh.activity;

public class CommentsActivity extends BaseActivity {
}
