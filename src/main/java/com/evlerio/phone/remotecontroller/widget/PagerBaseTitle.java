/*
 * A FrameLayout holding a horizontal strip of tab views and a separate indicator pinned to the
 * bottom-left and moved by horizontal translation. setTabs fills the strip and clamps the current
 * tab. setCurrentTab marks the selected tab and snaps the indicator to it. The pager's scroll
 * callbacks slide the indicator between two tab centres. While the scroll state is 0, the
 * indicator is placed again after every layout, because tab positions are only known once the tabs
 * are laid out.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * A row of tab views over a pager with an indicator bar under the current tab. The indicator
 * follows the pager's scroll; a tap on a tab goes to the OnTitleClickListener.
 */
public abstract class PagerBaseTitle extends FrameLayout {

    public interface OnTitleClickListener {
        void onTitleClick(int index);
    }

    private final LinearLayout tabStrip;
    private final View indicator;
    private final List<View> tabs = new ArrayList<View>();
    private OnTitleClickListener listener;
    private int currentTab;
    private int tabInterval;
    private boolean evenLayout;
    private int scrollState;

    public PagerBaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabStrip = new LinearLayout(context);
        tabStrip.setGravity(Gravity.CENTER);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new View(context);
        indicator.setBackgroundResource(R.color.core2_indicator);
        indicator.setVisibility(INVISIBLE);
        // Starts at 0 by 0, so the indicator draws nothing until setIndicatorSize gives it a size.
        addView(indicator, new LayoutParams(0, 0, Gravity.BOTTOM | Gravity.LEFT));
    }

    public void setTabs(List<? extends View> views) {
        tabStrip.removeAllViews();
        tabs.clear();
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            View tab = views.get(i);
            // evenLayout and tabInterval are read here, so setEvenLayout and setTabInterval must
            // be called before setTabs to take effect.
            LinearLayout.LayoutParams lp = evenLayout
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                lp.leftMargin = tabInterval;
            }
            tab.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTitleClick(index);
                }
            });
            tabStrip.addView(tab, lp);
            tabs.add(tab);
        }
        // Keeps the old tab if it still exists, e.g. tab 4 with 3 views becomes 2. An empty list
        // gives 0, which onPageScrolled then ignores.
        setCurrentTab(Math.min(currentTab, Math.max(views.size() - 1, 0)));
    }

    public void setOnPagerTitleListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    /** The space between tabs, as a dimension resource. */
    public void setTabInterval(int dimenResId) {
        tabInterval = getResources().getDimensionPixelSize(dimenResId);
    }

    /** Tabs share the width evenly instead of wrapping their content. */
    public void setEvenLayout(boolean even) {
        evenLayout = even;
    }

    public void setIndicatorInvisible(boolean invisible) {
        indicator.setVisibility(invisible ? INVISIBLE : VISIBLE);
    }

    public void setIndicatorSize(int width, int height) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.width = width;
        lp.height = height;
        indicator.setLayoutParams(lp);
    }

    /**
     * Does not notify the OnTitleClickListener. An out-of-range index deselects every tab and
     * leaves the indicator where it was.
     */
    public void setCurrentTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
        onPageScrolled(index, 0);
    }

    /** Moves the indicator offsetPixels (of a page as wide as this view) past tab position. */
    public void onPageScrolled(int position, int offsetPixels) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        float x = centerOf(position);
        if (offsetPixels != 0 && position + 1 < tabs.size() && getWidth() > 0) {
            // Blends linearly toward the next tab's centre, e.g. centres 100 and 300 with
            // offsetPixels 540 of a width of 1080 give x 200. The last tab gets no blend.
            x += (centerOf(position + 1) - x) * offsetPixels / getWidth();
        }
        // Centres the indicator on x, which relies on the indicator's layout width being a real
        // size set by setIndicatorSize.
        indicator.setTranslationX(x - indicator.getLayoutParams().width / 2f);
    }

    public void moveIndicator(int position, int offsetPixels) {
        onPageScrolled(position, offsetPixels);
    }

    public void scrollIndicator(int position, int offsetPixels) {
        onPageScrolled(position, offsetPixels);
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // On state 0 the indicator snaps back to currentTab, dropping any partial offset.
        if (state == 0) {
            onPageScrolled(currentTab, 0);
        }
    }

    public void setScrollState(int state) {
        onPageScrollStateChanged(state);
    }

    private float centerOf(int index) {
        View tab = tabs.get(index);
        // Tab left edges are relative to the strip, so the strip's own left is added to get
        // coordinates in this layout, where the indicator is placed.
        return tabStrip.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout every tab reports 0 for its width and left, so a position set
        // earlier is applied again here.
        if (scrollState == 0) {
            onPageScrolled(currentTab, 0);
        }
    }
}
