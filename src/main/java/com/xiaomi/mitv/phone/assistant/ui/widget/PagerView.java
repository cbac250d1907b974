/*
 * Stacks a tab strip above a ViewPager that takes the rest of the height. setTabViews makes a
 * click on each tab move the pager to that tab's index. setPageViews gives the page views to an
 * adapter that keeps every page attached. The pager's page-selected callback updates curPage and
 * then notifies the listeners. The tabs and pages arrays are shared by the adapter, the click
 * handlers and the lookups; both start empty, so lookups give null until they are set.
 * setPageTabInterval needs setTabViews first, because it edits the layout params the tabs received
 * when they were added.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages under a strip of tabs: a tap on a tab or a swipe turns the page. Every listener set with
 * setOnPageSelectListener hears the change, after getCurPage already gives the new page.
 */
public class PagerView extends LinearLayout {
    /**
     * Public field; its tabLayout holds the tab views, in the order they were passed in.
     */
    public final PagerTab pagerTab;
    private final ViewPager pager;
    private final List<OnPageSelectListener> listeners = new ArrayList<OnPageSelectListener>();
    private View[] tabs = new View[0];
    private View[] pages = new View[0];
    /**
     * Index of the selected page. It stays 0 until the pager reports a selection, even when there
     * are no pages.
     */
    private int curPage;

    public interface OnPageSelectListener {
        void onPageSelect(int oldPosition, int newPosition, View item, View tab);
    }

    public static class PagerTab extends FrameLayout {
        public final LinearLayout tabLayout;

        PagerTab(Context context) {
            super(context);
            tabLayout = new LinearLayout(context);
            addView(tabLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public PagerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        pagerTab = new PagerTab(context);
        addView(pagerTab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        // Height 0 with weight 1 makes the pager take all the height the wrap-content tab strip
        // leaves.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int old = curPage;
                curPage = position;
                // Iterates over a copy, so a listener can add another listener during the callback
                // without a ConcurrentModificationException.
                for (OnPageSelectListener l : new ArrayList<OnPageSelectListener>(listeners)) {
                    // curPage already holds the new position here. getPage and getTab give null
                    // for a position outside their arrays.
                    l.onPageSelect(old, position, getPage(position), getTab(position));
                }
            }
        });
    }

    /**
     * Each given view's click listener is replaced. Old tabs are removed from the strip but keep
     * the listeners they were given.
     */
    public void setTabViews(View[] tabViews) {
        tabs = tabViews;
        pagerTab.tabLayout.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int index = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            pagerTab.tabLayout.addView(tabs[i], new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The adapter reads the pages field on every call, so it always sees the array last passed in
     * here.
     */
    public void setPageViews(View[] pageViews) {
        pages = pageViews;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is added as it is, so it must not already have a parent. The view
                // itself is the key that isViewFromObject compares.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A limit equal to the page count keeps every created page attached while this adapter is
        // set, so swiping never destroys one; for example, 4 pages give a limit of 4.
        pager.setOffscreenPageLimit(pages.length);
    }

    /** Space between the tabs, in pixels. */
    public void setPageTabInterval(int interval) {
        for (int i = 1; i < tabs.length; i++) {
            ((LinearLayout.LayoutParams) tabs[i].getLayoutParams()).leftMargin = interval;
        }
        // The margins were changed in place on the existing params, so a layout pass must be
        // requested before they show.
        pagerTab.tabLayout.requestLayout();
    }

    /**
     * Adds without replacing, so earlier listeners are kept. Adding the same listener twice makes
     * it hear every change twice.
     */
    public void setOnPageSelectListener(OnPageSelectListener listener) {
        listeners.add(listener);
    }

    public ViewPager getPager() {
        return pager;
    }

    public int getCurPage() {
        return curPage;
    }

    /**
     * Null when curPage is past the tab count, for example when there are fewer tabs than pages.
     */
    public View getCurTabView() {
        return getTab(curPage);
    }

    /**
     * Bounds-checked: a negative or too-large index gives null instead of throwing.
     */
    public View getTab(int index) {
        return index >= 0 && index < tabs.length ? tabs[index] : null;
    }

    public View getTabAt(int index) {
        return getTab(index);
    }

    public View getPage(int index) {
        return index >= 0 && index < pages.length ? pages[index] : null;
    }
}
