/*
 * Adds a loading layer and a bottom status line lazily as children of the window's content frame,
 * so subclasses keep their own layout untouched. The layer is built on first show and brought to
 * the front on every show so it covers views added later, and it reports taps through the two
 * abstract callbacks. A margin or retry text set before the layer exists is applied when it is
 * built.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;

/**
 * A screen that loads its content: a loading layer over the content (tap while loading calls
 * onLoadingClick, tap after a failure onLoadFailClick), and a line at the bottom for background
 * work.
 */
public abstract class LoadingActivity extends BaseActivity implements IconTextLoadingView.LoadingClickListener {
    protected IconTextLoadingView mLoadingView;
    private TextView bottomLoading;
    /**
     * Kept so a margin set before the layer exists is applied when it is created.
     */
    private int loadingMargin;
    private CharSequence retryText;

    public abstract void onLoadingClick();

    public abstract void onLoadFailClick();

    private FrameLayout content() {
        return (FrameLayout) findViewById(android.R.id.content);
    }

    private IconTextLoadingView loadingView() {
        if (mLoadingView == null) {
            mLoadingView = new IconTextLoadingView(this);
            // The activity receives the layer's taps and passes them to the two abstract
            // callbacks.
            mLoadingView.setCallBack(this);
            // Clickable, so touches on the layer are taken by it and do not reach the content
            // underneath.
            mLoadingView.setClickable(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = loadingMargin;
            content().addView(mLoadingView, lp);
        }
        // Runs on every call, so the layer stays above views added after it was created.
        mLoadingView.bringToFront();
        return mLoadingView;
    }

    public void showLoading() {
        loadingView().showLoading();
    }

    public void hideLoading() {
        // Before the first show there is no layer, and hiding does nothing.
        if (mLoadingView != null) {
            mLoadingView.hideLoading();
        }
    }

    protected void showRetry() {
        // A text set through setRetryText takes the place of the view's own default retry text.
        if (retryText != null) {
            loadingView().showRetry(retryText);
        } else {
            loadingView().showRetry();
        }
    }

    public void showRetryWithText(int resId) {
        loadingView().showRetry(getText(resId));
    }

    /** The text shown by later showRetry calls. */
    public void setRetryText(int resId) {
        retryText = getText(resId);
    }

    /** Bottom margin of the loading layer, to keep a bottom button usable. */
    public void setLoadingMargin(int margin) {
        loadingMargin = margin;
        if (mLoadingView != null) {
            ((FrameLayout.LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = margin;
            mLoadingView.requestLayout();
        }
    }

    public void showBottomLoading(int resId) {
        // Created once, pinned to the bottom edge at its own height above the content.
        if (bottomLoading == null) {
            bottomLoading = new TextView(this);
            bottomLoading.setGravity(Gravity.CENTER);
            content().addView(bottomLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        bottomLoading.setText(resId);
        bottomLoading.setVisibility(TextView.VISIBLE);
        bottomLoading.bringToFront();
    }

    public void hideBottomLoading() {
        if (bottomLoading != null) {
            // GONE, so it takes no space until showBottomLoading shows it again.
            bottomLoading.setVisibility(TextView.GONE);
        }
    }
}
