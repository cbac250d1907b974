/*
 * Builds the assistant's home screen as a FrameLayout. When AppConfig.isChinaVersion() is true,
 * initView builds a PagerView with three pages in the order video, banner, app (indices 0, 1, 2)
 * and a matching row of text tabs; otherwise it adds only the region's video view, and pageView
 * stays null. Two hidden image buttons are layered on top for the host to fetch and show. The host
 * calls onResume and onPause, which resume the visible page and pause every page that exists,
 * while page switches come back through onPageSelected to pause one page, resume the current one
 * and recolor the tabs.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

import valdezo.valdezo.R;

public class AssistantHomeView extends FrameLayout {
    private static final String TAG = "AssistantHomeView";

    /**
     * Null unless the China branch of initView ran; onResume tests it, while getAppView and
     * getScreenShotView read it directly.
     */
    PagerView pageView;
    BannerHomeView bannerView;
    AppHomeView appView;
    /**
     * Set by createVideoView to the China or India variant, and present in both layouts.
     */
    public VideoHomeView videoView;

    private View leftView;
    private View rightView;
    /**
     * Set only by the DeviceInfo constructor; with the two AttributeSet constructors it stays null
     * and BannerHomeView receives null.
     */
    private DeviceInfo deviceInfo;

    public AssistantHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AssistantHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AssistantHomeView(Context context, DeviceInfo deviceInfo) {
        super(context);
        // deviceInfo must be stored before initView runs, because initView builds the
        // BannerHomeView from this field.
        this.deviceInfo = deviceInfo;
        initView(context);
    }

    /**
     * API 23 added getColor(int, Theme), and a null theme resolves the plain color; older releases
     * use the single-argument form. getColorValue below does the same.
     */
    private int getColorCompat(int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return getResources().getColor(resId, null);
        } else {
            return getResources().getColor(resId);
        }
    }

    /**
     * Pauses the page at index (0 video, 1 banner, 2 app), then resumes whatever page the pager
     * now reports as current, so when index is the page just left this swaps the active page.
     * tabView gets the highlight color and the tab at index gets the dimmed one; if both are the
     * same tab, the dim color wins because it is set last.
     */
    void onPageSelected(int index, View tabView) {
        int lastIndex = index;
        if(lastIndex == 0) {
            ((VideoHomeView)getVideoView()).pause();
        } else if(lastIndex == 1) {
            bannerView.pause();
        } else if(lastIndex == 2) {
            appView.pause();
        }

        refreshPage(pageView.getCurPage());
        if(tabView instanceof TextView) ((TextView) tabView).setTextColor(getColorCompat(R.color.v5_blue_color));
        TextView lastTabView = (TextView) pageView.getTab(index);
        if (lastTabView != null) {
            lastTabView.setTextColor(getColorCompat(R.color.blue_focus_40_black));
        }
    }

    private void initPager(Context context) {
        pageView = new PagerView(context);

        int tabHeight = (int)(getResources().getDimension(R.dimen.margin_120));
        PagerView.PagerTab tabView = pageView.pagerTab;
        FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams)tabView.tabLayout.getLayoutParams();
        tabParams.height = tabHeight;
        tabParams.width = PagerView.LayoutParams.MATCH_PARENT;
        tabView.tabLayout.setLayoutParams(tabParams);

        pageView.setTabViews(createTabViews(context));
        pageView.setPageViews(new View[]{
                createVideoView(context),
                createBannerView(context),
                createAppView(context)
        });
        pageView.getPager().setBackgroundResource(R.color.assistant_home_page_color);
        addView(pageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pageView.setOnPageSelectListener(new PageSelectListener(this));

        int tabInterval = getTabInterval();
        pageView.setPageTabInterval(tabInterval);

        ((TextView)pageView.getCurTabView()).setTextColor(getColorValue(R.color.v5_blue_color));
    }

    private int getColorValue(int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return getResources().getColor(resId, null);
        } else {
            return getResources().getColor(resId);
        }
    }

    /**
     * Gap between tabs in pixels, taken from the margin_120 dimension; protected so a subclass can
     * return another gap.
     */
    protected int getTabInterval() {
        return  (int)getResources().getDimension(R.dimen.margin_120);
    }

    private void initView(Context context) {
        setBackgroundResource(R.color.v5_controller_bg);
        if (AppConfig.isChinaVersion()) {
            // 中国包启用Pager
             pageView = new PagerView(context);

        // The tab strip keeps its existing params object, resized to margin_120 tall and full
        // width; the cast requires that PagerView already gave tabLayout FrameLayout params.
        int tabHeight = (int)(getResources().getDimension(R.dimen.margin_120));
        PagerView.PagerTab tabView = pageView.pagerTab;
        FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams)tabView.tabLayout.getLayoutParams();
        tabParams.height = tabHeight;
        tabParams.width = PagerView.LayoutParams.MATCH_PARENT;
        tabView.tabLayout.setLayoutParams(tabParams);

        pageView.setTabViews(createTabViews(context));
        // This page order fixes the indices used by refreshPage, pausePage, onPageSelected,
        // getScreenShotView (1) and getAppView (2), and it lines up with the order of the
        // assistant_tab strings.
        pageView.setPageViews(new View[]{
                createVideoView(context),
                createBannerView(context),
                createAppView(context)
        });
        pageView.getPager().setBackgroundResource(R.color.assistant_home_page_color);
        addView(pageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pageView.setOnPageSelectListener(new PageSelectListener(this));

        int tabInterval = getTabInterval();
        pageView.setPageTabInterval(tabInterval);

        ((TextView)pageView.getCurTabView()).setTextColor(getColorValue(R.color.v5_blue_color));
        } else {
            // Outside China there is no pager: the video view fills the frame and pageView stays
            // null.
            addVideoView(context);
        }

        // Added after the content, so FrameLayout draws both buttons above it; both start GONE,
        // and the host shows them through getLeftView and getRightView.
        ImageView leftView = new ImageView(context);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.LEFT | Gravity.TOP;

        leftView.setImageResource(R.drawable.btn_back_grey_v5);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftView, leftParams);

        ImageView rightView = new ImageView(context);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.RIGHT | Gravity.TOP;
        rightView.setImageResource(R.drawable.ic_search_touping);
        rightView.setScaleType(ImageView.ScaleType.CENTER);
        addView(rightView, rightParams);

        this.leftView = leftView;
        this.rightView = rightView;

        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
    }

    private void addVideoView(Context context) {
        addView(createVideoView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Performs the same back and search button setup that initView does inline.
     */
    private void addControlViews(Context context) {
        ImageView leftView = new ImageView(context);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.LEFT | Gravity.TOP;

        leftView.setImageResource(R.drawable.btn_back_grey_v5);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftView, leftParams);

        ImageView rightView = new ImageView(context);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.RIGHT | Gravity.TOP;
        rightView.setImageResource(R.drawable.ic_search_touping);
        rightView.setScaleType(ImageView.ScaleType.CENTER);
        addView(rightView, rightParams);

        this.leftView = leftView;
        this.rightView = rightView;

        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
    }


    /**
     * Creates one TextView per entry of the assistant_tab array, all in the dimmed color; the
     * caller then highlights the current tab. The text size is applied with COMPLEX_UNIT_PX, so
     * the user's font scale does not change it, and the padding is 20 raw pixels on each side.
     */
    private View[] createTabViews(Context context) {
        String[] tabStrings = getResources().getStringArray(R.array.assistant_tab);
        View[] tabs = new View[tabStrings.length];
        int index = 0;
        for (String tabName : tabStrings) {
            TextView tabView = new TextView(context);
            tabView.setText(tabName);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_42));
            tabView.setTextColor(getColorValue(R.color.blue_focus_40_black));
            tabView.setPadding(20, 0, 20, 0);
            tabs[index] = tabView;
            index++;
        }
        return tabs;
    }

    private View createAppView(Context context) {
        appView = new AppHomeView(context);
        return appView;
    }

    /**
     * Each call creates a new view and overwrites videoView, so the field refers to the one
     * created last.
     */
    private View createVideoView(Context context) {
        if (AppConfig.isChinaVersion()) {
            this.videoView = new VideoChinaHomeView(context);
        } else {
            this.videoView = new VideoIndiaHomeView(context);
        }
        return videoView;
    }

    private View createBannerView(Context context) {
        bannerView = new BannerHomeView(context, this.deviceInfo);
        return bannerView;
    }


    /**
     * With a pager, only the visible page is resumed; without one, the lone video view is. The
     * milink event is logged on every call, labelled by region.
     */
    public final void onResume() {
        if (pageView != null) {
            int index = pageView.getCurPage();
            refreshPage(index);
        } else if (videoView != null) {
            videoView.resume();
        }

        if (AppConfig.isChinaVersion()) {
            EventTracker.trackEvent("milink", "MiTV_China");
        } else {
            EventTracker.trackEvent("milink", "MiTV_India");
        }
    }

    /**
     * Pauses every page that was created, visible or not; in the non-China layout only videoView
     * is set, so only it is paused.
     */
    public final void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        if(bannerView!=null) {
            bannerView.pause();
        }

        if(appView!=null) {
            appView.pause();
        }
    }

    /**
     * Index 1 posts a BannerRefreshTask to the banner's content view, so it runs on the UI thread
     * after work already queued there, then turns auto-scrolling back on. Any index other than 0,
     * 1 or 2 does nothing.
     */
    private void refreshPage(int index) {
        if(index == 0) {
            ((VideoHomeView)getVideoView()).resume();
        }else  if(index == 1) {
            bannerView.contentView.post(BannerRefreshTask.create(bannerView));
            bannerView.bannerPager.setAutoMove(true);
        }else  if(index == 2) {
            // load the app list once, then refresh what is already shown
            if (!appView.listLoaded) {
                appView.loadData();
            }
            if (appView.adapter != null) {
                appView.adapter.notifyDataSetChanged();
            }
            if (appView.headerView != null) {
                appView.headerView.resume();
            }
        }
    }

    /**
     * Uses the same index mapping as refreshPage, but pauses the page instead of resuming it.
     */
    private void pausePage(int index) {
        if(index == 0) {
            ((VideoHomeView)getVideoView()).pause();
        }else  if(index == 1) {
            bannerView.pause();
        }else  if(index == 2) {
            appView.pause();
        }
    }

    private void refreshVideoView() {
        if (videoView != null) {
            videoView.refresh();
        }
    }

    public View getAppView() {
        // Page 2 of the pager is the AppHomeView; this needs the China layout, where pageView is
        // set.
        return pageView.getPage(2);
    }

    public View getLeftView() {
        return leftView;
    }

    public PagerView getPageView() {
        return pageView;
    }

    public View getRightView() {
        return rightView;
    }

    public View getScreenShotView() {
        // Page 1 is the BannerHomeView created in initView.
        return pageView.getPage(1);
    }

    public View getVideoView() {
        return videoView;
    }

    public DeviceInfo getDeviceModel() {
        return deviceInfo;
    }

}
