/*
 * Filters a public topic list by a public prefix and shows the matches as #topic# rows. Callers
 * set topics and prefix, then call refresh, which hands the matches to BaseListAdapter.setData. A
 * tapped row passes its plain topic, without the # marks, to the TopicSelectListener.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot topics whose name contains prefix; a tapped row goes to the listener.
 */
public class TopicListAdapter extends BaseListAdapter<String> {
    public interface TopicSelectListener {
        void onTopicSelected(String topic);
    }

    public List<String> topics = new ArrayList<String>();
    public String prefix = "";
    private final TopicSelectListener listener;

    public TopicListAdapter(Context context, TopicSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void refresh() {
        List<String> shown = new ArrayList<String>();
        for (String topic : topics) {
            // The match ignores case and may fall anywhere in the name, not only at its start; for
            // example, prefix "Cat" keeps "mycats".
            if (topic.toLowerCase().contains(prefix.toLowerCase())) {
                shown.add(topic);
            }
        }
        setData(shown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(getContext(), android.R.layout.simple_list_item_1, null));
        final String topic = getItem(position);
        row.setText("#" + topic + "#");
        // Each bind sets a new listener tied to this position's topic, so a recycled row never
        // reports the topic it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTopicSelected(topic);
            }
        });
        return row;
    }
}
