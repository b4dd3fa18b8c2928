package com.sytelor.app.charsoogh.activity;

public class ActivityEditAdvertise extends BaseActivity {

    String cityId = "";
    String cityName = "";

    public void setCity(String id, String name) {
        cityId = id;
        cityName = name;
    }
}
