/*
 * Lists one tab's channels from the events and channels handed to setData. show rebuilds the
 * adapter from a list, keeping only events whose channel belongs to the tab: the favourite tab is
 * checked against the favourite channel numbers, which are reloaded on every show, and other tabs
 * against the channel's categories. The full list stays in events, so clearing a search filter or
 * calling refresh shows it again. A row tap reads the screen's intent at that moment to choose
 * between opening the programme and sending the channel number.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.TabPageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valdezo.valdezo.R;

/**
 * One tab of the channel screen: the channels of the tab (all, sport, movie, HD, favourite), each
 * with the programme airing now and its change-channel button. A tap opens that programme, or sends
 * the channel to the box when the screen was opened to send IR or nothing airs.
 */
public class ChannelPageView extends FrameLayout implements TabPageView {
    /**
     * Indexed by tab, so tab must be a valid index here. A null entry lets every channel in; the
     * favourite tab never reads its entry because show tests it first.
     */
    private static final String[] TAB_CATEGORY = {null, "sport", "movie", "hd", null};

    private final int tab;
    private final FlexibleListView listView;
    private final IconTextLoadingView loadingView;
    private final ArrayAdapter<Event> adapter;
    /**
     * Maps a channel number to its channel so show can read the categories of an event's channel.
     * setData rebuilds it.
     */
    private final Map<String, Channel> channelsByNumber = new HashMap<String, Channel>();
    /**
     * The unfiltered list from the last setData. clearFilter, the search callbacks and refresh all
     * redraw from it.
     */
    private List<Event> events = new ArrayList<Event>();

    public ChannelPageView(final Activity activity, IconTextLoadingView.LoadingClickListener loadingListener,
            int tab) {
        super(activity);
        this.tab = tab;
        listView = new FlexibleListView(activity);
        addView(listView);
        loadingView = new IconTextLoadingView(activity);
        loadingView.setCallBack(loadingListener);
        addView(loadingView);
        // The loading view stays on top until setData receives at least one channel.
        loadingView.showLoading();
        adapter = new ArrayAdapter<Event>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when there is one. The cast relies on the inflated
                // layout's root being an EPGEventItem.
                EPGEventItem row = (EPGEventItem) (convertView != null ? convertView
                        : View.inflate(activity, R.layout.epg_channel_list_item_view_v51, null));
                row.setData(getItem(position));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Event e = adapter.getItem(position);
            // The extra is read on every tap, so the choice follows whatever intent the activity
            // holds at that time.
            boolean sendIr = activity.getIntent().getBooleanExtra(
                    EPGChannelActivity_v53.EXTRA_CLICK_TO_SEND_IR, false);
            // A null program means nothing is airing. In that case, as when sending IR was asked
            // for, the channel number is sent instead of opening a detail screen.
            if (!sendIr && e.program != null) {
                EPGDetailActivityV53.start(activity, e);
            } else {
                EPGChannelActivity_v53.sendChannelIrByNumber(e.number);
            }
        });
    }

    public void setRefreshListener(PullDownRefreshListView.OnRefreshListener listener) {
        listView.setRefreshListener(listener);
    }

    /** events holds one event per channel, in the channels' order. */
    public void setData(List<Event> events, List<Channel> channels) {
        this.events = events;
        channelsByNumber.clear();
        for (Channel ch : channels) {
            channelsByNumber.put(ch.number, ch);
        }
        // With an empty channel list the loading view is left as it is, so the list stays covered.
        if (!channels.isEmpty()) {
            loadingView.setVisibility(GONE);
        }
        show(events);
    }

    public void setFilteredList(List<Event> filtered) {
        show(filtered);
    }

    public void clearFilter() {
        show(events);
    }

    @Override
    public void onSearchCancel() {
        clearFilter();
    }

    @Override
    public void onSearchExit() {
        clearFilter();
    }

    /** Shows the list again, e.g. after the favourite channels changed. */
    @Override
    public void refresh() {
        show(events);
    }

    public void stopRefreshing() {
        listView.completeRefresh();
    }

    /**
     * Example: on the sport tab an event on a channel whose category array is {"sport","news"} is
     * added. An event whose number is missing from channelsByNumber is added only on a tab with a
     * null category.
     */
    private void show(List<Event> list) {
        List<String> favNumbers = new ArrayList<String>();
        if (tab == EPGChannelActivity_v53.TAB_FAVORITE) {
            EpgDataManager manager = EpgDataManager.getInstance();
            // Loading again on every call lets refresh pick up favourites changed elsewhere. A
            // null favChannels leaves favNumbers empty, so the favourite tab shows nothing.
            manager.loadFavChannels();
            if (manager.favChannels != null) {
                for (EPGFavChannelManager.FavChannel fav : manager.favChannels) {
                    favNumbers.add(fav.number);
                }
            }
        }
        // Cleared before refilling, so rows from an earlier filter never remain.
        adapter.clear();
        for (Event e : list) {
            Channel ch = channelsByNumber.get(e.number);
            boolean inTab = tab == EPGChannelActivity_v53.TAB_FAVORITE ? favNumbers.contains(e.number)
                    : TAB_CATEGORY[tab] == null || (ch != null && ch.category != null
                    && Arrays.asList(ch.category).contains(TAB_CATEGORY[tab]));
            if (inTab) {
                adapter.add(e);
            }
        }
    }
}
