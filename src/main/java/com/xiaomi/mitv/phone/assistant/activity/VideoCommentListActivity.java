/*
 * Shows the comments for one media item: a collapsible block of hot comments sits in a list header
 * above a paged list of the latest comments, and an input bar posts new comments or replies. The
 * media id, name, poster and ott come from intent extras. initViews builds the list, headers,
 * swipe refresh and input bar, then starts the first load of hot comments and page 1. loadComments
 * either replaces the adapter data for page 1 or appends later pages, and it tracks currentPage
 * and totalCount. Both adapters share the agree and reply listeners. A reply is tied to
 * replyTarget only while the input still begins with that comment's nickname prefix, and the user
 * is asked to log in before input opens or a comment is sent.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.phone.remotecontroller.IMiResponse;
import com.evlerio.phone.remotecontroller.swipe.SwipeScrollListener;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.adapter.CommentAdapter;
import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.assistant.request.CommentRequester;
import com.xiaomi.mitv.phone.assistant.request.parser.ResponseCodeParser;
import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;
import com.xiaomi.mitv.phone.assistant.ui.input.CommentInputBar;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.assistant.utils.OttUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import valdezo.valdezo.R;

public class VideoCommentListActivity extends LoadingActivity {
    public static final String EXTRA_OTT = "ott";
    public static final String EXTRA_MEDIA_ID = "media_id";
    public static final String EXTRA_POSTER = "poster";
    public static final String EXTRA_NAME = "name";
    private static final int PAGE_SIZE = 30;
    private static final int HOT_COMMENT_LIMIT = 3;
    private static final int HOT_PAGE_SIZE = 10;
    /**
     * Pull distance, compared against SLIDE in onSwipe, above which the release-to-refresh hint is
     * shown.
     */
    private static final int SCROLL_THRESHOLD = 100;
    private static final String LOG_TAG = "VideoCntListActivity";
    /**
     * Last page that loaded successfully. It starts at 0, so the first load-more before any page
     * arrives asks for page 1.
     */
    int currentPage = 0;
    String mediaId;
    String programPoster;
    String programName;
    CommentInputBar inputBar;
    private ListViewEx commentList;
    private CommentAdapter commentAdapter;
    private View headerView;
    private TextView latestTitleView;
    private AdapterViewContainer hotCommentContainer;
    ImageView showMoreButton;
    View refreshHintView;
    /**
     * Comment currently being replied to. The reply listener sets it, and a successful post resets
     * it to null.
     */
    ProgramComment replyTarget;
    private int ott;
    /**
     * Comment total taken from the count field of the first item on page 1. loadComments compares
     * it against page * 30 to stop load-more.
     */
    private int totalCount = 0;
    /**
     * Full hot comment set from the latest hot request. The collapsed view shows its first three
     * entries and the expanded view shows all of them.
     */
    List<VideoCommentAdapterData> loadedComments = new ArrayList<VideoCommentAdapterData>();
    /**
     * Toggles the agree state of a comment by sending the opposite of current_user_agreed. Only
     * when the response parses to code 0 is the flag flipped locally, agree_count moved by one in
     * the matching direction and the item rebound. Any other result leaves the item as it was.
     */
    private CommentAdapter.ItemClickListener agreeListener = new CommentAdapter.ItemClickListener() {

        @Override
        public void onClick(final EPGProgramCommentItem item) {
            ProgramCommentService.getInstance().agreeComment(item.getComment()._id, !item.getComment().current_user_agreed, new DKDeviceTypeLoader.ResultCallback() {
                @Override
                public void onResult(NetResponses.NetResultCode result, JSONObject badJson) {
                    if (ResponseCodeParser.parseCode(badJson) == 0) {
                        item.getComment().current_user_agreed = !item.getComment().current_user_agreed;
                        if (item.getComment().current_user_agreed) {
                            item.getComment().agree_count++;
                            EventTracker.trackEvent("agreeComment");
                        } else {
                            item.getComment().agree_count--;
                            EventTracker.trackEvent("disagreeComment");
                        }
                        item.setData(item.getComment());
                    }
                }

                @Override
                public void onCancel(JSONObject goodJson) {

                }
            });
        }
    };
    /**
     * Starts a reply: it records the target first so that getReplyPrefix can format the nickname,
     * puts that prefix into the input, then opens input through the login check.
     */
    private CommentAdapter.ItemClickListener replyListener = new CommentAdapter.ItemClickListener() {
        public void onClick(EPGProgramCommentItem item) {
            VideoCommentListActivity.this.replyTarget = item.getComment();
            VideoCommentListActivity.this.inputBar.setInput(VideoCommentListActivity.this.getReplyPrefix());
            VideoCommentListActivity.this.trySendReply();
        }
    };
    /**
     * Track whether the hot header and the latest-title header are attached, so add and remove are
     * never repeated on the list.
     */
    private boolean headerShown = false;
    private boolean titleShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);
        initViews();
    }

    /**
     * Intent extras must be read before loadInitialComments at the end, because both requests use
     * mediaId and ott.
     */
    private void initViews() {
        inputBar = new CommentInputBar(this);
        mediaId = getIntent().getStringExtra(EXTRA_MEDIA_ID);
        programName = getIntent().getStringExtra(EXTRA_NAME);
        programPoster = getIntent().getStringExtra(EXTRA_POSTER);
        // When the extra is absent, the ott falls back to OttUtils.getDefaultOtt().
        ott = getIntent().getIntExtra(EXTRA_OTT, OttUtils.getDefaultOtt());
        setTitle(R.string.screen_shot_show_comments);
        commentList = (ListViewEx)findViewById(R.id.video_comment_list);
        commentList.setLoadMoreView(new RCLoadingViewV2(this));
        commentList.setCanLoadMore(true);
        // Each load-more asks for the page after the last one that loaded. A failed page leaves
        // currentPage unchanged, so the same page is asked for again.
        commentList.setOnLoadMoreListener(new ListViewEx.LoadMoreListener() {
            public boolean onLoadMore(ListView listView) {
                return VideoCommentListActivity.this.loadComments(false, VideoCommentListActivity.this.currentPage + 1);
            }
        });
        commentAdapter = new CommentAdapter(this, R.color.white_100_percent);

        commentList.setAdapter(commentAdapter);
        headerView = LayoutInflater.from(this).inflate(R.layout.video_comment_list_head, null);
        showMoreButton = (ImageView) headerView.findViewById(R.id.show_more_hot_comment);
        // Tag 0 means the hot block is collapsed to three items and tag 1 means it is expanded.
        // updateHotComments rewrites the tag after each change.
        showMoreButton.setTag(0);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int showType = (int) showMoreButton.getTag();
                if (showType == 1) {
                    showCollapsedHotComments();
                } else {
                    showAllHotComments();
                }
            }
        });
        hotCommentContainer = (AdapterViewContainer)headerView.findViewById(R.id.hot_comment_list);
        hotCommentContainer.setBackgroundResource(R.color.transparent);
        hotCommentContainer.emptyView.setVisibility(View.GONE);
        hotCommentContainer.errorView.setVisibility(View.GONE);
        CommentAdapter hotAdapter = new CommentAdapter(this, 0);
        hotAdapter.agreeClickListener = agreeListener;
        hotAdapter.replyClickListener = replyListener;
        hotCommentContainer.setAdapter(hotAdapter);
        TextView latestTitle = new TextView(this);
        // The single-argument setTextAppearance exists from API 23. Older devices need the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= 23) {
            latestTitle.setTextAppearance(R.style.epg_detail_title_textstyle);
        } else {
            latestTitle.setTextAppearance(this, R.style.epg_detail_title_textstyle);
        }
        // Adding the two gravity flags gives the same result as OR-ing them, because their bits
        // don't overlap.
        latestTitle.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
        latestTitle.setText(R.string.video_comment_latest_list_title);
        int paddingLeft = (int)getResources().getDimension(R.dimen.margin_70);
        int heightMin = (int) getResources().getDimension(R.dimen.margin_88);
        latestTitle.setPadding(paddingLeft, 0, 0, 0);
        latestTitle.setMinimumHeight(heightMin);
        latestTitleView = latestTitle;
        // The title is attached now. addHotHeader later detaches it and attaches it again, so it
        // stays below the hot header.
        addTitleHeader();
        View breakView = new View(this);
        breakView.setBackgroundResource(R.drawable.card_break_3);
        commentList.addFooterView(breakView, null, false);
        TextView refreshHint = new TextView(this);
        refreshHint.setText(R.string.release_to_refresh);
        refreshHintView = refreshHint;
        refreshHintView.setVisibility(View.GONE);
        commentList.setShowTopSwipeView(refreshHintView);
        commentList.setOnSwipeScrollListener(new SwipeScrollListener(){

            @Override
            public void onSwipeStart() {
            }

            // The hint is shown while SLIDE exceeds 100. When SLIDE falls back to 100 or less
            // while the hint is visible, the hint is hidden and, if SLIDE is below DIS, a silent
            // refresh runs. Example: the hint is shown at SLIDE 150, then SLIDE 80 with DIS 120
            // hides it and refreshes. The visibility check limits this to one refresh for each
            // time the hint is shown.
            @Override
            public void onSwipe(final int DIS, final int SLIDE) {
                if (SLIDE > SCROLL_THRESHOLD) {
                    if (refreshHintView.getVisibility() != View.VISIBLE) {
                        refreshHintView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (refreshHintView.getVisibility() != View.GONE) {
                        refreshHintView.setVisibility(View.GONE);
                        if (SLIDE < DIS) {
                            refreshComments();
                        }
                    }
                }
            }

            @Override
            public void onSwipeEnd() {
            }
            
        });
        TextView bottomHintView = new TextView(this);
        bottomHintView.setText("没有更多评论了");
        commentList.setShowBottomSwipeView((View)bottomHintView);
        commentAdapter.replyClickListener = replyListener;
        commentAdapter.agreeClickListener = agreeListener;
        // Tapping the text field goes through the same login check before the input is shown.
        inputBar.getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCommentListActivity.this.trySendReply();
            }
        });
        inputBar.getInputEdit().setHint(R.string.epg_program_comment);
        inputBar.setOnSendClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs a logged-in user. After a successful login the pending input is
                // posted, and otherwise a failure toast is shown.
                if (UserUtils.isLoggedIn()) {
                    postComment();
                } else {
                    ActivityNavigator.startLogin(VideoCommentListActivity.this, new MiResponse(new IMiResponse.Stub() {

                        @Override
                        public void onResponse(Bundle response) throws RemoteException {
                            if (response != null && response.getBoolean("booleanResult")) {
                                postComment();
                            } else {
                                Toast.makeText(VideoCommentListActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }));
                }
            }
        });
        // The watcher clears the whole input when the user backspaces into the reply prefix. See
        // ReplyPrefixWatcher.
        inputBar.getInputEdit().addTextChangedListener(new ReplyPrefixWatcher());
        loadInitialComments();
    }

    /**
     * Formats the video_comment_reply string with the target's nickname. It returns an empty
     * string when no reply is pending, so the watcher's position check becomes -1 and can never
     * match.
     */
    private String getReplyPrefix() {
        if (replyTarget != null) {
            return String.format(this.getString(R.string.video_comment_reply), new Object[]{replyTarget.owner_nickname});
        }
        return "";
    }

    /**
     * Opens the input directly if the user is logged in. Otherwise it opens input only after a
     * login that reports booleanResult true.
     */
    private void trySendReply() {
        if (UserUtils.isLoggedIn()) {
            inputBar.showInput();
        } else {
            ActivityNavigator.startLogin(this, new MiResponse(new IMiResponse.Stub() {

                @Override
                public void onResponse(Bundle response) throws RemoteException {
                    if (response != null && response.getBoolean("booleanResult")) {
                        inputBar.showInput();
                    } else {
                        Toast.makeText(VideoCommentListActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                }

            }));
        }
    }

    /**
     * Input that is null, empty or only whitespace is rejected with a toast and nothing is sent.
     * The reply link is attached only if the text still begins with the formatted prefix for
     * replyTarget. If the user edited the prefix away, the text is sent as a plain comment.
     */
    private void postComment() {
        LogUtil.log();
        String content = inputBar.getInput();
        if (content == null || content.trim().isEmpty()) {
            Toast.makeText(this, R.string.video_comment_reply_empty, Toast.LENGTH_SHORT).show();
        } else {
            final String repliedFormat = getString(R.string.video_comment_reply);
            VideoCommentAdapterData reviewData = new VideoCommentAdapterData();
            if (replyTarget != null && content.startsWith(String.format(repliedFormat, new Object[]{replyTarget.owner_nickname}))) {
                reviewData.i_reply_comment_id = replyTarget._id;
                reviewData.i_reply_comment = replyTarget;
            }
            reviewData.owner_nickname = UserUtils.getNickname();
            reviewData.user_portrait = UserUtils.getPortraitUrl();
            reviewData.text_content = inputBar.getInput();
            reviewData.owner_id = UserUtils.getUserId();
            reviewData.programid = mediaId;
            reviewData.program_name = programName;
            reviewData.program_poster = programPoster;
            reviewData.ott = ott;
            EventTracker.trackEvent("writeComment");
            // On success, the list is refreshed silently, then the input is hidden and emptied and
            // the reply target is dropped. On failure or cancel, the typed text and replyTarget
            // are kept, so the user can try again.
            ProgramCommentService.getInstance().sendComment(reviewData, new DKDeviceTypeLoader.ResultCallback() {

                @Override
                public void onResult(NetResponses.NetResultCode result, JSONObject badJson) {
                    // Success needs both a transport result of OK and a parsed response code of 0.
                    if (result == NetResponses.NetResultCode.OK && ResponseCodeParser.parseCode(badJson) == 0) {
                        Toast.makeText(VideoCommentListActivity.this, R.string.screen_shot_share_success, Toast.LENGTH_SHORT).show();
                        refreshComments();
                        inputBar.hideInput();
                        inputBar.setInput("");
                        replyTarget = null;
                    } else {
                        LogUtil.log();
                        Toast.makeText(VideoCommentListActivity.this, R.string.video_comment_reply_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel(JSONObject goodJson) {
                    LogUtil.log();
                    Toast.makeText(VideoCommentListActivity.this, R.string.screen_shot_share_cancel, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reloads in silent mode, so no loading overlay appears and a page 1 failure shows a toast
     * instead of the retry screen.
     */
    private void refreshComments() {
        LogUtil.log();
        loadHotComments();
        loadComments(true, 1);
    }

    /**
     * Reloads in non-silent mode, so the loading overlay is shown and a page 1 failure switches to
     * the retry screen.
     */
    private void loadInitialComments() {
        loadHotComments();
        loadComments(false, 1);
    }

    final void loadHotComments() {
        // Requests the first hot page of ten. A failure whose code is anything other than 13
        // removes the hot header, while success or code 13 rebuilds loadedComments. An empty
        // result also removes the header. Otherwise the header is attached and the current
        // collapsed or expanded state is kept by reading the tag.
        CommentRequester.createHotCommentRequest(this, true, mediaId, ott, 1, 10).execute(new ApiCallback<ApiResponse<VideoComment[]>>() {
            @Override
            public void onResult(ApiResponse<VideoComment[]> result) {
                if (!result.isSuccess() && result.getCode() !=13) {
                    removeHotHeader();
                } else {
                    // Clearing before addAll makes each refresh replace the hot set instead of
                    // adding to it.
                    loadedComments.clear();
                    loadedComments.addAll(VideoCommentAdapterData.fromVideoComments(result.getData()));
                    if (loadedComments == null || loadedComments.size() <= 0) {
                        removeHotHeader();
                    } else {
                        addHotHeader();

                          int showType = (int) showMoreButton.getTag();
                        if (showType == 0) {
                            showCollapsedHotComments();
                        } else {
                            showAllHotComments();
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the given subset to the hot container. The toggle button is shown only when more than
     * three hot comments exist. Example: with 5 loaded, the collapsed view binds 3, which differs
     * from 5, so the button shows the unfold icon and tag 0. Expanding binds all 5, so it shows
     * the fold icon and tag 1. With three or fewer the button is hidden and the tag stays as it
     * was.
     */
    final void updateHotComments(List<VideoCommentAdapterData> hold) {
        ((CommentAdapter)hotCommentContainer.getAdapter()).setData(hold);
        hotCommentContainer.refresh();
        if (loadedComments.size() > 3) {
            showMoreButton.setVisibility(View.VISIBLE);
            if (hold.size() == loadedComments.size()) {
                showMoreButton.setImageResource(R.drawable.ic_epgdetail_fold);
                showMoreButton.setTag(1);
            } else {
                showMoreButton.setImageResource(R.drawable.ic_epgdetail_unfold);
                showMoreButton.setTag(0);
            }
        } else {
            showMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the title before attaching the hot header and then attaches the title again, so the
     * hot block always comes before the latest-comments title.
     */
    private void addHotHeader() {
        if (headerShown == false) {
            if (titleShown && titleShown) {
                commentList.removeHeaderView(latestTitleView);
                titleShown = false;
            }
            commentList.addHeaderView(headerView, null, false);
            addTitleHeader();
            headerShown = true;
        }
    }

    private void removeHotHeader() {
        if (headerShown) {
            commentList.removeHeaderView(headerView);
            headerShown = false;
        }
    }

    private void addTitleHeader() {
        if (titleShown == false) {
            commentList.addHeaderView(latestTitleView);
            titleShown = true;
        }
    }

    private void removeTitleHeader() {
        if (titleShown) {
            commentList.removeHeaderView(latestTitleView);
            titleShown = false;
        }
    }

    /**
     * Takes at most the first three hot comments, or fewer when fewer are loaded.
     */
    private void showCollapsedHotComments() {
        List<VideoCommentAdapterData> hold = new ArrayList<VideoCommentAdapterData>();
        for (int i = 0; i < loadedComments.size() && i < 3; ++i) {
            hold.add(loadedComments.get(i));
        }
        updateHotComments(hold);
        LogUtil.log();
    }

    private void showAllHotComments() {
        updateHotComments(loadedComments);
        LogUtil.log();
    }

    /**
     * Sends the request and always returns false at once, since results arrive in the callback.
     * Page 1 replaces the adapter data, enables load-more again and reads totalCount from the
     * first item. Later pages are appended. Load-more stops once page * 30 reaches totalCount.
     * Example: with 75 comments, page 2 gives 60, which is less than 75, so loading continues;
     * page 3 gives 90, which is at least 75, so it stops.
     */
    final boolean loadComments(final boolean silent, final int page) {
        if (!silent) {
            showLoading();
        }
        CommentRequester.requestComments(this, this.mediaId, this.ott, page, 30, new ApiCallback<ApiResponse<VideoComment[]>>() {
            @Override
            public void onResult(ApiResponse<VideoComment[]> result) {
                if (!silent) {
                    VideoCommentListActivity.this.hideLoading();
                }
                if (!result.isSuccess() && result.getCode()!=13) {
                    String.format("request comment failed for page : %d,failed result %s", new Object[]{page, result.toString()});
                    LogUtil.log();
                    // Only a page 1 failure is reported to the user. Failures on later pages just
                    // end the load-more phase.
                    if (page == 1) {
                        if (!silent) {
                            VideoCommentListActivity.this.showRetryWithText(R.string.video_comment_get_reply_failed);
                        } else {
                            Toast.makeText(VideoCommentListActivity.this, R.string.video_comment_refresh_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    List<VideoCommentAdapterData> itemDatas = VideoCommentAdapterData.fromVideoComments(result.getData());
                    if (page == 1) {
                        commentList.setCanLoadMore(true);
                        VideoCommentListActivity.this.commentAdapter.setData(itemDatas);
                        VideoCommentAdapterData head = VideoCommentListActivity.this.commentAdapter.getItem(0);
                        // An empty first page gives a null head, in which case totalCount keeps
                        // its previous value.
                        if (head != null) {
                            totalCount = head.count;
                        }
                    } else {
                        VideoCommentListActivity.this.commentAdapter.appendData(itemDatas);
                    }
                    if (page * 30 >= totalCount) {
                        commentList.setCanLoadMore(false);
                    }
                    // Recorded only after success, so the next load-more continues from here.
                    currentPage = page;
                }
                // Runs after success and failure alike, so the list's load-more phase ends in both
                // cases.
                commentList.setLoadMorePhaseFinished(true);
            }

        });
        return false;
    }
    // Clears the whole input when the last character of the reply prefix is deleted.
    private final class ReplyPrefixWatcher
    implements TextWatcher {
        /**
         * Set in onTextChanged and used in afterTextChanged. The clear happens there because an
         * Editable should not be changed from inside onTextChanged.
         */
        private boolean clearPending = false;

        private ReplyPrefixWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clearPending) {
                clearPending = false;
                s.clear();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matches a single-character deletion (before 1, count 0) at index prefix length minus
            // one. Example: with an 8-character prefix, deleting the character at index 7 marks
            // the whole text for clearing.
            if (count == 0 && before == 1 && start == VideoCommentListActivity.this.getReplyPrefix().length() - 1) {
                clearPending = true;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFailClick() {
        loadInitialComments();
    }

    @Override
    public void onLoadingClick() {

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
