/*
 * Shows one actor's detail: the actor id comes from the launching intent, the detail is requested
 * for the current account user, and the reply sets the title and fills the list with the actor's
 * videos below a header row. loadActor shows the loading state and starts the request, and
 * ActorCallback carries the reply back to onActorLoaded through a weak reference. A failure shows
 * the retry view, and tapping it calls loadActor again. A static list of live instances keeps at
 * most one of these screens alive at a time.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ActorDetailInfo;
import com.xiaomi.mitv.phone.assistant.ui.popup.FloatingWindow;
import com.xiaomi.mitv.phone.assistant.utils.AccountUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import valdezo.valdezo.R;

public class VideoActorActivity extends LoadingActivity {

    private static final String TAG = "VideoActorActivity";

    public static final String EXTRA_ACTOR_ID = "actor_id";

    /**
     * Shared by every instance in the process: onCreate appends and onDestroy removes, so it holds
     * the screens created and not yet destroyed, oldest first.
     */
    private static LinkedList<VideoActorActivity> instances = new LinkedList<VideoActorActivity>();

    private ListViewEx videoList;
    private FloatingWindow loadingDialog;

    private int actorId;
    private int userId;
    private ActorDetailInfo actorDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 控制实例数
        instances.add(this);
        // When a second screen opens, the oldest one is taken off the head and finished, so only
        // the newest survives; e.g. opening actor B from actor A's screen finishes A's screen.
        if (instances.size() > 1) {
            VideoActorActivity headActivity = instances.remove();
            headActivity.finish();
        }

        setContentView(R.layout.activity_video);

        userId = AccountUtils.getUserId();

        videoList = (ListViewEx) findViewById(R.id.video_list);

        // The header row is titled with the actor-movies string and sits above the video rows,
        // with top padding from the margin_40 dimension.
        View titleView = LayoutInflater.from(getBaseContext()).inflate(R.layout.video_listview_title_item, null);
        titleView.setBackgroundResource(R.drawable.card_break_1);
        titleView.setPadding(0, (int) getBaseContext().getResources().getDimension(R.dimen.margin_40), 0, 0);
        TextView title = (TextView) titleView.findViewById(R.id.title_textview);
        videoList.addHeaderView(titleView);
        title.setText(getResources().getString(R.string.actor_movies));

        // A missing extra gives actor id 0, and that id is still sent in the request.
        actorId = getIntent().getIntExtra(EXTRA_ACTOR_ID, 0);
        loadActor();
    }

    private void loadActor() {
        showLoading();
        Context context = getBaseContext();
        int uid = userId;
        int id = actorId;
        // Only the inner ApiCallback goes to the request, and it reaches the activity through a
        // WeakReference, so a slow reply does not keep a destroyed screen in memory and is dropped
        // once the screen has been collected.
        final ApiCallback<ApiResponse<ActorDetailInfo>> cb = new ActorCallback(this).callback;
        VideoRequests.requestActorDetail(context, uid, id).execute(cb);
    }

    public final void onActorLoaded(ApiResponse<ActorDetailInfo> resp) {
        hideLoading();
        // On failure the loading view is replaced by the retry view, and onLoadFailClick repeats
        // the whole request.
        if (!resp.isSuccess()) {
            showRetry();
        } else {
            actorDetail = resp.getData();
            setTitle(actorDetail.getName());

            // The video array is copied into a new ArrayList for the adapter; each successful load
            // sets a fresh adapter instead of updating the old one.
            ArrayList videos = new ArrayList<>(Arrays.asList(actorDetail.getVideo()));
            VideoListAdapter videoListAdapter = new VideoListAdapter(getBaseContext(), videos, true);
            videoList.setAdapter(videoListAdapter);
        }

    }

    /**
     * Same binding as the success branch of onActorLoaded, for when actorDetail is already filled;
     * it needs actorDetail to be non-null.
     */
    private void bindActorVideos() {
        setTitle(actorDetail.getName());
        ArrayList videos = new ArrayList<>(Arrays.asList(actorDetail.getVideo()));
        VideoListAdapter videoListAdapter = new VideoListAdapter(getBaseContext(), videos, true);
        videoList.setAdapter(videoListAdapter);
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        loadActor();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
     * Holds the activity weakly and exposes an ApiCallback that forwards a reply to onActorLoaded
     * only while the activity is still reachable.
     */
    private static final class ActorCallback {

        WeakReference<VideoActorActivity> activityRef;

        ApiCallback<ApiResponse<ActorDetailInfo>> callback;

        ActorCallback(VideoActorActivity activity) {
            if (activity != null) {
                activityRef = new WeakReference<VideoActorActivity>(activity);
            }

            callback = new ApiCallback<ApiResponse<ActorDetailInfo>>() {
                @Override
                public final void onResult(ApiResponse<ActorDetailInfo> resp) {
                    deliver(resp);
                }

                private void deliver(final ApiResponse<ActorDetailInfo> resp) {
                    // The reference is null when a null activity was passed in, and get() returns
                    // null after collection; in both cases the reply is ignored.
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().onActorLoaded(resp);
                    }
                }
            };
        }

    }
}
