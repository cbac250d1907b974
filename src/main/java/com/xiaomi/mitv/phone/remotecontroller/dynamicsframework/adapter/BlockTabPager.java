/*
 * Serves as the ViewPager's adapter over a list of fragments, one per TabHost tab, and as a
 * listener on both widgets. addTab keeps tab index and page index equal, so either position can be
 * copied to the other. instantiateItem attaches a page's fragment to the pager when it is not yet
 * added, destroyItem detaches it, and onTabChanged and onPageSelected pass each widget's position
 * across.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a TabHost and a ViewPager: each tab is a fragment page; choosing a tab turns the pager and
 * turning the pager chooses the tab.
 */
public class BlockTabPager extends PagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    /** Hears each tab fragment when its page is made. */
    public interface FragmentListener {
        void onFragmentCreated(Fragment fragment);
    }

    /**
     * Called each time a fragment is attached, which includes attaching it again after destroyItem
     * removed it.
     */
    public FragmentListener listener;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final Activity activity;
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public BlockTabPager(TabHost tabHost, ViewPager viewPager, Activity activity) {
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.activity = activity;
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec spec, Class<?> fragmentClass, Bundle args) {
        // The tab's own content is an empty view; what the user sees is the fragment page in the
        // pager.
        spec.setContent(tag -> new View(activity));
        fragments.add(Fragment.instantiate(activity, fragmentClass.getName(), args));
        tabHost.addTab(spec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same Fragment instance stays in the list for its whole life; after destroyItem
        // removes it, isAdded is false and it is attached again here.
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            // Committed at once so the fragment's view exists when isViewFromObject compares it;
            // allowing state loss keeps this from throwing after the activity has saved its state.
            activity.getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
            if (listener != null) {
                listener.onFragmentCreated(fragment);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        activity.getFragmentManager().beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // setCurrentTab and setCurrentItem return early for the position already current, which
        // ends the echo between this listener and onPageSelected.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
