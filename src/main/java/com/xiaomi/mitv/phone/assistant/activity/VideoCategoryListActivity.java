/*
 * Lists a category's videos and reloads them whenever the set of filter ids changes. The header
 * row shows how many filters are active and opens the filter screen, passing the category's filter
 * data and the current ids. That screen's result replaces filterIds and triggers loadVideos. Every
 * load, including a retry, sends category_id together with the current ids.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import valdezo.valdezo.R;

/**
 * The videos of one category (extras category_id, category_name, category_filter), narrowed by
 * the filter tags picked in VideoCategoryFilterActivity from the header.
 */
public class VideoCategoryListActivity extends LoadingActivity {
    private static final int REQUEST_FILTER = 1;

    VideoListAdapter adapter;
    /**
     * Ids of the chosen filter tags. The list starts empty, so the first load is unfiltered, and
     * the filter screen's result replaces it as a whole.
     */
    private ArrayList<Integer> filterIds = new ArrayList<Integer>();
    private TextView filterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setTitle(getIntent().getStringExtra("category_name"));
        ListViewEx list = (ListViewEx) findViewById(R.id.list);
        // Inflated against the list without attaching it, so the header gets layout params from
        // the list before addHeaderView adds it.
        filterView = (TextView) getLayoutInflater().inflate(R.layout.video_filter_btn_item, list, false);
        filterView.setId(R.id.video_category_filter);
        filterView.setOnClickListener(v -> startActivityForResult(new Intent(this, VideoCategoryFilterActivity.class)
                .putExtra(VideoCategoryFilterActivity.EXTRA_CATEGORY_FILTER,
                        getIntent().getSerializableExtra("category_filter"))
                .putExtra(VideoCategoryFilterActivity.EXTRA_CATEGORY_NAME, getIntent().getStringExtra("category_name"))
                .putIntegerArrayListExtra(VideoCategoryFilterActivity.EXTRA_CATEGORY_FILTER_ID, filterIds), REQUEST_FILTER));
        list.addHeaderView(filterView);
        adapter = new VideoListAdapter(this, new ArrayList<VideoInfo>());
        list.setAdapter(adapter);
        loadVideos();
    }

    private void loadVideos() {
        // The label is refreshed before each request; for example, three chosen tags pass 3 as the
        // string's count argument.
        filterView.setText(getString(R.string.video_filter, filterIds.size()));
        showLoading();
        VideoRequests.requestCategoryVideos(this, getIntent().getStringExtra("category_id"), filterIds).execute(response -> {
            hideLoading();
            if (!response.isSuccess()) {
                // On failure the old rows are cleared, so no stale results stay listed beside the
                // retry prompt.
                adapter.setData(new ArrayList<VideoInfo>());
                showRetry();
            } else {
                // The reply data is an array, wrapped here as a fixed-size list view of that
                // array.
                adapter.setData(Arrays.asList(response.getData()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
            filterIds = data.getIntegerArrayListExtra(VideoCategoryFilterActivity.EXTRA_CATEGORY_FILTER_ID);
            loadVideos();
        }
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        // A retry repeats the load with the same filters.
        loadVideos();
    }
}
