package com.sytelor.app.charsoogh.activity;

public class ActivityFavorite extends BaseActivity {
}
