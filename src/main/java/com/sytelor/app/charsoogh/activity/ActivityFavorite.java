/*
 * Shows the favorites screen, with FavoriteFragment doing the list work.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;

import app.fragment.FavoriteFragment;

import org.carpetshopping.app.android.R;

// the bookmarked ads (FavoriteFragment: list, empty view, retry)
public class ActivityFavorite extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initViews();
        setupToolbar(this, getString(R.string.favorites), "");
        setupNavigation();
        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FavoriteFragment())
                    .commit();
        }
    }
}
