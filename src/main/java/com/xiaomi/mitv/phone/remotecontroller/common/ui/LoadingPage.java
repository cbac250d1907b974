/*
 * Adds a full-size loading layer as a child of this frame on demand, and acts as that layer's
 * click listener, so subclasses receive loading and retry taps by implementing the two
 * LoadingClickListener methods. The layer is created by the first showLoading or showLoadFailed
 * and brought to the front on each use. hideLoading and showContent only hide the layer if it
 * exists. The bottom margin is kept in a field, so it applies whether it is set before or after
 * the layer exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A page (its children come from the layout) with a loading / load-failed layer laid over it.
 * Taps on the layer go to onLoadingClick or onLoadFailClick; onLoadingShown runs each time the
 * loading state shows.
 */
public abstract class LoadingPage extends FrameLayout implements IconTextLoadingView.LoadingClickListener {
    protected Context context;
    protected Activity activity;
    private IconTextLoadingView loadingView;
    private int loadingMargin;

    public LoadingPage(Context context) {
        this(context, null);
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // activity stays null when the page is built with a context that is not an Activity, so
        // subclasses must check it before use.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void onLoadingShown() {
    }

    private IconTextLoadingView getLoadingView() {
        if (loadingView == null) {
            loadingView = new IconTextLoadingView(getContext());
            loadingView.setCallBack(this);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = loadingMargin;
            addView(loadingView, lp);
        }
        // Brought to the front on every use, so children added after the layer do not cover it.
        loadingView.bringToFront();
        return loadingView;
    }

    public void showLoading() {
        getLoadingView().showLoading();
        // Runs after the layer has switched to its loading state.
        onLoadingShown();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    public void showContent() {
        hideLoading();
    }

    public void showLoadFailed(int messageResId) {
        getLoadingView().showRetry(getResources().getText(messageResId));
    }

    public void showLoadFail(int messageResId) {
        showLoadFailed(messageResId);
    }

    /** Bottom margin of the loading layer, e.g. to keep a bottom button visible. */
    public void setLoadingMargin(int margin) {
        loadingMargin = margin;
        if (loadingView != null) {
            ((LayoutParams) loadingView.getLayoutParams()).bottomMargin = margin;
            loadingView.requestLayout();
        }
    }
}
