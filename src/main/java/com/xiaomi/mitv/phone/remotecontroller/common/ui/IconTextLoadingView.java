/*
 * Builds its own vertical, centered icon-and-text layout in code and switches between a loading
 * state and a failed state. The failed flag, set by showRetry and cleared by showLoading, decides
 * which callback a tap on the whole view calls. The two marker interfaces add no methods, and
 * ICallBack's defaults let a listener implement only onRetry.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

/**
 * An icon above a text, showing "loading" or "load failed, tap to retry". A tap while failed
 * calls onLoadFailClick (ICallBack: onRetry), a tap while loading onLoadingClick.
 */
public class IconTextLoadingView extends LinearLayout {

    public interface LoadingClickListener {
        void onLoadingClick();

        void onLoadFailClick();
    }

    public interface OnLoadingClickListener extends LoadingClickListener {
    }

    public interface LoadingCallback extends LoadingClickListener {
    }

    /** A listener that only retries after a failure. */
    public interface ICallBack extends LoadingClickListener {
        void onRetry();

        default void onLoadingClick() {
        }

        default void onLoadFailClick() {
            onRetry();
        }
    }

    private final ImageView icon;
    private final TextView text;
    private LoadingClickListener callback;
    /**
     * Starts false, so a tap before any state is shown counts as a loading tap.
     */
    private boolean failed;

    public IconTextLoadingView(Context context) {
        this(context, null);
    }

    public IconTextLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.core2_loading);
        addView(icon);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text);
        // The listener is on the whole view, so a tap on the icon or the text counts; with no
        // callback set, taps do nothing.
        setOnClickListener(v -> {
            if (callback == null) {
                return;
            }
            if (failed) {
                callback.onLoadFailClick();
            } else {
                callback.onLoadingClick();
            }
        });
    }

    public void setCallBack(LoadingClickListener callback) {
        this.callback = callback;
    }

    /** inner is the icon, outer its background ring. */
    public void setLoadingDrawables(int inner, int outer) {
        icon.setImageResource(inner);
        icon.setBackgroundResource(outer);
    }

    /**
     * Clears the failed flag so later taps go to onLoadingClick; the text is always the default
     * loading string.
     */
    public void showLoading() {
        failed = false;
        text.setText(R.string.core2_loading);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // Hiding keeps the failed flag, so the tap routing stays as it was if the view is made
        // visible again by other means.
        setVisibility(GONE);
    }

    public void showRetry() {
        showRetry(getResources().getText(R.string.core2_load_failed));
    }

    /**
     * Only the text changes; the icon stays as the last setLoadingDrawables or the default left
     * it.
     */
    public void showRetry(CharSequence message) {
        failed = true;
        text.setText(message);
        setVisibility(VISIBLE);
    }
}
