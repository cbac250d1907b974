/*
 * Shows a channel guide split into five swipeable tabs (all, sport, movie, HD, favorite). Each tab
 * is a ChannelPageView that shares the activity's events and channels lists. onResume asks the EPG
 * data manager for all events asynchronously. The listener then builds one "now playing" event per
 * channel and pushes both lists into every page the adapter has already created. A search bar
 * filters the current tab's page by channel number or name. Title clicks and onResume go through
 * onTabChanged, which keeps currentTab, the search-bar title, the manager's lastTab and the pager
 * in step.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.evlerio.phone.remotecontroller.widget.OnTouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.analytics.events.ActionEvent;
import com.xiaomi.mitv.phone.remotecontroller.analytics.events.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.analytics.events.SearchEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseMultiTabActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGFavChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.CombinedTvStbActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import valdezo.valdezo.R;

public class EPGChannelActivity_v53 extends BaseMultiTabActivity {
    private static final String TAG = "EPGChannelActivity_v2";

    /**
     * Tab indices double as pager positions and as indexes into tabTitles and tabLabels. TAB_COUNT
     * is both the adapter's page count and the number of title views built in onCreate.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_SPORT = 1;
    public static final int TAB_MOVIE = 2;
    public static final int TAB_HD = 3;
    public static final int TAB_FAVORITE = 4;
    public static final int TAB_COUNT = 5;

    /**
     * Intent extra keys read in onCreate. A missing or negative EXTRA_DEFAULT_TAB falls back to
     * the manager's remembered lastTab, and a missing EXTRA_FROM is tracked as "unknown".
     */
    public static final String EXTRA_CLICK_TO_SEND_IR = "click_to_send_ir";
    public static final String EXTRA_DEFAULT_TAB = "default_tab";
    public static final String EXTRA_FROM = "from";

    /**
     * Static, and assigned in onCreate from AppConfig. loadData, the data listener and
     * onTabChanged all dereference it, so onCreate must run before any of them.
     */
    static EpgDataManager epgManager;

    /**
     * After a full update this holds one entry per channel, in channel order. The same list object
     * is passed to every page's setData, so the pages and the activity see one shared list.
     */
    List<com.xiaomi.mitv.epg.model.Event> events = new ArrayList<com.xiaomi.mitv.epg.model.Event>();
    /**
     * Scratch list rebuilt on every filter and then handed to the current page.
     */
    private List<com.xiaomi.mitv.epg.model.Event> filteredEvents = new ArrayList<com.xiaomi.mitv.epg.model.Event>();
    /**
     * Replaced with epgManager.getChannels() on each update. An empty list tells the null-data
     * path that nothing has been loaded yet.
     */
    List<Channel> channels = new ArrayList<Channel>();

    /**
     * Set only by setSearchMode: true after the search icon is tapped, false when leaving search
     * or switching tabs.
     */
    private boolean searchMode2 = false;
    private boolean selectAllState;
    private boolean clickToSendIr;

    private View goToStbButton;

    private EpgDataManager.SearchState searchState;

    /**
     * Passed to getAllEventsAsync in loadData. It receives either null or an EventList.AllEvents
     * object, and updateEventData handles the two cases differently.
     */
    private final EpgManager.OnDataUpdated dataUpdatedListener =
            data -> updateEventData(data);


    /**
     * Builds one ChannelPageView per pager position and passes the position to the page as its tab
     * index.
     */
    private final class ChannelPagerAdapter extends TabPagerAdapter {
        public ChannelPagerAdapter(Activity activity) {
            super(activity, TAB_COUNT);
        }

        @Override
        public final View createPage(int pos) {
            com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView page = null;
            LogUtil.log();
            page = new com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView(activity, EPGChannelActivity_v53.this.loadingListener, pos);
            page.setRefreshListener(pullDownListener);
            // New pages receive the shared lists at creation. Pages built after an update
            // therefore show current data even though the update loop skipped them while they were
            // uncreated.
            page.setData(events, channels);
            return page;
        }
    }


    /**
     * @return Current event
     */
    private static com.xiaomi.mitv.epg.model.Event
    findCurrentEvent(List<com.xiaomi.mitv.epg.model.Event> events) {
        com.xiaomi.mitv.epg.model.Event ret = null;
        long currentTime = System.currentTimeMillis();
        for (com.xiaomi.mitv.epg.model.Event event : events) {
            // Event start and end are in seconds, so they are scaled by 1000L to compare with the
            // millisecond clock. Both comparisons are strict, and the first match wins. Example:
            // start 1000, end 2000, now 1,500,000 ms gives a match. An empty list returns null.
            if (event.start * 1000L < currentTime && event.end * 1000L > currentTime) {
                ret = event;
                break;
            }
        }

        return ret;
    }

    private static void sendChannelIr(Channel ch, String customizeNum) {
        // A null channel sends nothing.
        if (ch == null) {
            return;
        }
        int chNum = -1;
        // cust_number takes precedence over number. If both are empty or the chosen one fails to
        // parse, chNum stays -1 and nothing is sent.
        try {
            if (!TextUtils.isEmpty(ch.cust_number)) {
                chNum = Integer.parseInt(ch.cust_number);
            } else if (!TextUtils.isEmpty(ch.number)) {
                chNum = Integer.parseInt(ch.number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chNum >= 0) {
            LogUtil.log();
            String customizedNumber;
            if (!TextUtils.isEmpty(customizeNum)) {
                customizedNumber = customizeNum;
            } else {
                // The default tag uses the plain number even when cust_number was sent. Example:
                // cust_number "12", number "5" sends 12 tagged "channel_5".
                customizedNumber = "channel_" + ch.number;
            }

            DeviceRegistry.DeviceManager.getInstance().sendChannel(chNum, customizedNumber);
        }
    }

    private static void sendFavChannelIr(EPGFavChannelManager.FavChannel ch, String customizeNum) {
        // Copies the favourite's fields into a Channel, then applies the same number choice and
        // tagging as sendChannelIr.
        Channel realChannel = new Channel();
        realChannel._id = ch._id;
        realChannel.name = ch.name;
        realChannel.number = ch.number;
        realChannel.cust_number = ch.cust_number;
        realChannel.poster = ch.poster;
        realChannel.type = ch.type;
        int chNum = -1;
        try {
            if (!TextUtils.isEmpty(realChannel.cust_number)) {
                chNum = Integer.parseInt(realChannel.cust_number);
            } else if (!TextUtils.isEmpty(realChannel.number)) {
                chNum = Integer.parseInt(realChannel.number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chNum >= 0) {
            LogUtil.log();
            String customizedNumber;
            if (!TextUtils.isEmpty(customizeNum)) {
                customizedNumber = customizeNum;
            } else {
                customizedNumber = "channel_" + realChannel.number;
            }

            DeviceRegistry.DeviceManager.getInstance().sendChannel(chNum, customizedNumber);
        }
    }

    /**
     * Tab title strip, looked up and configured in onCreate.
     */
    protected PagerTitleV2 pagerTitle;

    private void updateEventData(Object allEvents) {
        LogUtil.log();

        // Null data refills from the manager's cached events only while channels is empty. A null
        // callback after data has loaded changes nothing. The cache is cleared once it has been
        // copied into events.
        if (allEvents == null) {
            if (channels.size() == 0) {
                channels = epgManager.getChannels();

                events.clear();
                events.addAll(epgManager.cachedEvents);
                epgManager.clearCachedEvents();


                // pageViews.size() is the title count (TAB_COUNT) and is used here as page
                // indices. getCachedPage returns null for pages not yet created, and those pages
                // are skipped.
                for (int i = 0; i < pageViews.size(); ++i) {
                    final View v = pagerAdapter.getCachedPage(i);
                    if (v != null) {
                        ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) v).setData(events, channels);
                        // When pullRefreshing is set, each updated page's pull-to-refresh
                        // indicator is stopped so it does not keep spinning after the data
                        // arrives.
                        if (pullRefreshing) {
                            ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) v).stopRefreshing();
                        }
                    }
                }

            }
        } else {
            channels = epgManager.getChannels();
            // Indexes the schedule by channel code so each channel below is matched by its code
            // with one lookup.
            Map<String, EventList.ChannelEvents> eventsListMap =
                    new HashMap<String, EventList.ChannelEvents>();

            if (allEvents != null) {
                EventList.AllEvents all = (EventList.AllEvents) allEvents;
                if (all.channel != null) {
                    for (EventList.ChannelEvents ch : all.channel) {
                        eventsListMap.put(ch.code, ch);
                    }
                }
            }

            events.clear();
            // Every channel gets exactly one event. It is blank when the channel has no schedule
            // or nothing is airing now. Channel name and number are always overwritten from the
            // Channel, because filterChannels matches on those two fields. Example: a code with no
            // entry in the map still yields an event carrying only its name and number.
            for (Channel ch : channels) {
                Event e = new com.xiaomi.mitv.epg.model.Event();
                if (allEvents != null) {
                    EventList.ChannelEvents chEvents = eventsListMap.get(ch.code);

                    if (chEvents != null) {
                        com.xiaomi.mitv.epg.model.Event curEvent = findCurrentEvent(chEvents.events);
                        if (curEvent != null) {
                            e = new com.xiaomi.mitv.epg.model.Event(curEvent);
                        }
                    }
                }

                e.channel = ch.name;
                e.number = ch.number;

                events.add(e);
            }

            for (int i = 0; i < pageViews.size(); ++i) {
                final View v = pagerAdapter.getCachedPage(i);
                if (v != null) {
                    ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) v).setData(events, channels);
                    // Reapplies the search text so a data refresh does not drop the user's filter.
                    // It runs once per cached page, and each run filters the current tab's page.
                    if (!TextUtils.isEmpty(searchBar.getCurrentWord())) {
                        filterChannels(searchBar.getCurrentWord());
                    }

                    if (pullRefreshing) {
                        ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) v).stopRefreshing();
                    }
                }
            }
        }
    }

    /**
     * Maps the number through EpgDataManager.getRealNumber and falls back to the original when the
     * mapping is empty. The IR tag keeps the original number. The parsed value is saved as the
     * last channel, so "007" is saved as "7". A parse failure sends and saves nothing.
     */
    public static void sendChannelIrByNumber(String originalNum) {
        String realNumber = null;

        realNumber = EpgDataManager.getRealNumber(originalNum);

        if (TextUtils.isEmpty(realNumber)) {
            realNumber = originalNum;
        }

        try {
            int num = Integer.parseInt(realNumber);
            LogUtil.log();

            DeviceRegistry.DeviceManager.getInstance().sendChannel(num, "channel_" + originalNum);
            ((EpgDataManager) AppConfig.getEpgManager()).saveLastChannel(Integer.toString(num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static listener that holds the activity and forwards title-strip clicks to selectTab.
     */
    private static final class TabTitleListener implements PagerTitleV2.OnTitleClickListener {
        private final EPGChannelActivity_v53 activity;

        TabTitleListener(EPGChannelActivity_v53 activity) {
            this.activity = activity;
        }

        @Override
        public void onTitleClick(int index) {
            activity.selectTab(index);
        }
    }

    /**
     * Passes true as jump, which onTabChanged forwards to viewPager.setCurrentItem. onResume
     * passes false instead.
     */
    private void selectTab(int tab) {
        onTabChanged(tab, true);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // The clear button is shown only while text is present.
        searchBar.setClearButtonVisible(arg0.length() > 0);

        // Emptying the text clears the page filter only in search mode. Any non-empty text filters
        // live on every edit.
        if (arg0.length() == 0) {
            if (searchMode2) {
                final com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView channelPageV2 =
                        (com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) pagerAdapter.getCachedPage(currentTab);

                if (channelPageV2 != null) {
                    channelPageV2.clearFilter();
                }
            }
        } else {
            filterChannels(arg0.toString());
        }
    }

    private void filterChannels(String filterStr) {
        // Starts from a full copy of events and removes the entries that do not match. The number
        // match is a case-sensitive substring test, and the name match is case-insensitive.
        // Example: "cc" keeps a channel named "CCTV-5", and "5" keeps numbers "5" and "15".
        filteredEvents.clear();
        filteredEvents.addAll(events);

        Iterator<com.xiaomi.mitv.epg.model.Event> iterator = filteredEvents.iterator();

        while (iterator.hasNext()) {
            com.xiaomi.mitv.epg.model.Event event = iterator.next();
            boolean match = (!TextUtils.isEmpty(event.number)
                    && event.number.contains(filterStr))
                    || (!TextUtils.isEmpty(event.channel)
                    && event.channel.toLowerCase().contains(filterStr.toLowerCase()));
            if (!match) {
                iterator.remove();
            }
        }

        // Only the current tab's page gets the filtered list. If that page has not been created,
        // the result is computed but not shown.
        final com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView channelPageV2 =
                (com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) pagerAdapter.getCachedPage(currentTab);

        if (channelPageV2 != null) {
            channelPageV2.setFilteredList(filteredEvents);
        }
    }

    @Override
    public final void onSearchModeChanged(boolean searchMode) {
    }

    private void setSearchMode(boolean searchMode) {
        searchMode2 = searchMode;

        // Search mode hides the title and the search icon. Leaving it restores both, empties the
        // text and returns the page to its unfiltered list.
        if (searchMode2) {
            searchBar.setTitleVisibility(View.GONE);
            searchBar.setRightIconVisibility(View.GONE);
        } else {
            searchBar.setTitleVisibility(View.VISIBLE);
            searchBar.setRightIconVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(searchBar.getCurrentWord())) {
                searchBar.clearText();
            }

            final com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView channelPageV2 =
                    (com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) pagerAdapter.getCachedPage(currentTab);

            // clear filter list and reshow original list.
            if (channelPageV2 != null) {
                channelPageV2.clearFilter();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the cursor just after the inserted text: start plus the count of new characters.
        searchBar.setSelection(start + count);
    }

    @Override
    public final void onSearchFocusChanged(boolean hasFocus) {
        // Keyboard visibility follows search-bar focus.
        if (!hasFocus) {
            hideSoftInput();
        } else {
            showSoftInput2();
        }
    }

    @Override
    public final void onBackClicked() {
        hideSoftInput();
        finish();
    }

    @Override
    public final void onSearchSubmitted() {
        String filterText = searchBar.getCurrentWord();
        // Empty text skips both filtering and tracking, but the keyboard is still hidden.
        if (!filterText.isEmpty()) {
            filterChannels(filterText);
            EventTracker.track(new SearchEvent(filterText));
        }

        hideSoftInput();
    }

    @Override
    public final void onClearClicked() {
        // clear search bar
        searchBar.clearText();
        final com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView channelPageV2 =
                (com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) pagerAdapter.getCachedPage(currentTab);

        // clear filter list and reshow original list.
        if (channelPageV2 != null) {
            channelPageV2.clearFilter();
        }
    }

    @Override
    public final void onSearchIconClicked() {
        // show search bar
        setSearchMode(true);
        showSoftInput2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_v53);


        // Must come before anything that touches epgManager, including the default-tab fallback
        // below.
        epgManager = (EpgDataManager) AppConfig.getEpgManager();

        Intent intent = getIntent();

        // The "channel_list" extra refreshes devices and reloads the EPG data before the UI is set
        // up.
        if (intent.hasExtra("channel_list")) {
            DeviceRegistry.DeviceManager.getInstance().refresh();
            ((EpgDataManager) AppConfig.getEpgManager()).reload();
        }

        searchBar.setTitle(R.string.epg_all_channels);
        searchBar.setTitleVisibility(View.VISIBLE);
        searchBar.setRightIconRes(R.drawable.ic_search);
        searchBar.rightIcon.setContentDescription(getResources().getString(R.string.search));
        searchBar.setRightIconVisibility(View.VISIBLE);
        searchBar.setCallback(this);
        searchBar.setTextWatcher(this);
        searchBar.setFocusHint(getResources().getString(R.string.epg_channel_search_hint));
        searchBar.setUnFocusHint(getResources().getString(R.string.epg_channel_search_hint));

        viewPager = (ViewPagerEx) this.findViewById(R.id.channel_pageviewer);
        viewPager.setOverScrollMode(ViewPagerEx.OVER_SCROLL_NEVER);
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);
        // This interceptor never intercepts touches, and release events are ignored.
        viewPager.setOnTouchInterceptor(new OnTouchInterceptor() {
            @Override
            public final void onTouchReleased() {
            }

            @Override
            public final boolean shouldIntercept() {
                return false;
            }
        });

        // 设置pagerTitle
        pagerTitle = (PagerTitleV2) findViewById(R.id.channel_page_title);
        pagerTitle.setTabInterval(R.dimen.margin_87);
        pagerTitle.setIndicatorInvisible(false);
        // 设置底部导航条
        int indicatorLeft = getResources().getDimensionPixelSize(R.dimen.margin_72);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.margin_6);
        pagerTitle.setIndicatorSize(indicatorLeft, indicatorHeight);
        pagerTitle.bringToFront();


        // tabLabels feeds the search-bar title and tabTitles feeds the tab strip and tracking.
        // Both are indexed by tab constant, so each needs at least TAB_COUNT entries.
        tabLabels = getResources().getTextArray(R.array.epg_channel_tab_actionbar_v53);
        tabTitles = getResources().getTextArray(R.array.epg_channel_tab_v53);
        pageViews = new ArrayList<View>();

        // Create tab title views
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.margin_40);
        for (int i = 0; i < TAB_COUNT; ++i) {
            MyTextView pageView = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);

            // The bottom padding is 9 px less than the top padding.
            pageView.setPadding(0, paddingTop, 0, paddingTop - 9);
            pageView.setText(tabTitles[i]);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the tab text is 12sp.
            pageView.setTextSize(2, 12);
            this.pageViews.add(pageView);
        }

        pagerTitle.setTabs(this.pageViews);
        // 监控按下的是那个Tab
        pagerTitle.setOnPagerTitleListener(new TabTitleListener(this));
        // 监控viewpager滑动事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                pagerTitle.setCurrentTab(index);
                for (int i = 0; i < pageViews.size(); i++)
                    ((MyTextView) pageViews.get(i)).setSelected(i == index);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                pagerTitle.onPageScrollStateChanged(position);
            }

            @Override
            public void onPageScrolled(int position, int offset) {
                pagerTitle.onPageScrolled(position, offset);
            }
        });

        pagerAdapter = new ChannelPagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);

        // get default tab
        clickToSendIr = intent.getBooleanExtra(EXTRA_CLICK_TO_SEND_IR, false);

        // tabCount holds the starting tab. It indexes tabTitles on the tracking line, so it must
        // fall within 0 to TAB_COUNT - 1. Example: no extra and lastTab 2 open the movie tab.
        tabCount = intent.getIntExtra(EXTRA_DEFAULT_TAB, -1);
        if (tabCount < 0) {
            tabCount = epgManager.lastTab;
        }

        String fromWhat = intent.getStringExtra(EXTRA_FROM);

        if (TextUtils.isEmpty(fromWhat)) {
            fromWhat = "unknown";
        }

        // Tracked as "<from>----<tab title>". With no EXTRA_FROM this starts with "unknown----".
        EventTracker.track(new PageEvent(fromWhat + "----" + tabTitles[tabCount]));

        goToStbButton = findViewById(R.id.go_to_stb_btn);

        // The set-top-box button appears only when STB support is enabled. Its click runs
        // cancelSearchInput, which opens the STB remote.
        if (AppConfig.isStbEnabled()) {
            goToStbButton.setVisibility(View.VISIBLE);
            goToStbButton.setOnClickListener(v -> cancelSearchInput());
        } else {
            goToStbButton.setVisibility(View.GONE);
        }

        // Stored here; onResume then applies it through onTabChanged with jump false.
        currentTab = tabCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests fresh events without the cache, then applies the current tab.
        epgManager.resume();
        loadData(false);
        onTabChanged(currentTab, false);
    }

    @Override
    public final void onTabChanged(int tabIndex, boolean jump) {
        // Indices outside the title count or the adapter count are ignored silently.
        if (tabIndex < 0
                || tabIndex >= pageViews.size()
                || tabIndex >= pagerAdapter.getCount()) {
            return;
        }

        // Changing to a different tab clears the search text and leaves search mode. Reselecting
        // the same tab keeps the search.
        if (currentTab != tabIndex) {
            pagerAdapter.getCachedPage(currentTab);
            if (searchMode2) {
                searchBar.clearText();
                setSearchMode(false);
            }
        }

        currentTab = tabIndex;
        searchBar.setTitle(tabLabels[currentTab].toString());
        EventTracker.track(new PageEvent("Internal----" + tabTitles[currentTab]));

        // Remembered on the static manager, so a later launch without EXTRA_DEFAULT_TAB reopens
        // this tab.
        epgManager.lastTab = tabIndex;
        viewPager.setCurrentItem(tabIndex, jump);

        for (int i = 0; i < pageViews.size(); ++i) {
            ((MyTextView) pageViews.get(i)).setSelected(i == tabIndex);
        }
    }

    @Override
    public final void loadData(boolean useCache) {
        LogUtil.log();
        // The result arrives through dataUpdatedListener into updateEventData.
        epgManager.getAllEventsAsync(dataUpdatedListener, useCache);
    }

    @Override
    public final boolean isCurrentTab(int tabIndex) {
        return currentTab == tabIndex;
    }

    /**
     * Toggles the edit bar's right action between select-all and cancel-select-all.
     */
    private void setSelectAllState(boolean selectAll) {
        selectAllState = selectAll;
        if (selectAllState) {
            editActionBar.setRightActionTitle(R.string.cancel_select_all);
        } else {
            editActionBar.setRightActionTitle(R.string.select_all);
        }
    }

    private void exitSearch() {
        // Same refill as the null-data path of updateEventData: it loads only while channels is
        // empty.
        if (channels.size() == 0) {
            channels = epgManager.getChannels();

            events.clear();
            events.addAll(epgManager.cachedEvents);
            epgManager.clearCachedEvents();

            for (int i = 0; i < pageViews.size(); ++i) {
                final View v = pagerAdapter.getCachedPage(i);
                if (v != null) {
                    ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) v).setData(events, channels);
                    if (pullRefreshing) {
                        ((com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) v).stopRefreshing();
                    }
                }
            }
        }
    }

    private void cancelSearchInput() {
        // Shows an add-device guide when there is no IR device, or an add-STB guide when there is
        // no STB id. The remote is opened afterwards in either case.
        if (!DeviceRegistry.DeviceManager.getInstance().hasIrDevice()) {
            PlaybackLauncher.showAddDeviceGuide(this);
        } else {
            if (TextUtils.isEmpty(DeviceRegistry.DeviceManager.getInstance().stbDeviceId)) {
                PlaybackLauncher.showAddStbGuide(this);
            }
        }

        ComponentName callingActivity = this.getCallingActivity();
        // When started for result by CombinedTvStbActivity, the remote opens with this activity,
        // request code 9999 and true. Otherwise it opens with null, -1 and false.
        if (callingActivity != null &&
                callingActivity.getClassName().equalsIgnoreCase(CombinedTvStbActivity.class.getCanonicalName())) {
            DeviceRegistry.DeviceManager.getInstance().openStbRemote(this, 9999, true);
        } else {
            DeviceRegistry.DeviceManager.getInstance().openStbRemote(null, -1, false);
        }

        EventTracker.track(new ActionEvent("Channel List Page goto STB"));
    }

    @Override
    public final void refreshSearchTab() {
        // Refreshes only the favorite tab's page, and only if it has already been created.
        final com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView channelPageV2 =
                (com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelPageView) pagerAdapter.getCachedPage(TAB_FAVORITE);

        if (channelPageV2 != null) {
            channelPageV2.refresh();
        }
    }
}
