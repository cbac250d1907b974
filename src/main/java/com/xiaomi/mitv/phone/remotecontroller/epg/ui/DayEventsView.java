/*
 * Shows one day's events in a pull-down refresh list with a loading view on top. setEvents
 * rebuilds the adapter, dropping ended events when filter is set. It also fills an event's missing
 * channel number from the argument, which changes the Event object itself.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;

import valdezo.valdezo.R;

/**
 * One day page of a channel's week: the day's events, each with its booking button. With the
 * filter on (today) the events already ended are left out.
 */
public class DayEventsView extends FrameLayout {
    public final PullDownRefreshListView listView;
    private final IconTextLoadingView loadingView;
    private final ArrayAdapter<Event> adapter;
    /**
     * False until setFilter is called. It is read only inside setEvents, so it must be set before
     * the events are passed in.
     */
    private boolean filter;

    public DayEventsView(final Activity activity, IconTextLoadingView.OnLoadingClickListener loadingListener) {
        super(activity);
        listView = new PullDownRefreshListView(activity);
        addView(listView);
        loadingView = new IconTextLoadingView(activity);
        loadingView.setCallBack(loadingListener);
        loadingView.showLoading();
        addView(loadingView);
        adapter = new ArrayAdapter<Event>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EPGBookEventItem item = (EPGBookEventItem) (convertView != null ? convertView
                        : View.inflate(activity, R.layout.epg_book_event_item, null));
                // The callback is set on every bind because rows are reused. After a booking
                // change it redraws every row from its event.
                item.setBookBtnClickCallback(() -> notifyDataSetChanged());
                item.setData(activity, getItem(position));
                return item;
            }
        };
        listView.setAdapter(adapter);
    }

    public void setRefreshListener(PullDownRefreshListView.OnRefreshListener listener) {
        listView.setRefreshListener(listener);
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    /** Shows the day's events on the channel of the number; null shows the retry state. */
    public void setEvents(EventList.OneDayEvents day, String channelNumber) {
        // Cleared before the null check, so the retry state never shows the previous day's rows.
        adapter.clear();
        if (day == null) {
            loadingView.showRetry();
            return;
        }
        loadingView.hideLoading();
        // Wall time in seconds, compared with e.end. Example: with now at 1000, an event ending at
        // 1000 is dropped and one ending at 1001 is kept.
        long now = System.currentTimeMillis() / 1000;
        for (Event e : day.events) {
            if (!filter || e.end > now) {
                // Writes into the shared Event, so anyone else holding it sees the number too.
                if (TextUtils.isEmpty(e.number)) {
                    e.number = channelNumber;
                }
                adapter.add(e);
            }
        }
    }
}
