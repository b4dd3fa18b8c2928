package app.fragment;

import android.util.Log;

import b.c.b.o;
import b.c.b.t;

class PremiumErrorListener implements o.a_2 {
    final PremiumFragment fragment;
    final int page;

    PremiumErrorListener(PremiumFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void a(t error) {
        if (page == 1)
            fragment.showRetry(new RetryRunnable(this));
        Log.e("aaaa", error.toString());
    }
}
