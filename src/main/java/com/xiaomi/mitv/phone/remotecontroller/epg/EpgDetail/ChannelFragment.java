/*
 * Lists when and where the detail activity's programme airs, one row per event. Each row shows the
 * weekday, month-day and 24-hour start time, followed by the channel number and name. createView
 * builds the adapter, and refresh rebuilds the rows each time the page resumes.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.mitv.epg.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail's channel page: when and on which channel the programme airs.
 */
public class ChannelFragment extends EpgDetailFragment {
    private ArrayAdapter<String> adapter;

    @Override
    protected View createView() {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void refresh() {
        // refresh can run before the view exists or before the activity has loaded its programme,
        // so it does nothing then.
        if (adapter == null || detail() == null || detail().program == null) {
            return;
        }
        List<String> rows = new ArrayList<String>();
        if (detail().program.events != null) {
            for (Event e : detail().program.events) {
                // start is in seconds. Multiplying by 1000L turns it into milliseconds as a long,
                // so the product cannot overflow an int.
                rows.add(DateFormat.format("EEE MM-dd HH:mm", e.start * 1000L) + "  "
                        + e.number + " " + e.channel);
            }
        }
        // The rows are replaced, not appended to. A programme with no events shows an empty list.
        adapter.clear();
        adapter.addAll(rows);
    }
}
