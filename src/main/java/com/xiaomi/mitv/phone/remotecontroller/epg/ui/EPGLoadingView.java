/*
 * Gives the guide home's calls their own names over the parent's loading, hide and retry states.
 * show and startLoading both call showLoading, so they do the same thing.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;

/**
 * The guide home's loading view: loading, hidden, or failed (a tap retries).
 */
public class EPGLoadingView extends IconTextLoadingView {

    public EPGLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        showLoading();
    }

    public void hide() {
        hideLoading();
    }

    public void startLoading() {
        showLoading();
    }

    /**
     * The parent's retry state takes the tap that starts a retry.
     */
    public void showFailed() {
        showRetry();
    }
}
