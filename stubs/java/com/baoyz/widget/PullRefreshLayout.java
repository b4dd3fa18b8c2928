// Stand-in for the PullRefreshLayout library: an androidx SwipeRefreshLayout with that library's listener.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Extends SwipeRefreshLayout, unlike the library's class, which is its own ViewGroup.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public interface OnRefreshListener {

        void onRefresh();
    }
}
