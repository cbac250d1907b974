/*
 * Exposes episode numbers as the children of a single group, titled from a string resource.
 * Callers fill episodeCis, set episodeCount, currentCi and clickListener, then notify. Child views
 * are plain padded TextViews made by text().
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import valdezo.valdezo.R;

/**
 * A video's episodes in one group, by number (episodeCis); the current one is marked. Each
 * episode view carries its number as tag and id, and a tap goes to clickListener.
 */
public class EpisodeAdapter extends BaseExpandableListAdapter {
    public long currentCi;
    public View.OnClickListener clickListener;
    public ArrayList<Integer> episodeCis = new ArrayList<Integer>();
    /**
     * getChildrenCount uses this value on its own, so it must not exceed episodeCis.size(), or
     * getChild fails for the extra positions.
     */
    public int episodeCount;
    protected final Context context;

    public EpisodeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int group) {
        return episodeCount;
    }

    @Override
    public Object getGroup(int group) {
        return context.getString(R.string.episodes_list);
    }

    @Override
    public Object getChild(int group, int child) {
        return episodeCis.get(child);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : text();
        view.setText(String.valueOf(getGroup(group)));
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
        // The episode number, not the position, is shown and stored: episodeCis [3, 5] with
        // currentCi 5 make the second row show 5 in blue and activated, with tag and id 5.
        int ci = (Integer) getChild(group, child);
        TextView view = convertView != null ? (TextView) convertView : text();
        view.setText(context.getString(R.string.video_episode, ci));
        // Tag and id both carry the number, so the shared clickListener can tell which episode was
        // tapped.
        view.setTag(ci);
        view.setId(ci);
        view.setTextColor(ci == currentCi ? Color.BLUE : Color.DKGRAY);
        // The activated state is reset on every bind, so a recycled row loses the mark when it no
        // longer holds the current episode.
        view.setActivated(ci == currentCi);
        view.setOnClickListener(clickListener);
        return view;
    }

    private TextView text() {
        TextView view = new TextView(context);
        view.setPadding(32, 16, 32, 16);
        return view;
    }
}
