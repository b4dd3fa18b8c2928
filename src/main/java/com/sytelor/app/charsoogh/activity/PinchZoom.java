package com.sytelor.app.charsoogh.activity;

public class PinchZoom extends BaseActivity {
}
