/*
 * Gives each screen shared startup and status-view behaviour. onCreate loads the settings session
 * and applies the display language before a subclass inflates its layout; subclasses then call
 * initViews, setupToolbar and setupNavigation after setContentView. The toolbar, loading and error
 * views are looked up lazily and cached. showLoading, hideLoading and showRetry switch between the
 * loading and error panels so that at most one of them is left visible.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.sytelor.app.charsoogh.utils.AppSettings;

import java.util.Locale;

import org.carpetshopping.app.android.R;

public class BaseActivity extends AppCompatActivity {

    protected AppSettings session;
    private Toolbar toolbar;
    private View loadingView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before applyLanguage, which reads the language settings from it; subclasses
        // rely on session being set once super.onCreate returns.
        session = AppSettings.getInstance(this);
        applyLanguage();
    }

    // the chosen language when translation is on, else the default one
    private void applyLanguage() {
        Locale locale;
        if (session.getLanguageEnabled().equalsIgnoreCase("true") && !session.getLanguage().equalsIgnoreCase("")) {
            locale = session.getLanguage().equalsIgnoreCase("en") ? Locale.ENGLISH : new Locale(session.getLanguage());
        } else {
            locale = getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en") ? Locale.ENGLISH : new Locale("fa");
        }
        Configuration config = getResources().getConfiguration();
        // Layout direction follows the locale, so fa lays screens out right to left and en left to
        // right.
        config.setLayoutDirection(locale);
        config.setLocale(locale);
        // Applied to the resources before subclasses call setContentView, so their layouts and
        // strings load in this locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public void initViews() {
        toolbarView();
        loadingView();
        errorView();
    }

    private Toolbar toolbarView() {
        // A failed lookup leaves the field null, so the search is repeated on the next call rather
        // than cached.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    private View loadingView() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_ll);
        }
        return loadingView;
    }

    private View errorView() {
        if (errorView == null) {
            errorView = findViewById(R.id.error_ll);
        }
        return errorView;
    }

    public void setupToolbar(Activity activity, String title, String subtitle) {
        // Looks the toolbar up in the given activity each time and does not fill the cached
        // toolbar field.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setSubtitle(subtitle);
    }

    public void setupNavigation() {
        Toolbar toolbar = toolbarView();
        // Keeps any icon the layout already set; otherwise progress 1 draws the drawer icon fully
        // turned into a back arrow.
        if (toolbar.getNavigationIcon() == null) {
            DrawerArrowDrawable arrow = new DrawerArrowDrawable(toolbar.getContext());
            arrow.setProgress(1f);
            toolbar.setNavigationIcon(arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showLoading() {
        // Hides the error panel first, so a retry that calls showLoading does not leave both
        // panels showing.
        errorView().setVisibility(View.GONE);
        loadingView().setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView().setVisibility(View.GONE);
    }

    public void showRetry(final Runnable retry) {
        loadingView().setVisibility(View.GONE);
        final View error = errorView();
        error.setVisibility(View.VISIBLE);
        // Each call replaces the previous listener, so a tap runs only the latest retry; the panel
        // hides before the retry so the retry's own showLoading takes over.
        error.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error.setVisibility(View.GONE);
                retry.run();
            }
        });
    }
}
