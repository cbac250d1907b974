/*
 * A loading spinner: one ImageView is built with an inner drawable over an outer background, shown
 * by making this whole view visible and rotating it, and hidden by making it invisible and
 * clearing the animation. startLoading and showLoading behave the same, as do stopLoading and
 * hideLoading. Both constructors run initViews first, so the spinner exists before any other call.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.ui.LoadingBaseView;

import valdezo.valdezo.R;

public class RCLoadingViewV2 extends LoadingBaseView {
    private ImageView spinnerImageView;

    public RCLoadingViewV2(Context context) {
        super(context);
        initViews();
    }

    public RCLoadingViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Replaces both layers of the spinner; it relies on initViews having created spinnerImageView.
     */
    private void setImageResources(int spinnerImageResId, int spinnerBackgroundResId) {
        spinnerImageView.setImageResource(spinnerImageResId);
        spinnerImageView.setBackgroundResource(spinnerBackgroundResId);
    }

    private void initViews() {
        spinnerImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(spinnerImageView, lp);
        spinnerImageView.setImageResource(R.drawable.loading_inner);
        spinnerImageView.setBackgroundResource(R.drawable.loading_outer);
    }

    private void startRotateAnimation() {
        setVisibility(View.VISIBLE);
        // startAnimation is called on this view, so the whole container rotates, not only the
        // child; each call loads a fresh Animation that replaces any running one.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
    }

    @Override
    public final void stopLoading() {
        setVisibility(View.INVISIBLE);
        // Clearing the animation stops the rotation while hidden; the next start loads a new one.
        clearAnimation();
    }

    @Override
    public final void startLoading() {
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
    }

    public final void hideLoading() {
        setVisibility(View.INVISIBLE);
        clearAnimation();
    }

    public final void showLoading() {
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
    }
}
