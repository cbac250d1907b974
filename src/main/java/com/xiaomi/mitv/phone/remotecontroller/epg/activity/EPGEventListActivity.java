/*
 * Lists either the events of one category or the hot programmes, chosen by the intent's "mode" and
 * "category" extras. eventAdapter and load are shared with EPGSearchActivity: the adapter shows
 * events as guide rows, and load fills it from a guide server path. onCreate builds the list,
 * picks the path and title, and starts one request.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGEventItem;

import java.lang.reflect.Type;
import java.util.List;

import valdezo.valdezo.R;

/**
 * The events of a category (extra mode "category", extra category) or the hot programmes (mode
 * "top"); a tap opens the programme.
 */
public class EPGEventListActivity extends BaseActivity {
    /**
     * The list Type is built once and reused by every load.
     */
    static final Type EVENTS = new TypeToken<List<Event>>() {}.getType();
    ArrayAdapter<Event> adapter;

    /** A list of events shown as guide rows. */
    static ArrayAdapter<Event> eventAdapter(final Activity activity) {
        // Resource 0 is passed because getView inflates its own row.
        return new ArrayAdapter<Event>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout's root must be an EPGEventItem, or the cast throws.
                EPGEventItem item = (EPGEventItem) (convertView != null ? convertView
                        : View.inflate(activity, R.layout.epg_channel_list_item_view_v51, null));
                item.setData(getItem(position));
                return item;
            }
        };
    }

    /** Shows the events the guide server answers for the path (none on failure). */
    static void load(final ArrayAdapter<Event> adapter, String path) {
        // The rows are cleared before data is checked, so a failed request shows an empty list
        // rather than stale rows.
        EpgDataManager.getInstance().request(path, EVENTS, false, data -> {
            adapter.clear();
            if (data != null) {
                adapter.addAll((List<Event>) data);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        adapter = eventAdapter(this);
        list.setAdapter(adapter);
        Config.Category category = (Config.Category) getIntent().getSerializableExtra("category");
        // Mode "category" without a category extra falls back to the hot list.
        if ("category".equals(getIntent().getStringExtra("mode")) && category != null) {
            setTitle(category.name);
            // The category id is encoded so it cannot break the query string.
            load(adapter, "/epg/events/category?id=" + Uri.encode(category._id));
        } else {
            setTitle(R.string.epg_hot_programs);
            load(adapter, "/epg/events/top");
        }
    }
}
