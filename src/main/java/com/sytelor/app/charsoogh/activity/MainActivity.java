/*
 * Builds the main screen: a toolbar tinted with the session's primary colour, a search button, a
 * new-ad button, and four tab labels whose fragments share one container. Each fragment is created
 * the first time its tab is shown and tagged "tab" plus its index. Later switches hide and show
 * fragments rather than replacing them. The shown index goes into the saved instance state. On
 * recreation, the restored fragments are found by tag before the saved tab is shown again.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.CategoryFragment;
import app.fragment.HomeFragment;
import app.fragment.PremiumFragment;
import app.fragment.ProfileSettingsFragment;

import org.carpetshopping.app.android.R;

public class MainActivity extends BaseActivity {

    /**
     * Index i here matches newTab(i) and the tag "tab"+i: 0 home, 1 categories, 2 premium, 3
     * profile. Each id must be a TextView, since showTab recolours it.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_categories, R.id.tab_premium, R.id.tab_profile};

    /**
     * Each slot holds that tab's fragment and is null until the tab is first shown or restored.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * Stays -1 until onCreate calls showTab; onSaveInstanceState and onBackPressed both read it.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        setupToolbar(this, getString(R.string.app_name), session.getCityName());
        // The session keeps the colour without its leading #, so a stored "ff5722" is parsed as
        // #ff5722.
        int primary = Color.parseColor("#" + session.getPrimaryColor());
        findViewById(R.id.toolbar).setBackgroundColor(primary);
        findViewById(R.id.new_ad_btn).setBackgroundTintList(ColorStateList.valueOf(primary));

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // An empty term with force "false" opens SearchActivity with an empty field, and
                // no search runs until the user asks for one.
                intent.putExtra("term", "");
                intent.putExtra("force", "false");
                startActivity(intent);
            }
        });

        findViewById(R.id.new_ad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to log in instead of to the category picker.
                startActivity(new Intent(MainActivity.this,
                        session.isLoggedIn() ? ActvitySelectCategory.class : LoginActivity.class));
            }
        });

        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }

        // After recreation the fragment manager has already restored the tab fragments. Finding
        // them by tag here keeps showTab from adding a second copy of each.
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = manager.findFragmentByTag("tab" + i);
        }
        // A fresh start opens the home tab (0); a restore reopens the saved index.
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab", 0));
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new CategoryFragment();
            case 2:
                return new PremiumFragment();
            case 3:
                return new ProfileSettingsFragment();
            default:
                return new HomeFragment();
        }
    }

    // shows one tab's fragment; the others keep their state hidden
    public void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i != index && tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        // Only the first visit builds and adds the fragment under its tag. Later visits just show
        // the existing instance.
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            transaction.add(R.id.main_container, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        current = index;
        // The chosen label takes the primary colour and the other three turn grey; for example,
        // showTab(2) colours only the premium label.
        int primary = Color.parseColor("#" + session.getPrimaryColor());
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == index ? primary : Color.GRAY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", current);
    }

    // the home tab shows its own search bar: the toolbar's search button gives way
    public void onSearchBarShown() {
        findViewById(R.id.search_btn).setVisibility(View.GONE);
    }

    // back climbs the category tree first
    @Override
    public void onBackPressed() {
        // The press stops here only when the current tab is a CategoryFragment whose
        // refreshIfNeeded returns true. Any other tab, or false, falls through to the default back
        // behaviour.
        if (tabs[current] instanceof CategoryFragment && ((CategoryFragment) tabs[current]).refreshIfNeeded()) {
            return;
        }
        super.onBackPressed();
    }
}
