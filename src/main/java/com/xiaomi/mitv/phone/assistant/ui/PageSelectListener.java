/*
 * Adapts PagerView's callback to AssistantHomeView.onPageSelected, forwarding only the old
 * position and the new tab view; the new position and page view are dropped.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.view.View;

import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;

/**
 * Passes the home pager's page changes to the home view (old page and the new tab).
 */
final class PageSelectListener implements PagerView.OnPageSelectListener {
    private final AssistantHomeView homeView;

    PageSelectListener(AssistantHomeView homeView) {
        this.homeView = homeView;
    }

    @Override
    public void onPageSelect(int oldPosition, int newPosition, View item, View tab) {
        homeView.onPageSelected(oldPosition, tab);
    }
}
