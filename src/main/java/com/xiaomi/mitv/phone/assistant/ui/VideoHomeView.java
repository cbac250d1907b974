/*
 * Builds a list with a header and an adapter that starts empty; refresh asks for the channels and,
 * on success, keeps them and shows all their videos flattened into one list. resume loads only
 * while nothing has loaded, so a failed request leaves channels null and the next resume tries
 * again. The header opens the category screen with the kept channels.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryActivity;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.VideoChannelInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;

import valdezo.valdezo.R;

/**
 * The assistant home's video page: the videos of every category, under a header that opens the
 * list of all categories. It loads when first shown (resume) and again on refresh.
 */
public class VideoHomeView extends FrameLayout {
    private final VideoListAdapter adapter;
    /**
     * Null until the first successful answer; the header click and resume both test it, so before
     * then a header tap does nothing.
     */
    private ArrayList<VideoChannelInfo> channels;

    public VideoHomeView(Context context) {
        super(context);
        ListViewEx list = new ListViewEx(context);
        TextView header = (TextView) inflate(context, R.layout.video_filter_btn_item, null);
        header.setId(R.id.video_all_category);
        header.setText(R.string.video_all_category);
        header.setOnClickListener(v -> {
            if (channels != null) {
                // An ArrayList of Serializable channels, so putExtra takes it as a Serializable.
                getContext().startActivity(new Intent(getContext(), VideoCategoryActivity.class)
                        .putExtra(VideoCategoryActivity.EXTRA_DATA, channels));
            }
        });
        // The header goes in before setAdapter, the order older ListView versions require.
        list.addHeaderView(header);
        adapter = new VideoListAdapter(context, new ArrayList<VideoInfo>());
        list.setAdapter(adapter);
        addView(list);
    }

    public void pause() {
    }

    public void resume() {
        if (channels == null) {
            refresh();
        }
    }

    public void refresh() {
        VideoRequests.requestChannels(getContext()).execute(response -> {
            if (response.isSuccess()) {
                channels = new ArrayList<VideoChannelInfo>(Arrays.asList(response.getData()));
                ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
                for (VideoChannelInfo channel : channels) {
                    // Videos are appended channel by channel, e.g. channels with 3 and 2 videos
                    // give 5 rows, the first channel's three first.
                    videos.addAll(Arrays.asList(channel.getVideo()));
                }
                adapter.setData(videos);
            }
        });
    }
}
