package com.sytelor.app.charsoogh.activity;

public class ActivitySingleBlog extends BaseActivity {
}
