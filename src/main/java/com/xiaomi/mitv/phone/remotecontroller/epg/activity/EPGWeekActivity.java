/*
 * Displays one channel's programme schedule as a seven-page swipeable pager, one page per day,
 * under a tab strip of weekday names. start() packs the channel into intent extras. onCreate
 * builds the views, then loadEvents rebuilds the channel from those extras and requests its events
 * asynchronously from the EPG data manager. The callback lands in onDataUpdated, which stores the
 * days in dayEvents, pushes them into the day pages the adapter has already built, and renames the
 * tabs from each day's date. Pull-to-refresh reruns the load with a different cache policy, and
 * tab clicks and swipes keep the pager, indicator and tab selection in step.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.stats.AnalyticsEvents;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.DayEventsView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;
import com.xiaomi.mitv.socialtv.common.ui.BasePagerAdapter;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import valdezo.valdezo.R;

public class EPGWeekActivity extends BaseActivity {
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_CHANNEL_CODE = "channel_code";
    public static final String EXTRA_CHANNEL_NAME = "channel_name";
    public static final String EXTRA_CHANNEL_POSTER = "channel_poster";
    public static final String EXTRA_CHANNEL_NUMBER = "channel_number";
    private ViewPagerEx viewPager;
    private PagerTitleV2 pagerTitle;
    private View goToStbButton;
    /**
     * Holds one entry per day, in the order the data manager returned them; page i and tab i both
     * read entry i.
     */
    ArrayList<EventList.OneDayEvents> dayEvents = new ArrayList<EventList.OneDayEvents>();
    /**
     * Set by a pull-to-refresh and cleared at the end of every onDataUpdated, so only a
     * refresh-triggered result ends the day views' refresh animation.
     */
    boolean refreshing = false;
    private EpgManager.OnDataUpdated dataListener;
    private EpgDataManager epgController;
    private Channel channel;
    private int unusedCounter;
    private final String className = EPGWeekActivity.class.getCanonicalName();
    CharSequence[] weekdayNames;
    WeekPagerAdapter pagerAdapter;
    ArrayList<View> tabViews;
    private int currentPage;
    String channelNumber;
    private PullDownRefreshListView.OnRefreshListener refreshListener;
    /**
     * Handed to every day page; tapping the failure state retries a normal, non-refresh load.
     */
    private IconTextLoadingView.OnLoadingClickListener loadingListener = new IconTextLoadingView.OnLoadingClickListener() {
        @Override
        public final void onLoadingClick() {
        }

        @Override
        public final void onLoadFailClick() {
            EPGWeekActivity.this.loadEvents(false);
        }
    };

    // Calendar.DAY_OF_WEEK is 1-based, so the names array is indexed from today onward
    private String getWeekdayNameAt(int offset) {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        // Shifts today's Calendar day value by offset and wraps it to an index from 0 to 6. For
        // example, on a Tuesday DAY_OF_WEEK is 3, so offset 0 gives index 2 and offset 5 gives
        // (5+3-1)%7 = 0, the same index getWeekdayName uses for a Calendar day value of 1.
        today = (((offset + today) - 1) % 7);
        return (String) weekdayNames[today];
    }

    private String getWeekdayName(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return (String) weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Launches the remote screen when no device is connected, or the STB picker when connected but
     * without a current host. In every case it then calls connect(null, -1, false) and records an
     * analytics event.
     */
    private void connectToStb() {
        if (!DeviceRegistry.DeviceManager.getInstance().isConnected()) {
            PlaybackLauncher.launchRemote(this);
        } else if (TextUtils.isEmpty(DeviceRegistry.DeviceManager.getInstance().currentHost)) {
            PlaybackLauncher.launchStbSelect(this);
        }
        DeviceRegistry.DeviceManager.getInstance().connect(null, -1, false);
        EventTracker.track(new AnalyticsEvents.DeleteCommentConfirmation("Comment Page goto STB"));
    }

    private void selectPage(int page, boolean smoothScroll) {
        // Out-of-range pages are ignored; a page must be valid for both the tab list and the
        // adapter, which both hold seven entries here.
        if (page >= 0 && page < this.tabViews.size() && page < this.pagerAdapter.getCount()) {
            this.currentPage = page;
            this.pagerTitle.setCurrentTab(page);
            this.viewPager.setCurrentItem(page, smoothScroll);
            // Exactly one tab, the chosen page's, ends up in the selected state.
            int i = 0;
            while (i < this.tabViews.size()) {
                ((MyTextView) this.tabViews.get(i)).setSelected(i == page);
                i++;
            }
        }
    }

    /**
     * loadEvents proceeds only when the id, code, name and poster extras are all present. The
     * number extra is used only when no number can be derived from the name.
     */
    public static void start(Context context, Channel channel) {
        Intent intent = new Intent(context, EPGWeekActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("channel_id", channel._id);
        intent.putExtra("channel_code", channel.code);
        intent.putExtra("channel_name", channel.name);
        intent.putExtra("channel_poster", channel.poster);
        intent.putExtra("channel_number", channel.number);
        context.startActivity(intent);
    }

    private void onDataUpdated(Object result) {
        int i;
        View view;
        // result is the list delivered by the data manager's callback, cast to day events; null
        // blanks every page already built.
        if (result != null) {
            LogUtil.debug();
            this.dayEvents.clear();
            this.dayEvents.addAll((List) result);
            // Reads dayEvents.get(i) for every tab index, so the result must hold at least as many
            // days as there are tabs.
            for (i = 0; i < this.tabViews.size(); i++) {
                // Only pages the adapter has already built are updated here; pages built later
                // take their day from dayEvents in instantiateItem.
                view = this.pagerAdapter.getCachedView(i);
                if (view != null) {
                    ((DayEventsView) view).setEvents(this.dayEvents.get(i), this.channelNumber);
                    if (this.refreshing) {
                        ((DayEventsView) view).listView.onRefreshComplete();
                    }
                }
                // Retitles each tab from the actual date of its day in the data, replacing the
                // today-based names set in initViews.
                Date date = this.dayEvents.get(i).date;
                MyTextView tv = (MyTextView) this.tabViews.get(i);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                tv.setText((String) this.weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            }
        } else {
            LogUtil.debug();
            for (i = 0; i < this.tabViews.size(); i++) {
                view = this.pagerAdapter.getCachedView(i);
                if (view != null) {
                    ((DayEventsView) view).setEvents(null, null);
                }
            }
        }
        this.refreshing = false;
    }

    private void loadEvents(boolean refresh) {
        // Controller and listener are created once and reused, so repeated loads hand the same
        // callback object to the data manager.
        if (this.epgController == null) {
            this.epgController = (EpgDataManager) AppConfig.getEpgDataManager();
        }
        if (this.dataListener == null) {
            this.dataListener = result -> onDataUpdated(result);
        }
        Intent intent = getIntent();
        // Without all four channel extras, nothing is requested and the title stays unchanged.
        if (intent != null && intent.hasExtra(EXTRA_CHANNEL_ID) && intent.hasExtra(EXTRA_CHANNEL_CODE) && intent.hasExtra(EXTRA_CHANNEL_NAME) && intent.hasExtra(EXTRA_CHANNEL_POSTER)) {
            this.channel = new Channel();
            this.channel._id = intent.getStringExtra(EXTRA_CHANNEL_ID);
            this.channel.code = intent.getStringExtra(EXTRA_CHANNEL_CODE);
            this.channel.name = intent.getStringExtra(EXTRA_CHANNEL_NAME);
            this.channel.poster = intent.getStringExtra(EXTRA_CHANNEL_POSTER);
            // A number derived from the channel name wins over the number passed in the intent.
            this.channelNumber = EpgDataManager.getChannelNumber(this.channel.name);
            if (TextUtils.isEmpty(this.channelNumber)) {
                this.channelNumber = intent.getStringExtra(EXTRA_CHANNEL_NUMBER);
            }
            this.channel.number = this.channelNumber;
            // The title is the number and a space, then the name: number "5" and name "News" give
            // "5 News"; without a number it is the name alone.
            StringBuilder title = new StringBuilder();
            if (!TextUtils.isEmpty(this.channelNumber)) {
                title.append(this.channelNumber).append(" ");
            }
            title.append(this.channel.name);
            setTitle(title.toString());
            // Before the request, replaces the policy for the channel-events path with one that
            // keeps the current interval and uses 32 as the first argument for a refresh, or 1 for
            // a normal load.
            EpgManager.CachePolicy apiCachePolicy = this.epgController.getApiCachePolicy("/epg/channel/events");
            if (refresh) {
                this.epgController.setApiCachePolicy("/epg/channel/events", new EpgManager.CachePolicy(32, apiCachePolicy.interval));
            } else {
                this.epgController.setApiCachePolicy("/epg/channel/events", new EpgManager.CachePolicy(1, apiCachePolicy.interval));
            }
            this.epgController.getEventsByChannelAsync(this.channel, this.dataListener);
        }
    }

    private void reloadEvents() {
        // Set before the load so that onDataUpdated ends the pull-to-refresh animation when the
        // result arrives.
        this.refreshing = true;
        loadEvents(true);
    }

    private void scrollToPage(int page) {
        selectPage(page, true);
    }

    private static String getClassName(EPGWeekActivity activity) {
        return activity.className;
    }

    private void initViews() {
        setContentView(R.layout.activity_epg_week);
        this.viewPager = (ViewPagerEx) findViewById(R.id.week_pageviewer);
        // 2 is View.OVER_SCROLL_NEVER, so no over-scroll effect is drawn at either end of the
        // week.
        this.viewPager.setOverScrollMode(2);
        this.viewPager.setVerticalScrollBarEnabled(false);
        this.viewPager.setHorizontalScrollBarEnabled(false);
        // An interceptor that never intercepts leaves all touches to the pager.
        this.viewPager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public final boolean shouldIntercept() {
                return false;
            }

            @Override
            public final void onRelease() {
            }
        });
        this.pagerTitle = (PagerTitleV2) findViewById(R.id.week_title);
        this.pagerTitle.setTabInterval(R.dimen.epg_week_tab_view_interval);
        this.pagerTitle.setIndicatorInvisible(false);
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_width);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_height);
        this.pagerTitle.setIndicatorSize(indicatorWidth, indicatorHeight);
        this.pagerTitle.bringToFront();
        // Loaded before the tabs are built because getWeekdayNameAt reads this array.
        this.weekdayNames = getResources().getTextArray(R.array.epg_week_tab);
        this.tabViews = new ArrayList();
        int margin = 0;
        // If the margin resource cannot be read, the tabs fall back to no top padding.
        try {
            margin = getResources().getDimensionPixelSize(R.dimen.margin_40);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds seven tabs titled from today onward, matching the seven pages WeekPagerAdapter
        // reports.
        for (int i = 0; i < 7; i++) {
            MyTextView tv = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
            tv.setPadding(0, margin, 0, 0);
            tv.setText(getWeekdayNameAt(i));
            this.tabViews.add(tv);
        }
        this.pagerTitle.setTabs(this.tabViews);
        this.pagerTitle.setOnPagerTitleListener(new WeekTitleListener(this));
        // Swipes move the tab indicator with the scroll offset and, once a page settles, mark its
        // tab as the only selected one.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int arg0, int arg1) {
                EPGWeekActivity.this.pagerTitle.moveIndicator(arg0, arg1);
            }

            @Override
            public final void onPageSelected(int arg0) {
                EPGWeekActivity.this.pagerTitle.setCurrentTab(arg0);
                for (int i = 0; i < EPGWeekActivity.this.tabViews.size(); i++) {
                    ((MyTextView) EPGWeekActivity.this.tabViews.get(i)).setSelected(i == arg0);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int arg0) {
                EPGWeekActivity.this.pagerTitle.setScrollState(arg0);
            }
        });
        this.pagerAdapter = new WeekPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The adapter reads this listener when it builds a page, so it has to exist before the
        // pager instantiates any page.
        this.refreshListener = new WeekRefreshListener(this);
        this.goToStbButton = findViewById(R.id.go_to_stb_btn);
        // The go-to-STB button is shown and wired to connectToStb only when the app config allows
        // it.
        if (AppConfig.isStbButtonVisible()) {
            this.goToStbButton.setVisibility(View.VISIBLE);
            this.goToStbButton.setOnClickListener(view -> connectToStb());
        } else {
            this.goToStbButton.setVisibility(View.GONE);
        }
        // The load is asynchronous, so pages are built without events until onDataUpdated delivers
        // days; the pager starts on page 0, today's, without animation.
        loadEvents(false);
        selectPage(0, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Static nested listener holding the activity explicitly; a tab click scrolls the pager to
     * that tab with animation.
     */
    private static final class WeekTitleListener implements PagerTitleV2.OnTitleClickListener {
        private final EPGWeekActivity activity;

        WeekTitleListener(EPGWeekActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTitleClick(int index) {
            activity.scrollToPage(index);
        }
    }

    /**
     * Static nested listener that turns a pull-down on any day page into reloadEvents on the
     * activity.
     */
    private static final class WeekRefreshListener implements PullDownRefreshListView.OnRefreshListener {
        private final EPGWeekActivity activity;

        WeekRefreshListener(EPGWeekActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.reloadEvents();
        }
    }

    /**
     * Builds each day page at most once and keeps it in cachedViews, keyed by position, for as
     * long as the adapter lives. destroyItem only detaches the view from the container, so a page
     * scrolled back into range reuses the same view and its data. onDataUpdated reaches built
     * pages through getCachedView.
     */
    private final class WeekPagerAdapter extends BasePagerAdapter {
        private Activity activity;
        private ConcurrentHashMap<Integer, View> cachedViews = new ConcurrentHashMap();

        public WeekPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        private View createDayView(int position) {
            LogUtil.debug();
            DayEventsView view = new DayEventsView(this.activity, EPGWeekActivity.this.loadingListener);
            view.setRefreshListener(EPGWeekActivity.this.refreshListener);
            if (position == 0) {
                view.setFilter(true);
            }
            if (position < EPGWeekActivity.this.dayEvents.size()) {
                view.setEvents(EPGWeekActivity.this.dayEvents.get(position), EPGWeekActivity.this.channelNumber);
            }
            return view;
        }

        public final View getCachedView(int position) {
            return this.cachedViews.get(Integer.valueOf(position));
        }

        @Override
        public final int getCount() {
            return 7;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            LogUtil.debug();
            View view = this.cachedViews.get(Integer.valueOf(position));
            if (view == null) {
                LogUtil.debug();
                DayEventsView dayView = new DayEventsView(this.activity, EPGWeekActivity.this.loadingListener);
                dayView.setRefreshListener(EPGWeekActivity.this.refreshListener);
                // Only the first page, today's, gets its filter flag turned on.
                if (position == 0) {
                    dayView.setFilter(true);
                }
                // If the data has not arrived yet, the page is created without events and receives
                // them later from onDataUpdated.
                if (position < EPGWeekActivity.this.dayEvents.size()) {
                    dayView.setEvents(EPGWeekActivity.this.dayEvents.get(position), EPGWeekActivity.this.channelNumber);
                }
                this.cachedViews.put(Integer.valueOf(position), dayView);
                view = dayView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, Object object) {
            LogUtil.debug();
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A page object matches only the exact view instance that instantiateItem returned for
            // it.
            return object instanceof View ? view == object : false;
        }

        @Override
        public final int getItemPosition() {
            return -2;
        }
    }
}
