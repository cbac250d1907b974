/*
 * Shows VideoInfo items as poster-and-title rows from R.layout.video_list_item. Each bound row
 * carries its VideoInfo as the tag, and the adapter itself is the click listener. A tap becomes an
 * intent to VideoDetailActivity carrying the video's id, title and poster. setData swaps the whole
 * list and redraws.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * Rows of videos (poster and title); a tap opens the video's detail.
 */
public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * Not final, because setData replaces the list wholesale; the constructor stores the caller's
     * list reference, so later changes to that list show here.
     */
    private List<VideoInfo> videos;
    private final boolean newTask;

    public VideoListAdapter(Context context, ArrayList<VideoInfo> videos) {
        this(context, videos, false);
    }

    /** newTask: the context is no activity, so the detail starts in a new task. */
    public VideoListAdapter(Context context, ArrayList<VideoInfo> videos, boolean newTask) {
        this.context = context;
        this.videos = videos;
        this.newTask = newTask;
    }

    public void setData(List<VideoInfo> data) {
        videos = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
            // The listener is set only once per inflated view and stays with it when the view is
            // recycled; the tag set below tells onClick which video the row shows now.
            view.setOnClickListener(this);
        }
        VideoInfo video = getItem(position);
        view.setTag(video);
        ((TextView) view.findViewById(R.id.video_title)).setText(video.getTitle());
        // The poster is requested for this position on every bind, whether or not the row was
        // recycled.
        ImageLoader.with(context).load(video.getPoster()).into((ImageView) view.findViewById(R.id.video_poster));
        return view;
    }

    @Override
    public void onClick(View view) {
        VideoInfo video = (VideoInfo) view.getTag();
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // The detail screen gets the video only through these three extras, keyed mediaID, name
        // and poster.
        intent.putExtra("mediaID", video.getId());
        intent.putExtra("name", video.getTitle());
        intent.putExtra("poster", video.getPoster());
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
