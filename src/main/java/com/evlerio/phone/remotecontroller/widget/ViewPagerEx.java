/*
 * A pager with two independent features. First, a TouchInterceptor is asked on each touch whether
 * the page wants the gesture; once it says yes, both touch hooks return false for the rest of that
 * gesture without calling the pager. Second, setPages installs an adapter that builds one
 * AdBannerView per page and lets the PageCallback bind pages and handle clicks. For these banner
 * pages, dispatchDraw draws a dot per page and the moveNext runnable reposts itself to advance
 * pages while auto move is on.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.socialtv.common.ui.BasePagerAdapter;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

/**
 * A ViewPager whose pages can keep a touch (TouchInterceptor), and that can run as a banner:
 * setPages builds banner pages with focus dots at the bottom and, with auto move on, turns to the
 * next page every AUTO_MOVE_MS.
 */
public class ViewPagerEx extends ViewPager {
    private static final long AUTO_MOVE_MS = 5000;

    /** Spacing between the banner's focus dots and their margin from the bottom, in pixels. */
    public static class FocusPointParams {
        public final int spacing;
        public final int bottomMargin;

        public FocusPointParams(int spacing, int bottomMargin) {
            this.spacing = spacing;
            this.bottomMargin = bottomMargin;
        }
    }

    public interface PageCallback {
        void onItemClick(int position);

        void onBindPage(int position, View view);

        void onReset();
    }

    private TouchInterceptor interceptor;
    private boolean intercepted;
    private int pageCount;
    private FocusPointParams focusParams;
    private PageCallback pageCallback;
    private boolean autoMove;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Advances with wrap-around, e.g. page 2 of 3 goes to 0, then reposts itself. It stops once
     * autoMove is false or fewer than two pages exist.
     */
    private final Runnable moveNext = new Runnable() {
        @Override
        public void run() {
            if (autoMove && pageCount > 1) {
                setCurrentItem((getCurrentItem() + 1) % pageCount, true);
                postDelayed(this, AUTO_MOVE_MS);
            }
        }
    };

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInterceptor(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !takenByInterceptor(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !takenByInterceptor(ev) && super.onTouchEvent(ev);
    }

    private boolean takenByInterceptor(MotionEvent ev) {
        if (interceptor == null) {
            return false;
        }
        int action = ev.getActionMasked();
        // A new gesture clears the latch left by the previous one.
        if (action == MotionEvent.ACTION_DOWN) {
            intercepted = false;
        }
        // Once shouldIntercept has returned true, it is not asked again until the next
        // ACTION_DOWN.
        if (!intercepted) {
            intercepted = interceptor.shouldIntercept();
        }
        // The decision is captured before the reset below, so the final UP or CANCEL is itself
        // still withheld from the pager.
        boolean taken = intercepted;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // reset runs on every UP or CANCEL, whether or not the gesture was taken.
            interceptor.reset();
            intercepted = false;
        }
        return taken;
    }

    /** Makes count banner pages; the callback fills each page and hears clicks on it. */
    public void setPages(int count, FocusPointParams params, PageCallback callback) {
        pageCount = count;
        focusParams = params;
        pageCallback = callback;
        setAdapter(new BasePagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AdBannerView page = new AdBannerView(getContext());
                // position is fixed for each page view, but pageCallback is read at click time, so
                // a later setPages also redirects clicks on old pages.
                page.setOnClickListener(v -> pageCallback.onItemClick(position));
                pageCallback.onBindPage(position, page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition() {
                // Marks every page as changed, so notifyDataSetChanged rebuilds all of them, which
                // is how refresh binds them again.
                return POSITION_NONE;
            }
        });
    }

    /** Binds the banner pages again and restarts auto move. */
    public void refresh() {
        if (pageCallback != null) {
            // onReset runs before the adapter is told of the change, so the callback is reset
            // before pages are bound again.
            pageCallback.onReset();
            getAdapter().notifyDataSetChanged();
        }
        // Applying the flag again restarts the auto-move countdown from a full AUTO_MOVE_MS.
        setAutoMove(autoMove);
    }

    public void setAutoMove(boolean autoMove) {
        this.autoMove = autoMove;
        // Pending moves are removed first, so repeated calls never leave two runnables chaining.
        removeCallbacks(moveNext);
        if (autoMove) {
            postDelayed(moveNext, AUTO_MOVE_MS);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (focusParams == null || pageCount < 2) {
            return;
        }
        // The radius grows with spacing, e.g. spacing 12 gives radius 6 and step 24. Three dots
        // then span 48 px between the outer centres.
        float radius = focusParams.spacing / 3f + 2;
        float step = radius * 2 + focusParams.spacing;
        // getScrollX is added because the canvas is offset by the pager's scroll. With a width of
        // 1080 and three dots, the first centre is 516 px from the visible left edge.
        float x = getScrollX() + (getWidth() - step * (pageCount - 1)) / 2f;
        float y = getHeight() - focusParams.bottomMargin - radius;
        for (int i = 0; i < pageCount; i++) {
            dotPaint.setColor(i == getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, y, radius, dotPaint);
        }
    }
}
