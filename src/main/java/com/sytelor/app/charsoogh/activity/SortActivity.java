package com.sytelor.app.charsoogh.activity;

import java.util.List;

public class SortActivity extends BaseActivity {

    String sortId = "";

    public void onSortSelected(List<String[]> items, String id) {
        sortId = id;
    }
}
