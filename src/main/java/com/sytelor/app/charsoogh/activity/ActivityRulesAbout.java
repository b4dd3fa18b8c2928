package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import b.c.b.m;
import b.c.b.o;
import b.c.b.t;
import b.c.b.v.l;

import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.HtmlImageGetter;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

public class ActivityRulesAbout extends BaseActivity {
    String pageId;
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rules_about);
        descriptionView = (TextView) findViewById(R.id.textView);

        String title = getIntent().getExtras().getString("title");
        pageId = getIntent().getExtras().getString("pageId");

        setupToolbar(this,title,getString(R.string.full_text));
        setupNavigation();
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadRulesAbout();
    }

    private void loadRulesAbout() {

        showLoading();

        m<String> polyLinesRequest = new l(1,
                General.getInstance().getApiUrl(), new o.b_2<String>() {
            @Override
            public void a(String response) {
                hideLoading();
                try {
                    JSONObject objects = new JSONObject(response);
                    String desc = objects.get("desc").toString();
                    descriptionView.setText(Html.fromHtml(desc, new HtmlImageGetter((TextView) findViewById(R.id.warning_tv), ActivityRulesAbout.this), null));
                    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                }
            }
        }, new o.a_2() {
            @Override
            public void a(t error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadRulesAbout();
                    }
                });

            }
        }) {

            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getRulesAbout");
                params.put("type", pageId);
                return params;
            }

        };
        polyLinesRequest.a(false);
        General.getInstance().addToRequestQueue(polyLinesRequest);

    }
}
