/*
 * Shows a horizontally swipeable row of full-size image pages, with a row of indicator dots laid
 * over its bottom centre, and can advance the pages on a timer. setImages builds the pages and
 * dots, lets the caller fill each ImageView through PageCallback.onBindItem, and installs the
 * adapter plus a listener that keeps the dots and callbacks in step with the current page.
 * Auto-advance is a chain of AutoScrollTask runnables posted on one Handler, each reposting the
 * next; scrollTask holds the pending one so cancelScheduled can remove it. Touch down, detaching
 * and a new setImages stop the chain; touch up or cancel and reattaching restart it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

public class BannerPager extends FrameLayout {
    private static final String LOG_TAG = "ViewPagerEx";
    private Context context;
    private List<View> dots;
    private LinearLayout indicatorLayout;
    /**
     * Delay between automatic page turns, in milliseconds; it starts at 0, and startAutoScroll
     * sets it to 3000.
     */
    public int intervalMillis;
    public boolean autoScrolling = false;
    private Handler handler;
    private BannerPager.PageCallback pageCallback;
    public ViewPager viewPager;
    /**
     * Last task posted; once it is non-null, onAttachedToWindow restarts the chain.
     */
    private AutoScrollTask scrollTask;

    public BannerPager(Context context) {
        super(context);
        this.context = context;
        this.handler = new Handler();
        this.dots = new ArrayList<View>();
        this.viewPager = new ViewPager(context);
        this.addView(this.viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.handler = new Handler();
        this.dots = new ArrayList<View>();
        this.viewPager = new ViewPager(context);
        this.addView(this.viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Cancels any pending task, jumps back to the first page and schedules the first turn after
     * 3000 ms.
     */
    private void startAutoScroll() {
        this.autoScrolling = true;
        if (this.autoScrolling) {
            this.cancelScheduled();
            this.intervalMillis = 3000;
            this.viewPager.setCurrentItem(0);
            this.scheduleNext();
        } else {
            this.cancelScheduled();
        }
    }

    private void hideIndicator() {
        this.indicatorLayout.setVisibility(View.INVISIBLE);
    }

    private void showIndicator() {
        this.indicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any pending task is cancelled first, so at most one task is ever queued. With no adapter or
     * an adapter with zero pages the count is taken as 1.
     */
    public final void scheduleNext() {
        this.cancelScheduled();
        PagerAdapter adapter = this.viewPager.getAdapter();
        int count = adapter == null || adapter.getCount() == 0 ? 1 : adapter.getCount();
        // Example: on page 2 of 3 the target is (2 + 1) % 3 = 0, wrapping to the first page.
        this.scrollTask = new AutoScrollTask((this.viewPager.getCurrentItem() + 1) % count);
        this.handler.postDelayed(this.scrollTask, (long) this.intervalMillis);
    }

    /**
     * Replaces all pages, dots and the adapter; count is the number of pages. callback.onBindItem
     * is called for every page, so callback must be non-null whenever count is above zero. Any
     * pending auto-scroll is cancelled and is not restarted here.
     */
    public final void setImages(int count, BannerStyle style, final PageCallback callback) {
        this.pageCallback = callback;
        View.OnClickListener listener = new View.OnClickListener() {
            public final void onClick(View clicked) {
                if (callback == null) {
                    LogUtil.trace();
                } else {
                    // The tag set in the page loop carries the page index back to onItemClick.
                    callback.onItemClick(((Integer) clicked.getTag()).intValue());
                }
            }
        };
        final List pages = new ArrayList();

        for (int index = 0; index < count; index++) {
            ImageView view = new ImageView(this.context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(Integer.valueOf(index));
            view.setOnClickListener(listener);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            callback.onBindItem(index, view);
            pages.add(view);
        }

        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        List<View> newDots = new ArrayList<View>(count);

        for (int index = 0; index < count; index++) {
            ImageView view = new ImageView(this.context);
            newDots.add(view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(style.dotDrawableRes);
            // Only the first dot starts enabled, matching page 0 once the new adapter is set.
            view.setEnabled(index == 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Spacing goes to the left of every dot but the first, so the row has count - 1 gaps,
            // in pixels.
            params.leftMargin = index == 0 ? 0 : style.dotSpacing;
            layout.addView(view, params);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 81 is Gravity.BOTTOM (80) combined with Gravity.CENTER_HORIZONTAL (1).
        params.gravity = 81;
        params.bottomMargin = style.bottomMargin;
        // Drops the previous indicator row, so repeated calls don't stack dot rows.
        this.removeView(this.indicatorLayout);
        this.dots.clear();
        this.cancelScheduled();
        this.autoScrolling = false;
        this.dots = newDots;
        this.indicatorLayout = layout;
        this.addView(layout, params);
        // Hands out the prebuilt views from pages. instantiateItem adds the view to the pager and
        // returns that view itself as the key, which is why isViewFromObject is an identity check.
        this.viewPager.setAdapter(new PagerAdapter() {
            public final int getCount() {
                return count;
            }

            public final void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) pages.get(position));
            }

            public final Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView((View) pages.get(position), 0);
                return pages.get(position);
            }

            public final boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last position seen by onPageScrolled, so onPageChange fires once per change instead
            // of on every scroll frame.
            private int currentPosition = 0;

            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position != this.currentPosition) {
                    // pageCallback is the callback given to setImages and is called without a null
                    // check.
                    BannerPager.this.pageCallback.onPageChange();
                    this.currentPosition = position;
                }

            }

            public final void onPageSelected(int position) {
                int size = BannerPager.this.dots.size();

                for (int index = 0; index < size; index++) {
                    // Enables only the dot whose index equals the selected page.
                    BannerPager.this.dots.get(index).setEnabled(position == index);
                }

            }

            public final void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void cancelScheduled() {
        this.handler.removeCallbacks(this.scrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if a task was ever created; scheduleNext retargets from the page now shown.
        if (this.scrollTask != null) {
            this.scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending turn before the view leaves the window.
        this.cancelScheduled();
        super.onDetachedFromWindow();
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        this.viewPager.setCurrentItem(item);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 0, 1 and 3 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_CANCEL. A finger down
        // pauses auto-scroll, and lifting or cancelling restarts the delay from the current page.
        // The event still goes to the superclass, so swiping works unchanged.
        switch(ev.getAction()) {
            case 0:
                LogUtil.trace();
                this.cancelScheduled();
                break;
            case 1:
            case 3:
                LogUtil.trace();
                this.scheduleNext();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public interface PageCallback {
        void onPageChange();

        void onItemClick(int position);

        void onBindItem(int position, ImageView view);
    }

    /**
     * Dot drawable and spacing; dotSpacing and bottomMargin are applied as pixel margins.
     */
    public static final class BannerStyle {
        final int dotDrawableRes;
        final int dotSpacing;
        final int bottomMargin;

        public BannerStyle() {
            dotDrawableRes = R.drawable.mitv_assistant_guide_point_selector;
            dotSpacing = 9;
            bottomMargin = 27;
        }
    }

    private final class AutoScrollTask implements Runnable {
        private int targetPage;

        public AutoScrollTask(int target) {
            this.targetPage = target;
        }

        /**
         * Turns the page only if the pager still shows the page just before targetPage. Otherwise
         * the user has moved it, so the task reposts with a target one past the current page and
         * does not turn. Example with 3 pages and target 2: on page 1 it moves to 2 and reposts
         * with target 0; on page 0 it reposts with target 1. With 0 or 1 pages it posts nothing,
         * which ends the chain.
         */
        public final void run() {
            PagerAdapter adapter = BannerPager.this.viewPager.getAdapter();
            int count = adapter == null ? 1 : adapter.getCount();
            if (count <= 1) {
                LogUtil.trace();
            } else if ((BannerPager.this.viewPager.getCurrentItem() + 1) % count == this.targetPage) {
                BannerPager.this.viewPager.setCurrentItem(this.targetPage);
                BannerPager.this.scrollTask = new AutoScrollTask((this.targetPage + 1) % count);
                BannerPager.this.handler.postDelayed(BannerPager.this.scrollTask, (long) BannerPager.this.intervalMillis);
            } else {
                BannerPager.this.scrollTask = new AutoScrollTask((BannerPager.this.viewPager.getCurrentItem() + 1) % count);
                BannerPager.this.handler.postDelayed(BannerPager.this.scrollTask, (long) BannerPager.this.intervalMillis);
            }
        }
    }
}
