/*
 * Builds a scrolling app home page: a list whose header holds an auto-scrolling banner pager and
 * four shortcut buttons, followed by category sections of apps. loadData shows a centred loading
 * indicator, clears both loaded flags and starts two background tasks, one for the category lists
 * and one for the banners. Each task, on success, sets its flag and stores its data. reloadIfReady
 * rebuilds the adapter and binds the banners only once both flags are true, so whichever task
 * finishes second fills the page. A failed task switches the indicator to its retry state, whose
 * callback calls loadData again and restarts both requests.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.activity.AppCategoryActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppLocalActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppNewActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppRankActivity;
import com.xiaomi.mitv.phone.assistant.adapter.AppListAdapter;
import com.xiaomi.mitv.phone.assistant.request.AppRequestManager;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImagePauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valdezo.valdezo.R;

public class AppHomeView extends RelativeLayout {
    private static final String DEFAULT_VALUE = "0";
    private static final String SECOND_VALUE = "56";
    private static final String TAG = "AppHomeView";
    Context context;
    AppListAdapter adapter;
    private ListViewEx listView;
    /**
     * Category sections from the last successful list request; reloadIfReady turns each entry into
     * one adapter section.
     */
    private MiCategoryAppInfo[] categoryInfos;
    /**
     * Banner entries from the last successful banner request; the header's page callbacks read
     * this array directly each time a page is bound or clicked.
     */
    private MiAppBannerInfo[] bannerInfos;
    private IconTextLoadingView loadingView;
    /**
     * Set by BannerLoadTask on success and cleared by loadData; together with listLoaded it gates
     * reloadIfReady and the hiding of the loading view.
     */
    private boolean bannerLoaded;
    HeaderView headerView;

    /**
     * Attached to the first category section; opens the category screen, but only when the clicked
     * view carries a non-null tag.
     */
    private View.OnClickListener firstListClickListener;
    /**
     * Attached to every section after the first; opens the new-apps screen under the same tag
     * condition.
     */
    private View.OnClickListener secondListClickListener;

    public AppHomeView(Context context) {
        this(context, null);
    }

    public AppHomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so the list and header are built however the view is
     * created.
     */
    public AppHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LogUtil.log(TAG, "init");
        listView = new ListViewEx(context);
        listView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // 图片加载监听类
        ImagePauseOnScrollListener scrollListener = new ImagePauseOnScrollListener();
        listView.setOnScrollListener(scrollListener);
        // Resource dimensions are floats in pixels; the casts truncate them to whole pixels.
        int topPadding = (int) context.getResources().getDimension(R.dimen.listview_top_padding);
        int bottomPadding = (int) context.getResources().getDimension(R.dimen.listview_bottom_padding);
        int paddingLeftRight = (int) context.getResources().getDimension(R.dimen.listview_left_right_padding);
        listView.setPadding(paddingLeftRight, topPadding, paddingLeftRight, bottomPadding);
        // Lets items scroll under the padding instead of being clipped at the padded edge.
        listView.setClipToPadding(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(listView);

        headerView = new HeaderView(context);
        // Added before reloadIfReady first calls setAdapter, which older platform versions require
        // for header views.
        listView.addHeaderView(headerView);

        firstListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object objs = v.getTag();
                if (objs != null) {
                    Intent intent = new Intent(context, AppCategoryActivity.class);
                    context.startActivity(intent);
                }
            }
        };

        secondListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object objs = v.getTag();
                if (objs != null) {
                    Intent intent = new Intent(context, AppNewActivity.class);
                    context.startActivity(intent);
                }
            }
        };

        // Nothing is loaded yet, so the first refresh triggers loadData.
        listLoaded = false;
    }

    /**
     * 刷新列表和广告栏，尚未加载时先加载数据
     */
    private void refresh() {
        // 刷新
        if (!listLoaded) {
            // Any call while listLoaded is false, including one made during an unfinished load,
            // starts both requests; later calls only redraw the current adapter and rebind the
            // banners.
            loadData();
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (headerView != null) headerView.bindBanners();
    }

    private void showLoadingView() {
        // Created lazily once, centred over the list, and kept for reuse; its retry callback
        // restarts both requests.
        if (loadingView == null) {
            loadingView = new IconTextLoadingView(context);
            loadingView.setLoadingDrawables(R.drawable.loading_inner, R.drawable.loading_outer);
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.addRule(CENTER_IN_PARENT);
            addView(loadingView, p);
            loadingView.setCallBack(new IconTextLoadingView.ICallBack() {
                @Override
                public void onRetry() {
                    loadData();
                }
            });
        }
        loadingView.showLoading();
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            LogUtil.log(TAG, "hideLoadingView");
            loadingView.hideLoading();
        }
    }

    private void showRetryView() {
        if (loadingView != null) {
            LogUtil.log(TAG, "showRetryView");
            loadingView.showRetry();
        }
    }

    /**
     * Cleared by loadData and set by AppListLoadTask on success; refresh reads it to decide
     * whether a load is needed.
     */
    boolean listLoaded;

    /**
     * Runs the category request off the main thread and hands the response to onPostExecute on the
     * main thread, where the view's fields are updated.
     */
    private class AppListLoadTask extends AsyncTask<Void, Void, ApiResponse<MiCategoryAppInfo[]>> {
        @Override
        protected ApiResponse<MiCategoryAppInfo[]> doInBackground(Void... params) {
            String[] tags = {"", ""};
            // Requests page 1 with two empty tags; each entry of the returned array becomes one
            // list section.
            return AppRequestManager.getCategoryAppsRequest(context, tags, 1).fetch();
        }

        @Override
        protected void onPostExecute(ApiResponse<MiCategoryAppInfo[]> apiResponse) {
            super.onPostExecute(apiResponse);
            LogUtil.log(TAG, "GetAppListInfo End" + apiResponse.isSuccess());
            // A failure leaves listLoaded false, so a later refresh or retry loads again.
            if (!apiResponse.isSuccess()) {
                showRetryView();
            } else {
                listLoaded = true;
                // Hides the indicator only if the banner task has already succeeded; otherwise the
                // banner task hides it when it finishes.
                if (bannerLoaded && listLoaded) hideLoadingView();
                categoryInfos = apiResponse.getData();
                // The data is stored before this call, so the rebuild sees it once both tasks are
                // done.
                reloadIfReady();
            }
        }
    }

    /**
     * Mirrors AppListLoadTask for the banner request, sharing the same indicator and the same
     * readiness check.
     */
    private class BannerLoadTask extends AsyncTask<Void, Void, ApiResponse<MiAppBannerInfo[]>> {
        @Override
        protected ApiResponse<MiAppBannerInfo[]> doInBackground(Void... params) {
            return AppRequestManager.getBannerRequest(context).fetch();
        }

        @Override
        protected void onPostExecute(ApiResponse<MiAppBannerInfo[]> apiResponse) {
            super.onPostExecute(apiResponse);
            LogUtil.log(TAG, "GetAppBannerInfoTask end" + apiResponse.isSuccess());
            if (!apiResponse.isSuccess()) {
                // Either task failing shows retry even if the other succeeded, and retry reruns
                // both.
                showRetryView();
            } else {
                bannerLoaded = true;
                if (bannerLoaded && listLoaded) hideLoadingView();
                bannerInfos = apiResponse.getData();
                reloadIfReady();
            }
        }
    }

    /**
     * Example: if banners arrive first, this call does nothing. When the list arrives, both flags
     * are true, and the adapter and banners are built in one pass. A null category array skips the
     * list, but banners are still bound.
     */
    private void reloadIfReady() {
        if (listLoaded && bannerLoaded) {
            LogUtil.log(TAG, "reloadListData");
            if (categoryInfos != null) {
                adapter = new AppListAdapter(context);
                int categoryLength = categoryInfos.length;
                if(categoryLength > 0) {
                    for(int i = 0; i < categoryLength; i++) {
                        // Each category's app array is wrapped and then copied into a new
                        // ArrayList, so the adapter receives a resizable list of its own.
                        List<MiAppInfo> list = Arrays.asList(categoryInfos[i].getMiAppInfos());
                        String title = "";
                        if(i == 1) {
                            title = "";
                        }
                        // Section 0 gets the category-screen listener and every later section the
                        // new-apps listener; with three categories, for example, sections 1 and 2
                        // both open the new-apps screen.
                        adapter.addCategory(new ArrayList<MiAppInfo>(list), title, true, i == 0 ? firstListClickListener : secondListClickListener);
                    }
                }
                // Setting a fresh adapter replaces the sections from an earlier load rather than
                // appending to them.
                listView.setAdapter(adapter);
            }
            LogUtil.log(TAG, "reloadBannerData");
            headerView.bindBanners();
        }
    }

    /**
     * Builds the same sections as the list part of reloadIfReady, without checking the loaded
     * flags.
     */
    private void reloadListData() {
        LogUtil.log(TAG, "reloadListData");
        if (categoryInfos != null) {
            adapter = new AppListAdapter(context);
            int categoryLength = categoryInfos.length;
            if(categoryLength > 0) {
                for(int i = 0; i < categoryLength; i++) {
                    List<MiAppInfo> list = Arrays.asList(categoryInfos[i].getMiAppInfos());
                    String title = "";
                    if(i == 1) {
                        title = "";
                    }
                    adapter.addCategory(new ArrayList<MiAppInfo>(list), title, true, i == 0 ? firstListClickListener : secondListClickListener);
                }
            }
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rebinds banners from bannerInfos; this does nothing when that array is null or empty.
     */
    private void reloadBannerData() {
        LogUtil.log(TAG, "reloadBannerData");
        headerView.bindBanners();
    }

    /** Stops the banner while the page is hidden. */
    final void pause() {
        if (headerView != null) {
            headerView.stopAutoMove();
        }
    }

    /**
     * Turns off auto-scroll first, then asks the pager to refresh its pages.
     */
    public final void refreshBanner() {
        if (headerView != null) {
            headerView.stopAutoMove();
            headerView.startPager();
        }
    }

    /**
     * Can be called repeatedly; it reuses the single loading view and restarts both requests each
     * time.
     */
    final void loadData() {
        LogUtil.log(TAG, "loadData");

        if (loadingView == null) {
            loadingView = new IconTextLoadingView(context);
            loadingView.setLoadingDrawables(R.drawable.loading_inner, R.drawable.loading_outer);
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.addRule(CENTER_IN_PARENT);
            addView(loadingView, p);
            loadingView.setCallBack(new IconTextLoadingView.ICallBack() {
                @Override
                public void onRetry() {
                    loadData();
                }
            });
        }
        loadingView.showLoading();

        // Both flags are cleared before the tasks start, so a result from only one of them can
        // neither trigger reloadIfReady nor hide the indicator.
        listLoaded = false;
        bannerLoaded = false;

        // The two tasks may finish in either order; each one ends by calling reloadIfReady.
        new AppListLoadTask().execute();
        new BannerLoadTask().execute();
    }

    /**
     * Header row of the list, with the banner pager at index 0 and the inflated shortcut bar at
     * index 1.
     */
    final class HeaderView extends LinearLayout {
        ViewPagerEx pager;

        public HeaderView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            // banner
            pager = new ViewPagerEx(context);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The banner height comes from resources, with the same margin above and below.
            lp.height = (int) getResources().getDimension(R.dimen.media_banner_height);
            int topMargin = (int) getResources().getDimension(R.dimen.video_home_page_banner_top_margin);
            lp.setMargins(0, topMargin, 0, topMargin);
            addView(pager, 0, lp);
            // 快捷入口
            View v = LayoutInflater.from(context).inflate(
                    R.layout.app_home_view_shortcut, null);
            LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            llp.height = (int) getResources().getDimension(R.dimen.video_shortcut_layout_height);
            int topMargin2 = (int) getResources().getDimension(R.dimen.video_home_page_banner_shortcut_margin);
            llp.setMargins(0, topMargin2, 0, 0);
            addView(v, 1, llp);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    int id = v.getId();
                    // Maps each shortcut id to its screen; the listener is attached only to the
                    // four ids listed below, so one branch always matches.
                    if (id == R.id.app_short_cut_latest) {
                        intent = new Intent(context, AppNewActivity.class);
                    } else if (id == R.id.app_short_cut_rank) {
                        intent = new Intent(context, AppRankActivity.class);
                    } else if (id == R.id.app_short_cut_local) {
                        intent = new Intent(context, AppLocalActivity.class);
                    } else if (id == R.id.app_short_cut_sort) {
                        intent = new Intent(context, AppCategoryActivity.class);
                    }
                    context.startActivity(intent);
                }
            };

            int[] ids = {R.id.app_short_cut_latest, R.id.app_short_cut_rank, R.id.app_short_cut_local, R.id.app_short_cut_sort};
            for (int id : ids) {
                // Each id must exist in the shortcut layout, because the result of findViewById is
                // used directly.
                v.findViewById(id).setOnClickListener(listener);
            }
        }

        private void startPager() {
            pager.refresh();
        }

        private void stopAutoMove() {
            pager.setAutoMove(false);
        }

        /**
         * Restarts auto-scroll only when the pager has an adapter.
         */
        final void resume() {
            if (pager.getAdapter() != null) {
                pager.setAutoMove(true);
            }
        }

        public final void bindBanners() {
            // With no banner data, the pager keeps what it showed before and auto-scroll is not
            // turned on.
            if (bannerInfos == null || bannerInfos.length == 0) {
                return;
            }
            int margin_9 = getResources().getDimensionPixelSize(
                    R.dimen.margin_9);
            // This dimension is truncated to whole pixels, while the one above is rounded to a
            // pixel size.
            int marginCount = (int) context.getResources().getDimension(R.dimen.video_home_page_banner_focuspoint_bottom_margin);
            final ViewPagerEx.FocusPointParams params = new ViewPagerEx.FocusPointParams(
                    margin_9, marginCount);
            // Creates one page per banner entry; the callbacks index bannerInfos by page position
            // and ignore any position past its end.
            pager.setPages(bannerInfos.length, params,
                    new ViewPagerEx.PageCallback() {

                        // 图片被点击事件
                        @Override
                        public void onItemClick(int position) {
                            // Banners without an app entry do nothing on click; otherwise the
                            // app's id is passed to the detail screen under the key app_id.
                            if (position < bannerInfos.length && bannerInfos[position].getMiAppInfo() != null) {
                                MiAppInfo app = bannerInfos[position]
                                        .getMiAppInfo();

                                Intent intent = new Intent(context,
                                        AppDetailActivity.class);
                                intent.putExtra("app_id", app.getAppId());
                                context.startActivity(intent);
                            }
                        }

                        // 加载页面图片
                        @Override
                        public void onBindPage(int position, View view){
                            if (position < bannerInfos.length
                                    && bannerInfos[position].getPosterInfo().length > 0) {
                                // The cast requires every page view handed to onBindPage to be an
                                // AdBannerView.
                                AdBannerView bannerView = (AdBannerView) view;
                                MiAppBannerInfo appBanner = bannerInfos[position];
                                if (appBanner != null
                                        && bannerInfos[position].getPosterInfo().length > 0) {
                                    // Only the first poster's URL is loaded; a banner with three
                                    // posters, for example, shows poster 0.
                                    ImageLoader.with(context)
                                            .load(
                                                    appBanner
                                                            .getPosterInfo()[0]
                                                            .getUrl())
                                            .into(bannerView.getImageView());
                                    // Uses the app name as the page's accessibility description,
                                    // or clears it when there is no app or name.
                                    if (appBanner.getMiAppInfo() != null
                                            && appBanner.getMiAppInfo()
                                            .getAppName() != null) {
                                        view.setContentDescription(appBanner
                                                .getMiAppInfo().getAppName());
                                    } else {
                                        view.setContentDescription("");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onReset() {
                        }
                    });

            // Auto-scroll and visibility are switched on only after the pages have been set.
            pager.setAutoMove(true);
            pager.setVisibility(View.VISIBLE);
        }
    }
}
