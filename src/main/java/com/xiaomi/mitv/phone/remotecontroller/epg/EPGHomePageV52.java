/*
 * Shows the programme guide home screen as a list view inflated from XML, together with a loading
 * view and a tab host whose tab strip is hidden, plus a view pager. After inflation it marks
 * itself loading and calls syncLineup, which clears the EPG cache when the device's lineup has
 * changed. getData then starts two loads: a Volley request whose JSON block list may add one block
 * fragment tab, and an asynchronous EPG home fetch whose result feeds HomeListAdapter. Each list
 * row is built once from the shared epgHome and categories fields, and controls inside the rows
 * start search, detail, category, web and top-event activities. Pull-to-refresh and the retry
 * button both go back through getData.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.google.gson.Gson;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.BannerEvent;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.EpgHome;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.DynamicsUrl;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.adapter.BlockTabPager;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.BlockFragment;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.stats.events.SearchClickEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.events.WebEntryClickEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGEventListActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.BannerPager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CategoryItemCard;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGEventItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.RequestQueueHolder;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import valdezo.valdezo.R;

public class EPGHomePageV52 extends RelativeLayout{

    /**
     * Log tag, also read by the static Volley handlers through their weak reference.
     */
    final String tag = EPGHomePageV52.class.getCanonicalName();

    /**
     * Cards per row in the category grid and programme cards per table row in the hot-programme
     * section; a new row starts whenever the index is a multiple of these.
     */
    private static final int CATEGORY_COLUMNS = 4;
    private static final int HOT_PROGRAM_COLUMNS = 2;

    /**
     * 首页数据
     */
    EpgHome epgHome;
    /**
     * Copy of epgHome.category, refilled on every successful home load; createCategoryView reads
     * it, and its order fixes the card positions.
     */
    private ArrayList<Config.Category> categories = new ArrayList<>();

    /**
     * Set in onFinishInflate; stopLoading and showNetworkError call into it, so neither may run
     * before inflation finishes.
     */
    private EPGLoadingView loadingView;
    private FlexibleListView listView;

    /**
     * 是否正在加载中
     */
    private boolean loading;

    /**
     * Reports Volley failures to the page. It holds the page weakly, so a queued request does not
     * keep the view reachable, and an error arriving after the page is collected is ignored.
     */
    private static final class VolleyErrorHandler implements Response.ErrorListener {
        private final WeakReference<EPGHomePageV52> weakActivity;

        public VolleyErrorHandler(EPGHomePageV52 epgHomePage) {
            weakActivity = new WeakReference<>(epgHomePage);
        }

        @Override
        public final void onErrorResponse(VolleyError volleyError) {
            EPGHomePageV52 epgHomePage = weakActivity.get();
            if (epgHomePage != null) {
                LogUtil.log(epgHomePage.tag, "onErrorResponse: " + volleyError);
                epgHomePage.showNetworkError();
            }
        }
    }

    /**
     * Receives the home-block JSON. The listener is raw typed, so onResponse casts its argument to
     * JSONObject, which is what JsonObjectRequest delivers. Like the error handler, it reaches the
     * page only through a weak reference.
     */
    private static final class VolleyResponseHandler implements Response.Listener {

        private final WeakReference<EPGHomePageV52> weakActivity;

        public VolleyResponseHandler(EPGHomePageV52 epgHomePage) {
            weakActivity = new WeakReference<>(epgHomePage);
        }

        @Override
        public final void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;

            EPGHomePageV52 epgHomePage = weakActivity.get();
            if (epgHomePage != null) {
                LogUtil.trace();
                // Hides the loading view before parsing, even if the body later turns out to carry
                // a nonzero status.
                epgHomePage.stopLoading();
                epgHomePage.handleHomeResponse(jsonObject);
            }
        }

        private void handleResult(JSONObject result) {
            EPGHomePageV52 epgHomePage = weakActivity.get();
            if (epgHomePage != null) {
                LogUtil.trace();
                epgHomePage.stopLoading();
                epgHomePage.handleHomeResponse(result);
            }
        }
    }

    /**
     * Inflation constructor. In the layout editor it returns right after super, leaving the EPG
     * manager and lineup unset. It resets the static dataLoaded flag, so each new page loads once
     * from syncLineup even if an earlier page already loaded. The cast requires AppConfig's
     * manager to be an EpgDataManager.
     */
    public EPGHomePageV52(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        dataLoaded = false;
        channelCategoryName = getResources().getString(R.string.channel_catogory_name);

        epgManager = (EpgDataManager) AppConfig.getEpgManager();
        lineupId = epgManager.getLineupId();

        LogUtil.trace();
    }

    /**
     * Adapter with one row per section; a row's content comes from its type, not from getItem,
     * which always returns null. It reads epgHome in its constructor, so it must be created only
     * after epgHome is set, as getData does.
     */
    private final class HomeListAdapter extends BaseAdapter {
        /**
         * 顶部搜索
         */
        private static final int VIEW_TYPE_SEARCH = 0;
        /**
         * 热门分类
         */
        private static final int VIEW_TYPE_CATEGORY = 3;
        /**
         * 节目单
         */
        private static final int VIEW_TYPE_HOT_PROGRAM = 4;
        /**
         * banner
         */
        private static final int VIEW_TYPE_BANNER = 2;
        /**
         * 近期热门频道
         */
        private static final int VIEW_TYPE_HOT_CHANNEL = 5;
        /**
         * 入口
         */
        private static final int VIEW_TYPE_WEB_ENTRY = 6;
        /**
         * Type values must lie between 0 and getViewTypeCount() minus 1, that is 0 to 7, for the
         * list's view recycling to work.
         */
        private static final int VIEW_TYPE_DIVIDER = 1;
        private static final int VIEW_TYPE_RESERVED_7 = 7;

        private static final int VIEW_TYPE_RESERVED_8 = 8;
        private final List<Integer> viewTypes = new ArrayList<>();

        /**
         * Builds the row order: search, banner, categories and a divider; then the web entry and
         * its divider, only when epgHome.web_entry is non-null; then hot programmes, a divider and
         * hot channels. That gives 7 rows without a web entry and 9 with one.
         */
        private HomeListAdapter() {
            super();
            viewTypes.add(VIEW_TYPE_SEARCH);

            viewTypes.add(VIEW_TYPE_BANNER);
            viewTypes.add(VIEW_TYPE_CATEGORY);
            viewTypes.add(VIEW_TYPE_DIVIDER);

            if (epgHome.web_entry != null) {
                viewTypes.add(VIEW_TYPE_WEB_ENTRY);
                viewTypes.add(VIEW_TYPE_DIVIDER);
            }

            viewTypes.add(VIEW_TYPE_HOT_PROGRAM);
            viewTypes.add(VIEW_TYPE_DIVIDER);
            viewTypes.add(VIEW_TYPE_HOT_CHANNEL);
        }

        @Override
        public final int getCount() {
            return viewTypes.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            // The rows use seven distinct type values, 0 to 6, which fit within the eight reported
            // here.
            return 8;
        }

        @Override
        public final int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        /**
         * Creates a section view only when there is no recycled view. A recycled view is returned
         * without rebinding, because each section fills itself in once, at creation, from epgHome.
         * An unknown type leaves view null.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            int viewType = getItemViewType(position);
            View view = convertView;
            if (view == null) {
                switch (viewType) {
                    case VIEW_TYPE_DIVIDER: {
                        view = createDividerView(layoutInflater);
                        break;
                    }
                    case VIEW_TYPE_SEARCH:
                        view = createSearchView(layoutInflater);
                        break;
                    case VIEW_TYPE_BANNER:
                        view = createBannerView(layoutInflater);
                        break;
                    case VIEW_TYPE_CATEGORY:
                        view = createCategoryView(layoutInflater);
                        break;
                    case VIEW_TYPE_HOT_PROGRAM:
                        view = createHotProgramView(layoutInflater);
                        break;
                    case VIEW_TYPE_WEB_ENTRY:
                        view = createWebEntryView(layoutInflater);
                        break;
                    case VIEW_TYPE_HOT_CHANNEL: {
                        view = createHotChannelView(layoutInflater);
                        break;
                    }
                }
            }
            // Rows themselves are made non-clickable; taps are handled by listeners attached to
            // views inside them.
            if (view != null) {
                view.setClickable(false);
            }
            return view;
        }
    }

    /**
     * Divider row with content width and a height taken from the epg_home_divider_height
     * dimension. AbsListView.LayoutParams is used because the view becomes a list row.
     */
    private View createDividerView(LayoutInflater layoutInflater) {
        View divider = layoutInflater.inflate(R.layout.epg_home_h_divider, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , getResources().getDimensionPixelSize(R.dimen.epg_home_divider_height));
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    /**
     * Search row; tapping its text field calls openSearch, which also records a search click
     * event.
     */
    private View createSearchView(LayoutInflater layoutInflater) {
        ViewGroup frame = (ViewGroup) layoutInflater.inflate(R.layout.epg_home_search_frame, null);
        TextView searchText = (TextView) frame.findViewById(R.id.search_text);
        searchText.setOnClickListener(v -> openSearch());
        return frame;
    }

    /**
     * Most recently built banner, kept for getBannerPager; each rebuild of the banner row replaces
     * it.
     */
    BannerPager bannerPager;
    /**
     * Builds the banner row with one page per entry in epgHome.banner. The callbacks index that
     * list directly, so it must not change while the pager is shown. A click at index i opens the
     * detail screen for banner i, and binding loads that banner's banner_poster with a default
     * placeholder.
     */
    private View createBannerView(LayoutInflater layoutInflater) {

        LogUtil.trace();

        BannerPager bannerPager = (BannerPager) layoutInflater.inflate(R.layout.epg_home_banner, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , getResources().getDimensionPixelSize(R.dimen.epg_home_banner_height));
        bannerPager.setLayoutParams(layoutParams);

        BannerPager.BannerStyle bannerStyle = new BannerPager.BannerStyle();

        bannerPager.setImages(epgHome.banner.size(), bannerStyle, new BannerPager.PageCallback() {
            @Override
            public void onPageChange() {
                LogUtil.trace();
            }

            @Override
            public void onItemClick(int i) {
                BannerEvent event = epgHome.banner.get(i);
                EPGDetailActivityV53.start(getContext(), event);
            }

            @Override
            public void onBindItem(int i, ImageView imageView) {
                LogUtil.trace();
                ImageLoadConfig.ImageLoadRequest imageLoadRequest = ImageLoader.with(getContext()).load(epgHome.banner.get(i).banner_poster);
                imageLoadRequest.placeholderResId = R.drawable.banner_default_poster;
                imageLoadRequest.into(imageView);
            }
        });
        // autoScrolling is set just before the check, so the first branch runs: any scheduled step
        // is cancelled, the interval is set to 3000 ms, the pager is reset to page 0 and the next
        // step is scheduled.
        bannerPager.autoScrolling = true;
        if (bannerPager.autoScrolling) {
            bannerPager.cancelScheduled();
            bannerPager.intervalMillis = 3000;
            bannerPager.viewPager.setCurrentItem(0);
            bannerPager.scheduleNext();
        } else {
            bannerPager.cancelScheduled();
        }
        bannerPager.setVisibility(View.VISIBLE);
        this.bannerPager = bannerPager;

        return bannerPager;
    }

    /**
     * Adds a tab for the given block only when its ui_type id is 301; any other block is ignored.
     * Each call builds a new BlockTabPager that replaces the previous one, and the tab passes the
     * block to BlockFragment in its bundle under the key block.
     */
    private void addBlockTab(Block block) {
        if (block.ui_type.id() == 301) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("block", block);
            tabPagerAdapter = new BlockTabPager(tabHost, viewPager, (Activity) getContext());
            tabPagerAdapter.addTab(tabHost.newTabSpec("tab 1")
                    .setIndicator(block.title), BlockFragment.class, bundle);
            tabPagerAdapter.listener = new TabFragmentListener(this);
        }
    }

    /**
     * Same tab setup as addBlockTab, applied only to the first block of the list. An empty list
     * adds nothing, and blocks must be non-null.
     */
    private void addFirstBlockTab(GenericBlock<DisplayItem> blockList) {
        List<Block> blocks = blockList.blocks;
        if (!blocks.isEmpty()) {
            Block block = blocks.get(0);
            if (block.ui_type.id() == 301) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("block", block);
                tabPagerAdapter = new BlockTabPager(tabHost, viewPager, (Activity) getContext());
                tabPagerAdapter.addTab(tabHost.newTabSpec("tab 1")
                        .setIndicator(block.title), BlockFragment.class, bundle);
                tabPagerAdapter.listener = new TabFragmentListener(this);
            }
        }
    }

    /**
     * Attaches a listener that logs the scroll start and end of a block fragment.
     *
     * @param fragment block fragment
     */
    private void bindScrollListener(Fragment fragment) {
        // Fragments of any other type get no scroll listener.
        if (fragment instanceof BlockFragment) {
            BlockFragment blockFragment = (BlockFragment) fragment;
            blockFragment.scrollListener = new BlockFragment.ScrollListener() {
                @Override
                public void onScrollStart() {
                    LogUtil.log(tag, "onScrollStart");
                }

                @Override
                public void onScrollEnd() {
                    LogUtil.log(tag, "onScrollEnd");
                }
            };
        }
    }

    /**
     * Parses the Volley home response. A missing or non-integer status keeps the default -1, and a
     * missing data object stays null, so both cases skip block parsing silently. Only status 0
     * with a data object reaches Gson, which parses it into a raw GenericBlock whose first block
     * may become a tab.
     */
    private void handleHomeResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            int status = -1;
            try {
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status == 0) {
                JSONObject data = null;
                try {
                    data = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    Gson gson = new Gson();
                    GenericBlock<DisplayItem> blocks = gson.fromJson(data.toString(), GenericBlock.class);
                    addFirstBlockTab(blocks);
                    LogUtil.log(tag, "DM: " + blocks.toString());
                }
            }
        }
    }

    /**
     * setup() in onFinishInflate must run before addFirstBlockTab adds a tab, as TabHost requires
     * when it is found by id.
     */
    private TabHost tabHost;
    private TabWidget tabWidget;
    private ViewPager viewPager;
    /**
     * Display name of the category that opens the channel list instead of an event list;
     * categoryClickListener compares against it with equals.
     */
    private String channelCategoryName;
    private BlockTabPager tabPagerAdapter;

    /**
     * Lineup that the cached EPG data belongs to; syncLineup compares it with the device's lineup.
     */
    String lineupId;
    EpgDataManager epgManager;
    /**
     * Static, so shared by all instances. syncLineup uses it to load only once, and the
     * constructor resets it.
     */
    public static boolean dataLoaded = false;

    /**
     * Decides whether to load. If the device reports a non-empty lineup that differs from the
     * stored one, it clears the EPG cache and stores the new lineup before loading, so old data is
     * not reused. Otherwise it loads only if nothing has loaded yet. Example: stored A and device
     * B gives a cache clear plus a load, while device empty or A with dataLoaded true gives no
     * load.
     */
    private void syncLineup() {
        String newLineup = DeviceRegistry.DeviceManager.getInstance().lineupId;
        LogUtil.trace();
        if (!TextUtils.isEmpty(newLineup) && !newLineup.equals(lineupId)) {
            EpgManager manager = AppConfig.getEpgManager();
            manager.clearCache();
            lineupId = newLineup;
            manager.setLineupId(lineupId);
            getData();
            dataLoaded = true;
        } else {
            if (!dataLoaded) {
                getData();
                dataLoaded = true;
            }
        }
    }

    /**
     * Starts both loads every time. The Volley result only adds a block tab, while the EPG home
     * result rebuilds the list with a fresh adapter, so each refresh replaces all rows. A null
     * home result shows the network error instead.
     */
    void getData() {
        requestHomePage();
        // The guide's own rows (search, banner, categories, hot programmes) come from the home data.
        epgManager.getEpgHomeAsync(data -> {
            if (data == null) {
                showNetworkError();
                return;
            }
            // The cast assumes the manager delivers an EpgHome. categories is refilled before the
            // adapter is made because createCategoryView reads it.
            epgHome = (EpgHome) data;
            categories.clear();
            categories.addAll(epgHome.category);
            stopLoading();
            listView.setAdapter(new HomeListAdapter());
        });
    }

    /**
     * Empties the entries list held by the EPG manager.
     */
    private void clearEntries() {
        epgManager.entries.clear();
    }

    /**
     * Queues a request for the dynamic block URL; with a null body, Volley's JsonObjectRequest
     * sends a GET. Responses and errors go to the weak-reference handlers.
     */
    private void requestHomePage() {
        AppConfig.getEpgManager().getLineupId();
        LogUtil.trace();

        RequestQueue requestQueue = RequestQueueHolder.getQueue();
        getContext();
        String url = DynamicsUrl.getUrl();
        LogUtil.log(tag, "URL: " + url);
        Response.Listener<JSONObject> responseListener = new VolleyResponseHandler(this);
        Response.ErrorListener errorListener = new VolleyErrorHandler(this);
        requestQueue.add(new JsonObjectRequest(url, null, responseListener, errorListener));
    }

    /**
     * Wires up the views after inflation and starts the first load. The views must be found before
     * markLoading and syncLineup run, because the load callbacks use loadingView, listView and
     * tabHost.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingView = (EPGLoadingView) findViewById(R.id.epg_loading_view);
        loadingView.setCallBack(new IconTextLoadingView.LoadingCallback() {
            @Override
            public void onLoadingClick() {

            }

            // Retry after a failure: shows the spinner again and restarts both loads. The loading
            // flag is not set here, so it is still true only if no earlier response called
            // stopLoading.
            @Override
            public void onLoadFailClick() {
                loadingView.startLoading();
                getData();
            }
        });
        loadingView.show();

        listView = (FlexibleListView) findViewById(R.id.listview);
        // Pull-to-refresh calls reloadData, which reruns getData.
        listView.setRefreshListener(new HomeRefreshListener(this));
        listView.setSelector(R.drawable.nothing);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        LogUtil.log(tag, "mTabHost : " + tabHost);
        tabHost.setup();
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        markLoading();
        syncLineup();
    }

    /**
     * Forwards refresh requests to the page, which it holds strongly.
     */
    private static final class HomeRefreshListener implements FlexibleListView.OnRefreshListener {
        private final EPGHomePageV52 page;

        HomeRefreshListener(EPGHomePageV52 page) {
            this.page = page;
        }

        @Override
        public void onRefresh() {
            page.reloadData();
        }
    }

    /**
     * Given to each BlockTabPager so that every fragment it creates gets the page's scroll
     * logging.
     */
    private static final class TabFragmentListener implements BlockTabPager.FragmentListener {
        private final EPGHomePageV52 page;

        TabFragmentListener(EPGHomePageV52 page) {
            this.page = page;
        }

        @Override
        public void onFragmentCreated(Fragment fragment) {
            page.bindScrollListener(fragment);
        }
    }

    /**
     * Only onFinishInflate sets the flag; it stays true until one of the loads succeeds and calls
     * stopLoading.
     */
    private void markLoading() {
        loading = true;
    }

    /**
     * Called by whichever success arrives first, the Volley response or the EPG home result; after
     * that, showNetworkError no longer shows the failed state.
     */
    private void stopLoading() {
        loading = false;
        loadingView.hide();
    }

    /**
     * Lays categories out in centred rows of CATEGORY_COLUMNS cards, starting a new row at every
     * index divisible by 4; only the first row gets the top margin. Example: 6 categories give
     * rows at i 0 and 4, holding 4 and 2 cards. Each card is appended to the layout's last child,
     * so the layout is emptied first. Each card carries its category as its tag for
     * categoryClickListener.
     */
    final View createCategoryView(LayoutInflater layoutInflater) {
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.epg_home_category, null);
        layout.removeAllViews();

        for (int i = 0; i < categories.size(); ++i) {
            Config.Category category = categories.get(i);
            if ((i % CATEGORY_COLUMNS) == 0) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutLayoutParams.gravity = Gravity.CENTER;
                if (i == 0) {
                    linearLayoutLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.epg_category_card_margin_top);
                }

                linearLayout.setLayoutParams(linearLayoutLayoutParams);
                layout.addView(linearLayout);
            }

            LinearLayout lastRow = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
            CategoryItemCard card = (CategoryItemCard) layoutInflater.inflate(R.layout.epg_category_item_card, null);
            card.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.epg_category_card_width),
                    getResources().getDimensionPixelSize(R.dimen.epg_category_card_height)));
            card.setData(category);
            card.setTag(category);
            card.setOnClickListener(categoryClickListener);
            lastRow.addView(card);
        }

        return layout;
    }

    /**
     * Opens the channel list when the tapped category's name equals the channel category string;
     * otherwise opens the event list in category mode with the category as an extra. The name must
     * be non-null.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Config.Category category = (Config.Category) view.getTag();
            Intent intent;
            if (category.name.equals(channelCategoryName)) {
                intent = new Intent(getContext(), EPGChannelActivity_v53.class);
                getContext().startActivity(intent);
            } else {
                intent = new Intent(getContext(), EPGEventListActivity.class);
                intent.putExtra("mode", "category");
                intent.putExtra("category", category);
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Fills a table with HOT_PROGRAM_COLUMNS cards per row from epgHome.hot_program; for example,
     * 5 events give three rows of 2, 2 and 1. The more button opens the event list in top mode.
     */
    final View createHotProgramView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.epg_home_hot_program, null);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.hot_programs);
        viewGroup.removeAllViews();

        for (int i = 0; i < epgHome.hot_program.size(); ++i) {
            Event event = epgHome.hot_program.get(i);
            if ((i % HOT_PROGRAM_COLUMNS) == 0) {
                TableRow tableRow = new TableRow(getContext());
                viewGroup.addView(tableRow);
            }

            TableRow lastRow = (TableRow) viewGroup.getChildAt(viewGroup.getChildCount() - 1);

            EPGEventItem eventItem = (EPGEventItem) layoutInflater.inflate(R.layout.epg_program_card, null);
            eventItem.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.epg_program_card_height)));
            eventItem.setData(event);
            lastRow.addView(eventItem);
        }

        View.OnClickListener clickListener = v -> openTopEvents();
        view.findViewById(R.id.btn_more_hot_program).setOnClickListener(clickListener);
        return view;
    }

    /**
     * Uses the web entry's height when it is positive and otherwise the epg_home_web_entry_height
     * dimension, so a height of 0 gives the default. The adapter adds this row only when web_entry
     * is non-null.
     */
    private View createWebEntryView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.epg_home_single_item_entry, null);
        int normalHeight = getResources().getDimensionPixelSize(R.dimen.epg_home_web_entry_height);
        int h = epgHome.web_entry.height > 0 ? epgHome.web_entry.height : normalHeight;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        view.setLayoutParams(layoutParams);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageLoader.with(getContext()).load(epgHome.web_entry.image).into(imageView);
        imageView.setOnClickListener(v -> openWebEntry());

        return view;
    }

    /**
     * Adds one list item per entry of epgHome.hot_program. Inflating with hotChannels as the root
     * attaches the item and returns the root, so the new item is fetched as the last child.
     */
    final View createHotChannelView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.epg_home_hot_channels, null);
        ViewGroup hotChannels = (ViewGroup) view.findViewById(R.id.hot_channels);
        hotChannels.removeAllViews();

        for (int i = 0; i < epgHome.hot_program.size(); ++i) {
            layoutInflater.inflate(R.layout.epg_channel_list_item_view_v51, hotChannels);
            EPGEventItem channelItem = (EPGEventItem) hotChannels.getChildAt(hotChannels.getChildCount() - 1);
            channelItem.setData(epgHome.hot_program.get(i));
            channelItem.setClickTarget(1);
        }

        return view;
    }

    /**
     * Shows the failed state only while loading is still true, so a failure after one load has
     * succeeded changes nothing there. Separately, when the device has no network, a toast asks
     * the user to connect and retry.
     */
    private void showNetworkError() {
        if (loading) {
            loadingView.showFailed();
        }
        if (!NetworkUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.connect_to_retry), Toast.LENGTH_SHORT).show();
        }
    }

    private void openSearch() {
        Intent intent = new Intent(getContext(), EPGSearchActivity.class);
        getContext().startActivity(intent);
        EventTracker.track(new SearchClickEvent());
    }

    /**
     * Passes the entry's action as the web_url extra and its title as web_title, then records a
     * click event with the entry's id.
     */
    private void openWebEntry() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("web_url", epgHome.web_entry.action);
        intent.putExtra("web_title", epgHome.web_entry.title);
        getContext().startActivity(intent);
        EventTracker.track(new WebEntryClickEvent(epgHome.web_entry.id));
    }

    /**
     * Opens the event list in top mode, with no category extra.
     */
    private void openTopEvents() {
        Intent intent = new Intent(getContext(), EPGEventListActivity.class);
        intent.putExtra("mode", "top");
        getContext().startActivity(intent);
    }

    private void reloadData() {
        getData();
    }

    /**
     * Stores the callback for home data updates, replacing any earlier one.
     */
    public void setHomeActivityOnEPGHomeDataUpdatedCallback(EpgManager.OnDataUpdated callback) {
        this.dataUpdatedCallback = callback;
    }

    private EpgManager.OnDataUpdated dataUpdatedCallback;

    /**
     * Returns null, so callers must handle a missing pager.
     */
    public ViewPagerEx getViewPager() {
        return null;
    }

    /**
     * Receives scroll start and end notifications.
     */
    public interface ScrollCallback {
        void onScrollStart();

        void onScrollEnd();
    }

    /**
     * Returns the banner row's pager, or null until the banner row has been built.
     */
    public BannerPager getBannerPager() {
        return bannerPager;
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    private ScrollCallback scrollCallback;

    /**
     * Static accessor for the callback stored by setScrollCallback; it is null until one is set.
     */
    private static ScrollCallback getScrollCallback(EPGHomePageV52 instance) {
        return instance.scrollCallback;
    }

}
