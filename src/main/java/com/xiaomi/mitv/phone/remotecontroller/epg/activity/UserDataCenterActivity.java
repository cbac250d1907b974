/*
 * Sets up a pager and a tab strip styled like the weekly guide, with the same interval and
 * indicator dimensions, then builds two text tabs labelled from string resources. The pager has no
 * over-scroll and a touch interceptor that never intercepts. The booking manager singleton is
 * fetched into a static field during onCreate.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgBookingManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;

import java.util.ArrayList;

import valdezo.valdezo.R;

public class UserDataCenterActivity extends BaseActivity {
    private static final String TAG = "UserDataCenterActivity";
    private static final int TAB_INDEX_0 = 0;
    private static final int TAB_INDEX_1 = 1;
    private static final int TAB_INDEX_2 = 2;
    /**
     * Static, so it is shared by every instance of this activity and reassigned to the singleton
     * on each onCreate.
     */
    private static EpgBookingManager epgDataManager;
    private ViewPagerEx pager;
    private PagerTitleV2 titleView;
    private int currentTab;
    private ArrayList<View> tabViews;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_user_data_center);
        epgDataManager = EpgBookingManager.getInstance();
        this.pager = (ViewPagerEx) findViewById(R.id.user_data_pageviewer);
        // 2 is View.OVER_SCROLL_NEVER, so no over-scroll effect is drawn at either end of the
        // pager.
        this.pager.setOverScrollMode(2);
        this.pager.setVerticalScrollBarEnabled(false);
        this.pager.setHorizontalScrollBarEnabled(false);
        this.pager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public final boolean shouldIntercept() {
                return false;
            }

            @Override
            public final void onRelease() {
            }
        });
        this.titleView = (PagerTitleV2) findViewById(R.id.user_data_title);
        this.titleView.setTabInterval(R.dimen.epg_week_tab_view_interval);
        this.titleView.setIndicatorInvisible(false);
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_width);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_height);
        this.titleView.setIndicatorSize(indicatorWidth, indicatorHeight);
        this.titleView.bringToFront();
        // Top padding shared by both tabs. This lookup has no fallback, so a missing resource
        // makes getDimensionPixelSize throw out of onCreate.
        int titleTopMargin = getResources().getDimensionPixelSize(R.dimen.margin_40);
        this.tabViews = new ArrayList();
        // Each tab is inflated from the shared text layout and padded down by the top margin
        // before being added, so list order is display order.
        MyTextView bookTab = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
        bookTab.setPadding(0, titleTopMargin, 0, 0);
        bookTab.setText(getResources().getString(R.string.epg_user_my_booked_events));
        this.tabViews.add(bookTab);
        MyTextView favoriteTab = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
        favoriteTab.setPadding(0, titleTopMargin, 0, 0);
        favoriteTab.setText(getResources().getString(R.string.epg_user_my_favorite_channel));
        this.tabViews.add(favoriteTab);
    }

}
