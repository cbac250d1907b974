/*
 * Builds the video detail screen from intent extras, then fills it from two independent requests.
 * loadDetail fetches the VideoDetailInfo that the play-on-TV, episode and actor views need, and
 * refreshComments fetches the first COMMENT_COUNT comments. Comment writing is shared with small
 * listener classes through package-visible fields (replyComment, commentInputView, videoInfo) and
 * through static helpers that take the activity. The listeners check login and then run
 * startNewComment, showCommentInput or sendTypedComment, and sendTypedComment uses replyComment
 * and the input bar's text to build what it sends.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mitv.phone.assistant.adapter.CommentAdapter;
import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.assistant.request.CommentRequester;
import com.xiaomi.mitv.phone.assistant.request.VideoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.ui.input.CommentInputBar;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.assistant.utils.OttUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import valdezo.valdezo.R;

/**
 * The detail of one video (extras mediaID, name, poster): poster, title, description and actors,
 * play on the phone or on the TV, episodes, and the latest comments, which the signed-in user can
 * agree with, answer and add to.
 */
public class VideoDetailActivity extends LoadingActivity {
    /**
     * Page size for the comment preview: refreshComments asks for page 1 with this many comments,
     * while the full list lives on the comments screen.
     */
    private static final int COMMENT_COUNT = 5;

    /**
     * The comment being answered, or null for a new comment; sendTypedComment reads it and
     * startNewComment clears it.
     */
    ProgramComment replyComment;
    CommentInputBar commentInputView;
    /**
     * Null until loadDetail succeeds; the TV play button checks it before use.
     */
    VideoDetailInfo videoInfo;
    private String mediaId;
    private String name;
    private String poster;
    /**
     * Read from OttUtils once and reused for the comment preview, the full comment list and every
     * sent comment, so all three use the same value.
     */
    private int ott;
    private CommentAdapter commentAdapter;
    private AdapterViewContainer commentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        mediaId = getIntent().getStringExtra("mediaID");
        name = getIntent().getStringExtra("name");
        poster = getIntent().getStringExtra("poster");
        ott = OttUtils.getDefaultOtt();
        setTitle(name);
        ((TextView) findViewById(R.id.video_detail_title)).setText(name);
        ImageLoader.with(this).load(poster).into((ImageView) findViewById(R.id.video_detail_poster));
        findViewById(R.id.video_detail_play).setOnClickListener(new PlayInMiVideoClickListener(this));
        findViewById(R.id.video_detail_play_tv).setOnClickListener(v -> {
            if (videoInfo != null) {
                OttUtils.playEpisode(this, videoInfo, 1, null, OttUtils.getSourceType());
            }
        });
        findViewById(R.id.video_detail_episodes).setOnClickListener(v -> startActivity(
                new Intent(this, VideoDetailEpisodeActivity.class).putExtra(VideoDetailEpisodeActivity.EXTRA_TOTAL,
                        videoInfo.total).putExtra(VideoDetailEpisodeActivity.EXTRA_CURRENTCI, 1)
                        .putExtra(VideoDetailEpisodeActivity.EXTRA_VIDEODETAIL, videoInfo)));
        findViewById(R.id.video_detail_comment_more).setOnClickListener(v -> startActivity(
                new Intent(this, VideoCommentListActivity.class).putExtra(VideoCommentListActivity.EXTRA_MEDIA_ID, mediaId)
                        .putExtra(VideoCommentListActivity.EXTRA_NAME, name)
                        .putExtra(VideoCommentListActivity.EXTRA_POSTER, poster)
                        .putExtra(VideoCommentListActivity.EXTRA_OTT, ott)));
        findViewById(R.id.video_detail_comment_write).setOnClickListener(new WriteCommentClickListener(this));
        commentAdapter = new CommentAdapter(this, 0);
        commentAdapter.replyClickListener = new CommentReplyClickListener(this);
        commentAdapter.agreeClickListener = new CommentAgreeClickListener(this);
        commentList = (AdapterViewContainer) findViewById(R.id.video_detail_comments);
        commentList.setAdapter(commentAdapter);
        commentInputView = new CommentInputBar(this);
        // The send button passes through the login check in SendCommentClickListener before
        // sendTypedComment runs.
        commentInputView.setOnSendClickListener(new SendCommentClickListener(this));
        loadDetail();
        refreshComments();
    }

    private void loadDetail() {
        showLoading();
        VideoRequests.requestVideoDetail(this, mediaId).execute(response -> {
            hideLoading();
            if (!response.isSuccess()) {
                showRetry();
                return;
            }
            videoInfo = response.getData();
            ((TextView) findViewById(R.id.video_detail_desc)).setText(videoInfo.desc);
            // The episodes entry is shown only when there is more than one episode; for example, a
            // total of 1 hides it.
            findViewById(R.id.video_detail_episodes).setVisibility(videoInfo.total > 1 ? View.VISIBLE : View.GONE);
            LinearLayout actors = (LinearLayout) findViewById(R.id.video_detail_actors);
            // Registered before requestLayout, so the listener is in place when the requested
            // layout pass finishes and the row has a measured width.
            actors.getViewTreeObserver().addOnGlobalLayoutListener(new ActorRowLayoutListener(this, actors));
            actors.requestLayout();
        });
    }

    /** Loads the latest comments again. */
    void refreshComments() {
        CommentRequester.requestComments(this, mediaId, ott, 1, COMMENT_COUNT, response -> {
            // A reply with code 13 is handled like a success and its data is shown too; any other
            // failure leaves the current comments in place.
            if (response.isSuccess() || response.getCode() == 13) {
                commentAdapter.setData(VideoCommentAdapterData.fromVideoComments(response.getData()));
                commentList.refresh();
            }
        });
    }

    /** Raises the comment input, after a sign-in when nobody is signed in. */
    void showCommentInput() {
        View input = commentInputView.getInputEdit();
        if (UserUtils.isLoggedIn()) {
            focusCommentInput(this, input);
        } else {
            // When nobody is logged in, the login starts first, and CommentInputLoginResponse
            // keeps the input view so it can be focused afterwards.
            ActivityNavigator.startLogin(this, new MiResponse(new CommentInputLoginResponse(this, input)));
        }
    }

    /** "Reply to name: " for the comment answered, else "". */
    static String replyPrefix(VideoDetailActivity activity) {
        // The nickname fills the string resource's format argument; sendTypedComment compares the
        // start of the typed text against this same string.
        return activity.replyComment == null ? ""
                : activity.getString(R.string.video_comment_reply, activity.replyComment.owner_nickname);
    }

    static void focusCommentInput(VideoDetailActivity activity, View input) {
        input.requestFocus();
        activity.commentInputView.showInput();
    }

    /** Fills the actor row with the actors whose names fit in its width; a tap opens the actor. */
    static void fillActors(VideoDetailActivity activity, LinearLayout layout, int width) {
        // With no actors, the row is left as it is, including any views from an earlier fill.
        if (activity.videoInfo.actors == null) {
            return;
        }
        layout.removeAllViews();
        int used = 0;
        for (VideoDetailInfo.ActorInfo actor : activity.videoInfo.actors) {
            TextView view = new TextView(activity);
            view.setText(actor.name);
            view.setPadding(0, 0, 24, 0);
            // A measure spec of 0 is unspecified with size 0, so each name is measured at its
            // natural width, including the 24 px right padding.
            view.measure(0, 0);
            used += view.getMeasuredWidth();
            // Widths add up, and the loop stops at the first actor that overflows, so later,
            // shorter names are never tried. For example, widths 120, 120 and 100 in a 300-wide
            // row show two actors, since the running total of 340 exceeds 300.
            if (used > width) {
                break;
            }
            view.setOnClickListener(v -> activity.startActivity(new Intent(activity, VideoActorActivity.class)
                    .putExtra(VideoActorActivity.EXTRA_ACTOR_ID, actor.id)));
            layout.addView(view);
        }
    }

    /** A new comment (no longer a reply). */
    static void startNewComment(VideoDetailActivity activity) {
        // Clearing replyComment makes the next send a new comment even if old reply text were
        // typed again.
        activity.replyComment = null;
        activity.commentInputView.setInput("");
        activity.commentInputView.showInput();
    }

    /** Sends the comment typed, as a reply while it still starts with the reply prefix. */
    static void sendTypedComment(VideoDetailActivity activity) {
        String content = activity.commentInputView.getInput();
        // Blank or whitespace-only input is refused before any comment is built.
        if (content.trim().isEmpty()) {
            Toast.makeText(activity, R.string.video_comment_reply_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        VideoCommentAdapterData comment = new VideoCommentAdapterData();
        // Deleting the prefix turns an answer back into a new comment: when replyComment is set
        // but the text no longer starts with the prefix, no reply fields are filled. In both cases
        // the text is sent as typed, prefix included.
        if (activity.replyComment != null && content.startsWith(replyPrefix(activity))) {
            comment.i_reply_comment_id = activity.replyComment._id;
            comment.i_reply_comment = activity.replyComment;
        }
        comment.owner_nickname = UserUtils.getNickname();
        comment.user_portrait = UserUtils.getPortraitUrl();
        comment.owner_id = UserUtils.getUserId();
        comment.text_content = content;
        comment.programid = activity.mediaId;
        comment.program_name = activity.name;
        comment.program_poster = activity.poster;
        comment.ott = activity.ott;
        ProgramCommentService.getInstance().sendComment(comment, new CommentSendCallback(activity));
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        // A retry only reloads the detail; comments are not requested again.
        loadDetail();
    }
}
