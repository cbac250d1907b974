/*
 * Wraps one BannerHomeView so the home can post a rebind as a Runnable; it keeps a strong
 * reference to that view while pending.
 */
package com.xiaomi.mitv.phone.assistant.ui;

/**
 * Binds the banner page's pages again (posted by the home when the page shows).
 */
final class BannerRefreshTask implements Runnable {
    private final BannerHomeView view;

    private BannerRefreshTask(BannerHomeView view) {
        this.view = view;
    }

    static Runnable create(BannerHomeView view) {
        return new BannerRefreshTask(view);
    }

    @Override
    public void run() {
        view.bannerPager.refresh();
    }
}
