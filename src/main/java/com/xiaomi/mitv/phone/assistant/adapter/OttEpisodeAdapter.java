/*
 * Feeds an expandable list from public fields the caller sets. groupTitles gives each group's key
 * into episodeGroups, and groupCount limits how many groups are shown.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;

import com.xiaomi.mitv.phone.assistant.request.model.VideoEpisodeInfo;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A video's episodes in the groups of its online source (episodeGroups, titled groupTitles in the
 * same order); the current one is marked.
 */
public class OttEpisodeAdapter extends EpisodeAdapter {
    public LinkedHashMap<String, List<VideoEpisodeInfo.Episode>> episodeGroups;
    public String[] groupTitles;
    public int groupCount;

    public OttEpisodeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public int getChildrenCount(int group) {
        // A group at or past groupCount has no children; within range, the count is the size of
        // the episode list stored under that group's title.
        return group < groupCount ? episodeGroups.get(groupTitles[group]).size() : 0;
    }

    @Override
    public Object getGroup(int group) {
        return groupTitles[group];
    }

    @Override
    public Object getChild(int group, int child) {
        // A child is returned as the episode's getCi value, not as the Episode itself.
        return episodeGroups.get(groupTitles[group]).get(child).getCi();
    }
}
