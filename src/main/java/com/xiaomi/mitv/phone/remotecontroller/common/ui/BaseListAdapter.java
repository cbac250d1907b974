/*
 * Keeps the list of items an adapter shows and answers the adapter's count, item and id queries
 * from that list, leaving row views to subclasses. setData swaps the list and tells any attached
 * view to redraw.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of T; subclasses make the rows. */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Never null: it starts empty and setData replaces a null argument with a new empty list, so
     * getCount needs no null check.
     */
    private List<T> data = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside 0..getCount()-1 makes the list's get throw IndexOutOfBoundsException.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An id names a position, not an item, so after setData the same id can point at another
        // item.
        return position;
    }
}
