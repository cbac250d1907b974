/*
 * Lists a LocalFolderList as single-line text rows. Each row carries its MediaItem as the view
 * tag, so the one shared click listener can read which video was tapped from the clicked view.
 * showPath chooses whether a row shows the path or the title.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.media.MediaItem;
import com.xiaomi.media.list.LocalFolderList;

/**
 * The videos of one folder (its display count of them), one row each, tagged with its MediaItem.
 * In the "my video" folder a row shows the whole path.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    private final LocalFolderList list;
    private final View.OnClickListener listener;
    private final boolean showPath;

    public FolderAdapter(Context context, LocalFolderList list, View.OnClickListener listener, boolean showPath) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.showPath = showPath;
    }

    @Override
    public int getCount() {
        // The row count is the list's display count, which need not be every item it holds, so
        // getView only asks list.get for positions below that count.
        return list.getDisplayCount();
    }

    @Override
    public MediaItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its text, tag and listener are all set again
        // below, so nothing from the row's previous position remains.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        MediaItem item = getItem(position);
        row.setText(showPath ? item.getPath() : item.getTitle());
        row.setTag(item);
        row.setOnClickListener(listener);
        return row;
    }
}
