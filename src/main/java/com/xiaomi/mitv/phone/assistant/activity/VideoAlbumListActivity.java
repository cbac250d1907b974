/*
 * Lists the videos of one topic: the topic id and name arrive as intent extras, the list starts
 * empty, and loadVideos requests that topic's videos for the current account user.
 * AlbumLoadCallback passes the reply to onAlbumLoaded, which either fills the adapter or shows the
 * retry view, and tapping retry runs loadVideos again. A static instance list keeps at most one of
 * these screens alive, and a floating window is attached on the first window focus and dismissed
 * on destroy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.VideoAlbumInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.popup.FloatingWindow;
import com.xiaomi.mitv.phone.assistant.utils.AccountUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImagePauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import valdezo.valdezo.R;

public class VideoAlbumListActivity extends LoadingActivity {

    public static final String EXTRA_TOPIC_ID = "topicId";
    public static final String EXTRA_TOPIC_NAME = "topicName";

    /**
     * Static, so shared by all instances: onCreate appends, onDestroy removes, and the oldest
     * entry is finished whenever a second one is created.
     */
    private static LinkedList<VideoAlbumListActivity> instances = new LinkedList<VideoAlbumListActivity>();

    private ListViewEx listView;
    VideoListAdapter adapter;

    private FloatingWindow loadingDialog;

    private String topicId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 控制实例数
        instances.add(this);
        if (instances.size() > 1) {
            VideoAlbumListActivity headActivity = instances.remove();
            headActivity.finish();
        }

        setContentView(R.layout.activity_video_list);

        Intent intent = getIntent();
        // A missing extra leaves topicId null, and that null is passed on to requestAlbumVideos.
        topicId = intent.getStringExtra(EXTRA_TOPIC_ID);

        // The title comes straight from the caller's topic name, so the screen is titled before
        // any data arrives.
        setTitle(intent.getStringExtra(EXTRA_TOPIC_NAME));

        listView = (ListViewEx) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new ImagePauseOnScrollListener());
        listView.setClipToPadding(false);

        // The adapter starts with an empty list and is kept for the screen's life; onAlbumLoaded
        // later swaps its data with setData rather than creating a new adapter.
        adapter = new VideoListAdapter(this, new ArrayList<VideoInfo>());
        listView.setAdapter(adapter);

        loadVideos();
    }

    private void initViews() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra(EXTRA_TOPIC_ID);

        setTitle(intent.getStringExtra(EXTRA_TOPIC_NAME));

        listView = (ListViewEx) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new ImagePauseOnScrollListener());
        listView.setClipToPadding(false);

        adapter = new VideoListAdapter(this, new ArrayList<VideoInfo>());
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        loadVideos();
    }

    private void loadVideos() {
        // The loading view goes up before the request starts and stays for the whole wait;
        // onAlbumLoaded hides it on success and on failure.
        showLoading();

        int userId = AccountUtils.getUserId();

        String topicId = this.topicId;

        final AlbumLoadCallback callback = new AlbumLoadCallback(this);
        VideoRequests.requestAlbumVideos(this, userId, topicId).execute(callback);
    }

    private void onAlbumLoaded(ApiResponse<VideoAlbumInfo> resp) {
        hideLoading();

        // A failed reply switches to the retry view, and onLoadFailClick restarts loadVideos from
        // the beginning.
        if (!resp.isSuccess()) {
            showRetry();
        } else {
            // Arrays.asList wraps the returned video array in a fixed-size list backed by that
            // array instead of copying it.
            adapter.setData(Arrays.asList(resp.getData().getVideo()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 控制实例数
        instances.remove(this);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new FloatingWindow(this);
            loadingDialog.showAt(this.getWindow().getDecorView());
        }
    }

    /**
     * Hands the album response to onAlbumLoaded.
     */
    static final class AlbumLoadCallback implements ApiCallback<ApiResponse<VideoAlbumInfo>> {
        /**
         * A strong reference, so the activity stays reachable for as long as the request holds
         * this callback.
         */
        private final VideoAlbumListActivity activity;

        AlbumLoadCallback(VideoAlbumListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(ApiResponse<VideoAlbumInfo> resp) {
            // onAlbumLoaded is private, but this nested class of the activity can still call it.
            activity.onAlbumLoaded(resp);
        }
    }
}
