/*
 * Lists a LocalMediaList as single-line text rows, one per MediaEntry, each showing the entry's
 * title. The entry goes into the row's tag so the single listener given to the constructor can
 * tell from the clicked view which entry was chosen.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.media.list.LocalMediaList;
import com.xiaomi.media.list.MediaEntry;

/**
 * The folders holding the phone's videos, one row each, tagged with its MediaEntry.
 */
public class MediaAdapter extends BaseAdapter {
    private final Context context;
    private final LocalMediaList list;
    private final View.OnClickListener listener;

    public MediaAdapter(Context context, LocalMediaList list, View.OnClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Every entry gets a row, and the size is read on each call, so a changed list shows after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public MediaEntry getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        row.setText(getItem(position).title);
        row.setTag(getItem(position));
        row.setOnClickListener(listener);
        return row;
    }
}
