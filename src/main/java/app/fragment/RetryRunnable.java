package app.fragment;

/**
 * Reruns the failed premium page load with the fragment and page the listener holds.
 */
class RetryRunnable implements Runnable {
    final PremiumErrorListener listener;

    RetryRunnable(PremiumErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.loadPage(listener.page);
    }
}
