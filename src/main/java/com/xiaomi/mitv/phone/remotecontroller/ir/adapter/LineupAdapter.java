/*
 * Adapter for one place's carriers, showing each name in a one-line row and giving each row's
 * index letter for section lookups; the shared click listener reads a row's position from its tag.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKLineups;

import java.util.ArrayList;
import java.util.List;

/** The carriers of a place; each row carries its position as tag and goes to the click listener. */
public class LineupAdapter extends BaseAdapter {
    private final Context context;
    private final View.OnClickListener listener;
    private List<DKLineups.DKLineup> lineups = new ArrayList<DKLineups.DKLineup>();

    public LineupAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setLineups(List<DKLineups.DKLineup> list) {
        // A null list becomes empty; any other list is kept by reference, so later changes to it
        // need another setLineups call to refresh the view.
        lineups = list == null ? new ArrayList<DKLineups.DKLineup>() : list;
        notifyDataSetChanged();
    }

    /** The index letter of a row, null outside the list. */
    public String getSectionName(int position) {
        // Returns the carrier's own letter, so the list should arrive sorted for sections to
        // group.
        return position >= 0 && position < lineups.size() ? lineups.get(position).getLetter() : null;
    }

    @Override
    public int getCount() {
        return lineups.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < lineups.size() ? lineups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast without a check, which holds because every row is made here as a
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        row.setText(lineups.get(position).getDisplayName());
        // The position is rewritten on each bind, since a recycled row can move to another
        // position.
        row.setTag(position);
        row.setOnClickListener(listener);
        return row;
    }
}
