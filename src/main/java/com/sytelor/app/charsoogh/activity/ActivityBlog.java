package com.sytelor.app.charsoogh.activity;

public class ActivityBlog extends BaseActivity {

    public void selectCategory(String key, String title) {
    }
}
