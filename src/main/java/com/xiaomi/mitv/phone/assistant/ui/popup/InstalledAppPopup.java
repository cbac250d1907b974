/*
 * The caller fills pages with grids, sets pageIndicator.pageCount and calls onPagesChanged;
 * PageAdapter then hands pages.get(position) to the pager, and every page change rewrites the
 * label as position+1 over pageCount. The popup is focusable with a transparent background and
 * outside touches on, so a tap outside closes it.
 */
package com.xiaomi.mitv.phone.assistant.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valdezo.valdezo.R;

/**
 * The TV's installed apps in pages of grids (the caller fills pages and their adapters); a tap
 * on an app opens it on the TV (InstalledAppItemListener).
 */
public class InstalledAppPopup extends PopupWindow {
    public final Context context;
    public final Set<String> installedPackages = new HashSet<String>();
    public final List<GridView> pages = new ArrayList<GridView>();
    public final PageAdapter pageIndicator = new PageAdapter();
    private final ViewPager pager;
    private final TextView pageText;

    public InstalledAppPopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_installed_app, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        context = activity;
        // A background drawable, here a transparent one, is what lets a PopupWindow close on
        // outside touches and the back key on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        pager = (ViewPager) getContentView().findViewById(R.id.installed_app_pager);
        pageText = (TextView) getContentView().findViewById(R.id.installed_app_page);
        pager.setAdapter(pageIndicator);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    /** After the pages were refilled: back to the first page. */
    public void onPagesChanged(int pageCount) {
        // Jumps without animation; showPage(0) is called directly because setCurrentItem on the
        // page already shown fires no page change.
        pager.setCurrentItem(0, false);
        showPage(0);
    }

    private void showPage(int position) {
        // E.g. the first of 3 pages reads "1/3".
        pageText.setText((position + 1) + "/" + pageIndicator.pageCount);
    }

    public final class PageAdapter extends PagerAdapter {
        /**
         * Must not exceed pages.size(), since instantiateItem fetches pages.get(position).
         */
        public int pageCount;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same GridView object is both the page view and its key, which isViewFromObject
            // compares by identity.
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter is
            // notified of a change, so refilled pages replace the old ones.
            return POSITION_NONE;
        }
    }

    /** The apps of one page: icon and name. */
    public final class AppGridAdapter extends BaseAdapter {
        private final Context context;
        private List<AppLocalManager.LocalAppItem> apps = new ArrayList<AppLocalManager.LocalAppItem>();

        /**
         * An inner class, so it is created through a popup instance, e.g. popup.new
         * AppGridAdapter(context).
         */
        public AppGridAdapter(Context context) {
            this.context = context;
        }

        public void setApps(List<AppLocalManager.LocalAppItem> apps) {
            // Swaps the list only; the grid shows it after notifyDataSetChanged.
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppLocalManager.LocalAppItem getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled: a layout is inflated only when the grid offers none, while name
            // and icon are set on every call so a reused row never keeps the old app.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.installed_app_item, parent, false);
            }
            AppLocalManager.LocalAppItem app = getItem(position);
            ((TextView) view.findViewById(R.id.installed_app_name)).setText(app.getAppName());
            ImageLoader.with(context).load(app.getAppIcon()).into((ImageView) view.findViewById(R.id.installed_app_icon));
            return view;
        }
    }
}
