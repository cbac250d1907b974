/*
 * Builds a vertical up/down rocker in code: a background image, a sliding container holding add,
 * volume and subtract images, and two ring indicators. The widget turns touches into listener
 * calls. A tap fires once for the half touched (lower half DOWN, upper half UP) and shows that
 * half's ring. Holding past 700 ms starts the handler's press repeat, which fires again every 500
 * ms. A vertical drag beyond a tenth of the height becomes a swipe: it fires at once, slides the
 * container and repeats through the handler until release or until the drag overshoots or
 * reverses. The flags idle, swiping, swipeAborted and longPressed are shared by the touch code and
 * the handler, and every release or cancel resets them.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.RingView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class IREdgeSwitcherWidget extends RelativeLayout {
    /**
     * Message codes for the two repeat loops; both are removed from the handler whenever a gesture
     * ends or a swipe aborts, so no repeat outlives the touch.
     */
    private static final int MSG_PRESS_REPEAT = 100;
    private static final int MSG_SWIPE_REPEAT = 200;
    /**
     * Gap between repeats once a loop runs; the first repeat waits PRESS_TIMEOUT_MS instead, so a
     * hold fires at 700, 1200, 1700 ms and so on.
     */
    private static final int REPEAT_INTERVAL_MS = 500;
    private static final int PRESS_TIMEOUT_MS = 700;
    private static final String TAG = "IREdgeSwitcherWidget";
    /**
     * onActionExecute calls onUp for the UP orientation and onDown for DOWN.
     */
    public interface IRVolChListener {
        void onUp();
        void onDown();
    }
    private IRVolChListener volChListener;
    private ImageView addButton;
    private ImageView volButton;
    private ImageView subButton;
    private RingView upIndicator;
    private RingView downIndicator;
    private RelativeLayout buttonContainer;
    private ImageView background;
    /**
     * Rest offset of the button container from the top; animateButtons moves it to 0 for an up
     * swipe, to twice this for a down swipe, and back here when the swipe ends.
     */
    private int slideDistance;
    /**
     * False only between ACTION_DOWN and the matching up or cancel; while it is true, a repeat
     * message that still arrives does nothing and is not re-posted.
     */
    private boolean idle= true;
    /**
     * Set by either repeat loop; once true, the release is no longer treated as a single tap.
     */
    private boolean longPressed = false;
    /**
     * Y where the touch began, moved to the point where a swipe is recognised so that later moves
     * are measured from there.
     */
    private int touchStartY = 0;
    /**
     * A tenth of the view height, computed on each ACTION_DOWN; for a 400 px tall view a drag must
     * pass 40 px to start a swipe.
     */
    private int swipeThreshold = 0;
    private boolean swiping = false;
    /**
     * Set when a swipe is cancelled by overshoot or reversal; it blocks a new swipe, the tap
     * action and the release log until the gesture ends.
     */
    private boolean swipeAborted = false;
    /**
     * Bound to the looper of the thread that builds the view; each loop re-posts itself only while
     * its flags allow it, so clearing the flags or removing the messages ends it.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_PRESS_REPEAT) {
                LogUtil.log();
                // A press repeat that lands after a swipe has begun does nothing and is not
                // re-posted, which leaves the swipe loop in charge.
                if (!idle && !swiping) {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    longPressed = true;
                    // Uses the y captured at ACTION_DOWN, so every repeat of a hold goes to the
                    // half that was first touched.
                    handlePressAt(y);

                    final Message message = Message.obtain();
                    message.what = MSG_PRESS_REPEAT;
                    message.arg1 = x;
                    message.arg2 = y;
                    handler.sendMessageDelayed(message, REPEAT_INTERVAL_MS);
                }
            }
            if (msg.what == MSG_SWIPE_REPEAT) {
                LogUtil.log();
                // Clears any pending press repeat so that a hold and a swipe never fire together.
                handler.removeMessages(MSG_PRESS_REPEAT);
                if(!idle && swiping && !swipeAborted) {
                    int orientation = msg.arg1;
                    longPressed = true;

                    onActionExecute(orientation, true);

                    final Message message = Message.obtain();
                    message.what = MSG_SWIPE_REPEAT;
                    message.arg1 = orientation;
                    handler.sendMessageDelayed(message, REPEAT_INTERVAL_MS);
                }
            }
        }
    };

    private void showIndicator(final int orientation) {
        if (orientation == UP) {
            upIndicator.show();
        }
        if (orientation == DOWN) {
            downIndicator.show();
        }
    }

    private static void logActionUp(int orientation, boolean longPressed) {
        LogUtil.log();
    }

    /**
     * Creates every child in code with positions from dimension resources; the volume button's ID
     * lets the sub button and the down ring be placed BELOW it.
     */
    private void initViews() {
        slideDistance = getResources().getDimensionPixelSize(R.dimen.margin_200);

        background = new ImageView(getContext());
        int w = (int)getResources().getDimension(R.dimen.ir_vol_ch_width);
        int h = (int)getResources().getDimension(R.dimen.ir_vol_ch_height);
        LayoutParams backgroundParams = new LayoutParams(w, h);
        addView(background, backgroundParams);

        // button container
        buttonContainer = new RelativeLayout(getContext());
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The container starts slideDistance down, the same rest value animateButtons returns it
        // to.
        containerParams.topMargin = slideDistance;
        addView(buttonContainer, containerParams);

        // add button
        addButton = new ImageView(getContext());
        addButton.setId(ID_ADD);
        addButton.setImageResource(R.drawable.ir_add);
        LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonContainer.addView(addButton, addParams);

        // The up ring is a child of the widget itself, not of the container, so it stays in place
        // when the buttons slide.
        upIndicator = new RingView(getContext());
        upIndicator.setVisibility(INVISIBLE);
        LayoutParams upIndicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        upIndicatorParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_146);
        upIndicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(upIndicator, upIndicatorParams);

        // vol button
        volButton = new ImageView(getContext());
        volButton.setId(ID_VOL);
        volButton.setImageResource(R.drawable.ir_vol);
        LayoutParams volParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        volParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_170);
        buttonContainer.addView(volButton, volParams);

        // sub button
        subButton = new ImageView(getContext());
        subButton.setImageResource(R.drawable.ir_sub);
        LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subParams.addRule(RelativeLayout.BELOW, ID_VOL);
        subParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subParams.topMargin = (int)getResources().getDimension(R.dimen.margin_135);
        buttonContainer.addView(subButton, subParams);

        // Unlike the up ring, the down ring sits inside the sliding container, below the volume
        // button, so it moves with the buttons.
        downIndicator = new RingView(getContext());
        downIndicator.setVisibility(INVISIBLE);
        LayoutParams downIndicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downIndicatorParams.addRule(RelativeLayout.BELOW, ID_VOL);
        downIndicatorParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_80);
        downIndicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonContainer.addView(downIndicator, downIndicatorParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean b;

        if (action == MotionEvent.ACTION_DOWN) {
            LogUtil.log();

            // Recomputed on every touch so that it follows the current height.
            swipeThreshold = getHeight() / 10;

            idle = false;
            longPressed = false;
            swipeAborted = false;
            // Clears the sign of any earlier swipe so that the reversal check starts fresh.
            swipeDelta = 0;

            final Message message = Message.obtain();
            message.what = MSG_PRESS_REPEAT;
            message.arg1 = (int)event.getX();
            message.arg2 = (int)event.getY();
            // Arms the hold timer: if neither a release nor a swipe arrives within 700 ms, the
            // press repeat starts with these coordinates.
            handler.sendMessageDelayed(message, PRESS_TIMEOUT_MS);

            touchStartY = (int)event.getY();
            swiping = false;
            // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view;
            // other actions return the superclass result.
            b = true;
        } else {
            if (action == MotionEvent.ACTION_MOVE) {
                if (!swipeAborted) {
                    // new slide detected
                    if (!swiping && Math.abs(event.getY() - touchStartY) > swipeThreshold) {
                        swiping = true;
                        int orientation;

                        if (event.getY() - touchStartY > 0) {
                            orientation = 2;
                        } else {
                            orientation = 0;
                        }

                        // Keeps the sign of the starting drag so that later moves can be classed
                        // as continuing or reversing.
                        swipeDelta = (int)event.getY() - touchStartY;

                        animateButtons(false, orientation);

                        // Re-bases the start at the swipe point, so this same event measures a
                        // delta of 0 below and cannot abort the swipe it just began.
                        touchStartY = (int)event.getY();

                        onActionExecute(orientation, false);

                        Message message = Message.obtain();
                        message.what = MSG_SWIPE_REPEAT;
                        message.arg1 = orientation;
                        // The swipe loop's first repeat waits 700 ms and later ones 500 ms, the
                        // same timing as a hold.
                        handler.sendMessageDelayed(message, PRESS_TIMEOUT_MS);
                    }
                }

                if (swiping) {
                    // True when the finger is still moving the same way as the drag that started
                    // the swipe.
                    boolean sawtooth = false;
                    int currentDelta = (int)event.getY() - touchStartY;
                    if ((currentDelta < 0 && swipeDelta < 0) || (currentDelta > 0 && swipeDelta > 0)) {
                        sawtooth = true;
                    }

                    // Aborts when the finger keeps going the same way for more than the full
                    // height, or turns back by more than the threshold. With a threshold of 40, a
                    // down swipe re-based at y=150 survives a move back to 120 (delta -30) but
                    // aborts at 100 (delta -50).
                    if ((sawtooth && Math.abs(currentDelta) > getHeight()) || (!sawtooth && Math.abs(currentDelta) > swipeThreshold)) {
                        LogUtil.log();
                        swipeAborted = true;
                        swiping = false;
                        handler.removeMessages(MSG_PRESS_REPEAT);
                        handler.removeMessages(MSG_SWIPE_REPEAT);
                        // Sends the buttons back to rest; swiping is now false, so the release
                        // will not animate them again.
                        animateButtons(true, -1);
                    }
                }
            }
            // Up and cancel both end the gesture, but only an up can fire a tap.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                LogUtil.log();

                // After a swipe, release only returns the buttons; the action already fired when
                // the swipe began.
                if (swiping) {
                    animateButtons(true, -1);
                } else {
                    if (!swipeAborted) {
                        // A release before the first repeat counts as a single tap; after a hold
                        // the last repeat was the final action, and a cancel never fires one.
                        if (!longPressed && action == MotionEvent.ACTION_UP) {
                            // single click
                            LogUtil.log();
                            // The half is decided by where the finger lifts, not by where it went
                            // down.
                            int orientation = getOrientationFromEvent(event);
                            onActionExecute(orientation, false);
                            // show indicator
                            if (orientation == UP) {
                                upIndicator.show();
                            }
                            if (orientation == DOWN) {
                                downIndicator.show();
                            }
                        }
                    }
                }

                // Stops both loops before the flags are cleared below.
                handler.removeMessages(MSG_PRESS_REPEAT);
                handler.removeMessages(MSG_SWIPE_REPEAT);

                if (!swipeAborted) {
                    logActionUp(getOrientationFromEvent(event), longPressed);
                }

                swiping = false;
                swipeAborted = false;
                longPressed = false;

                idle = true;
            }
            // Every action other than ACTION_DOWN returns whatever the RelativeLayout handling
            // reports.
            b = super.onTouchEvent(event);
        }
        return b;
    }

    private IREdgeSwitcherWidget(Context context) {
        super(context);
        initViews();
    }

    /**
     * Two-argument constructor used when the widget is declared in a layout; like the other
     * constructor, it builds the children at once.
     */
    public IREdgeSwitcherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void setButtonImages(int addResId, int volResId, int subResId)
    {
        addButton.setImageResource(addResId);
        volButton.setImageResource(volResId);
        subButton.setImageResource(subResId);
    }

    public void setIRVolChListener(IRVolChListener l) {
        volChListener = l;
    }

    public IRVolChListener getIRVolChListener() {
        return volChListener;
    }

    /**
     * Maps a y coordinate to an orientation and fires it as a long-press action for the press
     * repeat loop.
     */
    protected final void handlePressAt(final int y) {
        int orientation = getOrientationFromY(y);
        onActionExecute(orientation, true);
    }

    /**
     * Strictly below the midpoint is DOWN (2); the midpoint and above is UP (0). With a height of
     * 400, y=201 gives DOWN and y=200 gives UP.
     */
    private int getOrientationFromY(int y) {
        int orientation;
        if (y > getHeight() / 2) {
            orientation = 2;
        } else {
            orientation = 0;
        }
        return orientation;
    }

    private int getOrientationFromEvent(MotionEvent e) {
        return getOrientationFromY((int)e.getY());
    }

    private void onActionUp(int orientation, boolean longPress) {
        orientation = getOrientationFromY(orientation);
        LogUtil.log();
    }

    /**
     * Only orientations 0 and 2 reach the listener; any other value, or a null listener, does
     * nothing.
     */
    protected void onActionExecute(int orientation, boolean longPress) {
        LogUtil.log();
        if (volChListener != null) {
            if (orientation == UP) {
                volChListener.onUp();
            } else if (orientation == DOWN) {
                volChListener.onDown();
            }
        }
    }

    /**
     * Kept so that a new slide can end the previous one first.
     */
    private ObjectAnimator slideAnimator = null;

    /**
     * Animates the container's absolute y. When up is true it returns to slideDistance; otherwise
     * UP goes to 0, DOWN to twice slideDistance, and any other orientation to 0. If slideDistance
     * were 100 px, a down swipe would move the buttons to 200 and its end would bring them back to
     * 100.
     */
    private void animateButtons(boolean up, int orientation) {
        final int y;
        if (up) {
            y = slideDistance;
        } else {
            if (orientation == UP) {
                y = 0;
            } else if (orientation == DOWN) {
                y = 2 * slideDistance;
            } else {
                y = 0;
            }
        }

        // The return takes 150 ms and the slide out 300 ms.
        final int duration = up ? 150 : 300;

        if (slideAnimator != null && slideAnimator.isRunning()) {
            // end() jumps a running slide to its final value, so the new animation starts from a
            // settled position.
            slideAnimator.end();
        }

        slideAnimator = ObjectAnimator.ofFloat(buttonContainer, "y", y);
        slideAnimator.setDuration(duration);
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.start();
    }

    /**
     * Signed delta of the move that started the current swipe; reset to 0 on ACTION_DOWN.
     */
    private int swipeDelta = 0;

    /**
     * View IDs for RelativeLayout rules; only ID_VOL is used by a rule, as the anchor for BELOW.
     */
    private static final int ID_ADD = 100;
    private static final int ID_VOL = 200;

    /**
     * Orientation codes; the touch code also writes these values as the literals 0 and 2, so the
     * two must stay in step.
     */
    private static final int UP = 0;
    private static final int DOWN = 2;
}
