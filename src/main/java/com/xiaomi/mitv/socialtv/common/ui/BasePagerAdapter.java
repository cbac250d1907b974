/*
 * Maps PagerAdapter's destroyItem and getItemPosition onto forms without a position or an item.
 * Subclasses implement the short forms, and the framework overrides just forward to them.
 */
package com.xiaomi.mitv.socialtv.common.ui;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Pager adapter of the tabbed screens: pages are destroyed without a position, and
 * getItemPosition takes no item (POSITION_NONE makes the pager rebuild every page).
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public abstract void destroyItem(ViewGroup container, Object object);

    /**
     * By default every page is kept on notifyDataSetChanged; override this to return POSITION_NONE
     * instead.
     */
    public int getItemPosition() {
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem(container, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return getItemPosition();
    }
}
