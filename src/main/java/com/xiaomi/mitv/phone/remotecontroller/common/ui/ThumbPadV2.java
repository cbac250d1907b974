/*
 * Adds a pulsing highlight on top of the GesturePadThumbPad: a centered dot image, a centered 200
 * px ring, and three more 200 px rings, all stacked in the middle. Each startRipple call ends any
 * run still held in mRoot, resets the views, and builds a fresh one-shot AnimatorSet. In it, the
 * dot and center ring fade in over 700 ms and back out over 700 ms. Meanwhile the three rings,
 * after a 200 ms delay and 150 ms apart, each grow to twice their size over 800 ms and fade out
 * over 700 ms. When the set ends, its listener hides the rings and restores their resting scale
 * and full alpha.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.ui.GesturePadThumbPad;
import com.xiaomi.mitv.phone.remotecontroller.ui.RippleCircleView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class ThumbPadV2 extends GesturePadThumbPad {

    private static final String TAG = "RipplePad2";

    /**
     * Number of expanding rings; ripples and RIPPLE_SCALES both have this many entries.
     */
    private static final int RIPPLE_COUNT = 3;

    private static final float SCALE_TARGET = 2.0f;

    private static final float INITIAL_ALPHA = 0.0f;

    /**
     * Resting scale of each ring, applied in init and restored after every run, so each run grows
     * a ring from 1.0 to SCALE_TARGET.
     */
    static final float[] RIPPLE_SCALES = {
            1.0f, 1.0f, 1.0f
    };

    private static final int SCALE_DURATION = 800;

    private static final int FADE_DURATION = 700;

    private static final int CYCLE_DURATION = 1400;

    /**
     * Stagger between ring starts: ring i waits RIPPLE_DELAY * i ms inside the ring group, so 0,
     * 150 and 300 ms.
     */
    private static final int RIPPLE_DELAY = 150;

    RippleCircleView[] ripples = new RippleCircleView[RIPPLE_COUNT];

    private RippleCircleView centerRipple;

    /**
     * Animation of the current or most recent run; replaced on every start and null until the
     * first one.
     */
    private AnimatorSet mRoot;


    private ImageView dotView;

    private Context context;

    public ThumbPadV2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ThumbPadV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

        // The dot and center ring start fully transparent and the rings start invisible, so
        // nothing shows until a run plays.
        dotView = new ImageView(getContext());
        dotView.setImageResource(R.drawable.thumbpad_dot);
        dotView.setAlpha(INITIAL_ALPHA);
        RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dotView, dotLp);

        centerRipple = new RippleCircleView(context);
        centerRipple.setColorResId(R.color.white_100_percent);
        centerRipple.setStrokeWidth(2);
        centerRipple.setRealWidth(200);
        centerRipple.setAlpha(INITIAL_ALPHA);
        // Layout size is in pixels, matching the 200 passed to setRealWidth.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(200, 200);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(centerRipple, layout);
        for (int i = 0; i < ripples.length; i++) {
            ripples[i] = new RippleCircleView(context);
            // Gives the three rings distinct ids 1 to 3.
            ripples[i].setId(i + 1);
            ripples[i].setRealWidth(200);
            ripples[i].setColorResId(R.color.white_100_percent);
            ripples[i].setScaleX(RIPPLE_SCALES[i]);
            ripples[i].setScaleY(RIPPLE_SCALES[i]);
            ripples[i].setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams rippleLp = new RelativeLayout.LayoutParams(
                    200, 200);
            rippleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(ripples[i], rippleLp);
        }
    }

    /**
     * Reports whether the current run is still playing; false before any run has been built.
     */
    private boolean isAnimating() {

        boolean isRunning = false;

        if (mRoot != null) {
            LogUtil.log(TAG, "mRoot.isRunning: " + mRoot.isRunning());
            isRunning = mRoot.isRunning();

        }

        return isRunning;
    }

    /**
     * AnimatorSet.end() jumps all animations to their end values and fires onAnimationEnd, so the
     * run's own listener resets the rings.
     */
    private void stopAnimation() {

        if (mRoot != null && mRoot.isRunning()) {
            LogUtil.log(TAG, "mRoot.end()");
            mRoot.end();
        }

    }

    /**
     * Builds and starts the same animation as startRipple, after ending any run still playing.
     */
    private void restartRipple() {

        boolean isRunning = false;

        if (mRoot != null) {
            LogUtil.log(TAG, "mRoot.isRunning: " + mRoot.isRunning());
            isRunning = mRoot.isRunning();

        }

        if (isRunning) {
            if (mRoot != null && mRoot.isRunning()) {
                LogUtil.log(TAG, "mRoot.end()");
                mRoot.end();
            }
        }
        mRoot = new AnimatorSet();

        centerRipple.setAlpha(INITIAL_ALPHA);
        dotView.setAlpha(INITIAL_ALPHA);
        setRippleVisible(false);

        AnimatorSet center = new AnimatorSet();
        AnimatorSet fadeIn = new AnimatorSet();
        ObjectAnimator scaleXY0 = ObjectAnimator.ofFloat(centerRipple, "alpha", 1.0f);
        scaleXY0.setDuration(FADE_DURATION);
        ObjectAnimator scaleXY1 = ObjectAnimator.ofFloat(dotView, "alpha", 1.0f);
        scaleXY1.setDuration(FADE_DURATION);
        fadeIn.playTogether(scaleXY0, scaleXY1);
        AnimatorSet fadeOut = new AnimatorSet();
        ObjectAnimator scaleXY2 = ObjectAnimator.ofFloat(centerRipple, "alpha", 0.0f);
        scaleXY2.setDuration(FADE_DURATION);
        ObjectAnimator scaleXY3 = ObjectAnimator.ofFloat(dotView, "alpha", 0.0f);
        scaleXY3.setDuration(FADE_DURATION);
        fadeOut.playTogether(scaleXY2, scaleXY3);
        center.playSequentially(fadeIn, fadeOut);
        mRoot.play(center);

        AnimatorSet ripple = new AnimatorSet();
        for (int i = 0; i < ripples.length; i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            final RippleCircleView view = ripples[i];

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(ripples[i], "scaleX", SCALE_TARGET);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(ripples[i], "scaleY", SCALE_TARGET);

            ObjectAnimator fade = ObjectAnimator.ofFloat(ripples[i], "alpha",
                    INITIAL_ALPHA);

            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setVisibility(VISIBLE);

                }

            });

            scaleX.setDuration(SCALE_DURATION);
            scaleY.setDuration(SCALE_DURATION);
            fade.setDuration(FADE_DURATION);
            animatorSet.playTogether(scaleX, scaleY, fade);

            int delay = RIPPLE_DELAY * i;
            animatorSet.setStartDelay(delay);
            ripple.play(animatorSet);
        }
        ripple.setStartDelay(FADE_DURATION * 2 / 7);

        mRoot.playTogether(center, ripple);

        mRoot.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                LogUtil.log(TAG, "mRoot, onAnimationEnd: ");

                for (int i = 0; i < ripples.length; i++) {
                    ripples[i].setVisibility(View.INVISIBLE);
                    ripples[i].setScaleX(RIPPLE_SCALES[i]);
                    ripples[i].setScaleY(RIPPLE_SCALES[i]);
                    ripples[i].setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        mRoot.start();

    }

    @Override
    public final void startRipple() {
        boolean isRunning = false;

        if (mRoot != null) {
            LogUtil.log(TAG, "mRoot.isRunning: " + mRoot.isRunning());
            isRunning = mRoot.isRunning();

        }

        // Ending a run that is still playing, rather than letting it overlap, makes its end
        // listener reset the rings before this run sets them up again.
        if (isRunning) {
            if (mRoot != null && mRoot.isRunning()) {
                LogUtil.log(TAG, "mRoot.end()");
                mRoot.end();
            }
        }
        mRoot = new AnimatorSet();

        // The fade-in animators are given only an end value, so they start from each view's
        // current alpha; resetting to 0 here makes the fade always go from 0 to 1.
        centerRipple.setAlpha(INITIAL_ALPHA);
        dotView.setAlpha(INITIAL_ALPHA);
        setRippleVisible(false);

        AnimatorSet center = new AnimatorSet();
        AnimatorSet fadeIn = new AnimatorSet();
        ObjectAnimator scaleXY0 = ObjectAnimator.ofFloat(centerRipple, "alpha", 1.0f);
        scaleXY0.setDuration(FADE_DURATION);
        ObjectAnimator scaleXY1 = ObjectAnimator.ofFloat(dotView, "alpha", 1.0f);
        scaleXY1.setDuration(FADE_DURATION);
        fadeIn.playTogether(scaleXY0, scaleXY1);
        AnimatorSet fadeOut = new AnimatorSet();
        ObjectAnimator scaleXY2 = ObjectAnimator.ofFloat(centerRipple, "alpha", 0.0f);
        scaleXY2.setDuration(FADE_DURATION);
        ObjectAnimator scaleXY3 = ObjectAnimator.ofFloat(dotView, "alpha", 0.0f);
        scaleXY3.setDuration(FADE_DURATION);
        fadeOut.playTogether(scaleXY2, scaleXY3);
        // Fade-in and fade-out run back to back: the dot and center ring are fully shown at 700 ms
        // and gone at 1400 ms, which is the length of the whole run.
        center.playSequentially(fadeIn, fadeOut);
        mRoot.play(center);

        AnimatorSet ripple = new AnimatorSet();
        for (int i = 0; i < ripples.length; i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            final RippleCircleView view = ripples[i];

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(ripples[i], "scaleX", SCALE_TARGET);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(ripples[i], "scaleY", SCALE_TARGET);

            ObjectAnimator fade = ObjectAnimator.ofFloat(ripples[i], "alpha",
                    INITIAL_ALPHA);

            // A ring is shown only when its own set starts, so rings still waiting out their delay
            // stay hidden.
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setVisibility(VISIBLE);

                }

            });

            scaleX.setDuration(SCALE_DURATION);
            scaleY.setDuration(SCALE_DURATION);
            fade.setDuration(FADE_DURATION);
            // Scale runs 800 ms but alpha reaches 0 at 700 ms, so each ring is already invisible
            // for its last 100 ms of growth.
            animatorSet.playTogether(scaleX, scaleY, fade);

            int delay = RIPPLE_DELAY * i;
            animatorSet.setStartDelay(delay);
            ripple.play(animatorSet);
        }
        // FADE_DURATION * 2 / 7 is 200 ms in integer math, so rings start at 200, 350 and 500 ms.
        // The last one finishes growing at 1300 ms, inside the 1400 ms center fade.
        ripple.setStartDelay(FADE_DURATION * 2 / 7);

        // The center and ring groups run in parallel; the run ends when the longer center sequence
        // finishes.
        mRoot.playTogether(center, ripple);

        mRoot.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                LogUtil.log(TAG, "mRoot, onAnimationEnd: ");

                // Restore each ring to hidden, resting scale and full alpha, so the next fade
                // starts from 1 and the next growth from 1.0. This also runs when end() cuts a run
                // short.
                for (int i = 0; i < ripples.length; i++) {
                    ripples[i].setVisibility(View.INVISIBLE);
                    ripples[i].setScaleX(RIPPLE_SCALES[i]);
                    ripples[i].setScaleY(RIPPLE_SCALES[i]);
                    ripples[i].setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        // Starts at once; mRoot keeps the reference so the next call can end it.
        mRoot.start();
    }

    /**
     * Shows or hides the three rings together; the dot and center ring are left unchanged.
     */
    public void setRippleVisible(boolean visible) {

        for (RippleCircleView rippleCircleView : ripples) {
            rippleCircleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }
}
