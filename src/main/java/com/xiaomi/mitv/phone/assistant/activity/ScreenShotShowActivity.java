/*
 * Shows a shared screenshot with its list of comments and a popup for writing a new one. onCreate
 * loads the picture, sets up the list with CommentLoadMoreListener and loads page 1. loadComments
 * either replaces or extends the rows and records currentPage, which the load-more listener reads
 * to ask for the next page. The popup is rebuilt on each tap of the comment button and is shared
 * through commentPopup with the close, dismiss and send listeners, which also use hostActivity and
 * account.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evlerio.account.AccountUtil;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.ScreenShotShowRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfoCollection;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valdezo.valdezo.R;

/**
 * One shared screenshot of the screenshot show (extras "id" and picture "url") with its comments,
 * PAGE_SIZE a page, the next page loaded when the list reaches its end. The comment button opens a
 * popup whose text is posted under the Xiaomi account.
 */
public class ScreenShotShowActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;
    /**
     * This is the last page that loaded successfully, and it stays 0 until the first load returns.
     * A failed load leaves it as it was, so load-more asks for the same page again.
     */
    int currentPage = 0;
    /**
     * This is the most recently opened popup, null until the first tap; the listeners dismiss it
     * and read its text through this field.
     */
    CommentPopup commentPopup;
    /**
     * It is set to this activity and serves as the Activity for the add-account flow and the
     * comment post.
     */
    Activity hostActivity;
    /**
     * It is read in onCreate and again each time a comment is submitted.
     */
    Account account;
    private String screenshotId;
    private ListViewEx commentList;
    /**
     * The reply adapter of ScreenShotShowCommentRepliesActivity is used here, so each comment is
     * shown as a ScreenshotReplyInfo row.
     */
    private ScreenShotShowCommentRepliesActivity.ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hostActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot_show);
        setTitle(R.string.screen_shot_screenshotshow);
        screenshotId = getIntent().getStringExtra("id");
        account = AccountUtil.getAccount(this);
        ImageLoader.with(this).load(getIntent().getStringExtra("url"))
                .into((ImageView) findViewById(R.id.scree_shot_show_pic));
        commentList = (ListViewEx) findViewById(R.id.screenshot_show_comment);
        adapter = new ScreenShotShowCommentRepliesActivity.ReplyAdapter(this);
        commentList.setAdapter(adapter);
        commentList.setOnLoadMoreListener(new CommentLoadMoreListener(this));
        findViewById(R.id.screenshot_comment_button).setOnClickListener(v -> showCommentPopup());
        // This loads page 1 and replaces the rows; currentPage becomes 1 when the load succeeds.
        loadComments(1, false);
    }

    /** Loads a page of comments, added after those shown (more) or in their place. */
    void loadComments(final int page, final boolean more) {
        ScreenShotShowRequests.getComments(this, screenshotId, page, PAGE_SIZE).execute(
                (ApiResponse<ScreenshotReplyInfoCollection> response) -> {
                    // The list's load-more phase is marked finished before the success check, so
                    // this also happens when the load fails.
                    commentList.setLoadMorePhaseFinished(true);
                    if (!response.isSuccess()) {
                        return;
                    }
                    // The rows are copied into a new list rather than changed in place, so the
                    // adapter gets a fresh list on every load.
                    List<ScreenshotReplyInfo> rows = new ArrayList<>(more ? adapter.getData()
                            : new ArrayList<ScreenshotReplyInfo>());
                    // A missing collection or reply array adds no rows, yet still counts as a
                    // loaded page.
                    ScreenshotReplyInfo[] got = response.getData() == null ? null : response.getData().getReplyInfos();
                    if (got != null) {
                        rows.addAll(Arrays.asList(got));
                    }
                    currentPage = page;
                    // More pages are offered only when a full page came back: 10 rows allow
                    // another load, while 7 rows or none end paging. With exactly 10 rows left,
                    // one more load returns nothing and then stops.
                    commentList.setCanLoadMore(got != null && got.length == PAGE_SIZE);
                    adapter.setData(rows);
                });
    }

    private void showCommentPopup() {
        // A new popup is made on each tap and replaces the field, so the listeners act on the
        // newest one.
        commentPopup = new CommentPopup(this);
        commentPopup.setOnDismissListener(new CommentPopupDismissListener(this));
        View content = commentPopup.getContentView();
        content.findViewById(R.id.comment_close).setOnClickListener(new CommentPopupCloseListener(this));
        content.findViewById(R.id.comment_send).setOnClickListener(new CommentPopupSendListener(this, screenshotId));
        // The popup is shown at the bottom of the window's decor view.
        commentPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** The comment popup closed: the keyboard goes with it. */
    static void hideKeyboard(ScreenShotShowActivity activity) {
        ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** The box a comment is written in, with its send and close buttons. */
    static final class CommentPopup extends PopupWindow {
        CommentPopup(Activity activity) {
            // The layout is inflated with no parent, so its own root is the content; the width
            // matches the parent, the height wraps the content, and the true flag makes the popup
            // focusable so its EditText can take typing.
            super(View.inflate(activity, R.layout.popup_screenshot_comment, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        String getCommentText() {
            // This reads the EditText at each call, so it returns the text present when send is
            // pressed; an untouched box gives an empty string.
            return ((EditText) getContentView().findViewById(R.id.comment_input)).getText().toString();
        }
    }
}
