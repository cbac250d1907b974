/*
 * Lists the replies to a user's screenshot comments, one page of PAGE_SIZE items at a time.
 * onCreate reads userId, a reply count and a timestamp from the intent, requests page 1 and builds
 * the views. initViews attaches the ListViewEx, the ReplyAdapter and an overlay hint shown when
 * there are no replies. loadPage sends the request through ScreenShotShowRequests and, in its
 * callback, merges the result into the adapter's data. ReplyAdapter renders each
 * ScreenshotReplyInfo through a view holder, showing the author, comment, avatar, time and the
 * screenshot's subject.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.ScreenShotShowRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.UserInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import valdezo.valdezo.R;

public class ScreenShotShowCommentRepliesActivity extends BaseActivity
{
    private static final int FIRST_PAGE = 1;
    /**
     * Number of replies asked for per request; loadPage sends it together with the page index.
     */
    private static final int PAGE_SIZE = 20;
    private static final String TAG = "ScreenShotShowCommentRepliesActivity";
    private Activity activity;
    ReplyAdapter adapter;
    ListViewEx commentList;
    private View noContentView;
    int page = 1;
    /**
     * Read from the "repliesCnt" extra, and 0 when the extra is absent.
     */
    int repliesCount;
    private long timeStamp;
    /**
     * From the "userId" extra; loadPage passes it as the request's user argument.
     */
    private String userId;
    Semaphore semaphore = new Semaphore(1);

    private void loadFirstPage()
    {
        loadPage(1);
    }

    private void initViews()
    {
        // Builds the list, adapter and empty hint in one pass. loadPage's callback relies on all
        // three being set.
        setContentView(R.layout.activity_screen_shot_show_comment_replies);
        setTitle(R.string.screen_shot_screenshotshow_comment_replies);
        this.commentList = ((ListViewEx)findViewById(R.id.screenshot_show_comment));
        this.commentList.setCanLoadMore(true);
        this.commentList.setOnLoadMoreListener(new RepliesLoadMoreListener(this));
        this.commentList.setVerticalScrollBarEnabled(false);
        // loadPage's callback calls setLoadMorePhaseFinished(true) again after every response.
        this.commentList.setLoadMorePhaseFinished(true);
        this.adapter = new ReplyAdapter(this);
        this.commentList.setAdapter(this.adapter);
        this.commentList.setOnItemClickListener(new ReplyItemClickListener(this));
        // The hint is inflated on its own and laid over the comments container at full size. It
        // starts hidden, and only loadPage's callback changes it.
        this.noContentView = View.inflate(getBaseContext(), R.layout.no_content_hint, null);
        ((RelativeLayout)findViewById(R.id.screenshot_comments_view)).addView(this.noContentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.noContentView.setVisibility(View.GONE);
    }

    private void updateTitle()
    {
        setTitle(R.string.screen_shot_screenshotshow_comment_replies);
    }

    private void initListView()
    {
        this.commentList = ((ListViewEx)findViewById(R.id.screenshot_show_comment));
        this.commentList.setCanLoadMore(true);
        this.commentList.setOnLoadMoreListener(new RepliesLoadMoreListener(this));
        this.commentList.setVerticalScrollBarEnabled(false);
        this.commentList.setLoadMorePhaseFinished(true);
        this.adapter = new ReplyAdapter(this);
        this.commentList.setAdapter(this.adapter);
        this.commentList.setOnItemClickListener(new ReplyItemClickListener(this));
    }

    /**
     * The first page replaces the adapter data, a later page is added after it. A failed response
     * leaves both the list and the hint unchanged.
     */
    final void loadPage(int pageIndex)
    {
        String str = this.userId;
        Context localContext = getBaseContext();
        // The callback dereferences commentList, adapter and noContentView, so initViews must have
        // run before a response is delivered.
        ApiCallback callback = new ApiCallback()
        {
            @Override
            public final void onResult(Object result)
            {
                ApiResponse response = (ApiResponse)result;
                // This is set before the success check, so the list also leaves its loading phase
                // when the request fails.
                ScreenShotShowCommentRepliesActivity.this.commentList.setLoadMorePhaseFinished(true);
                if (response.isSuccess())
                {
                    // Later pages start from a copy of the current data: with 20 rows shown, page
                    // 2 returning 20 more yields 40. Page 1 starts from an empty list, so it
                    // replaces what was shown.
                    ArrayList<ScreenshotReplyInfo> replies = new ArrayList<>(pageIndex > 1
                            ? adapter.getData() : new ArrayList<ScreenshotReplyInfo>());
                    // A successful response without data still replaces page 1 with an empty list,
                    // which makes the hint visible.
                    if (response.getData() != null)
                    {
                        ScreenshotReplyInfo[] replyInfos = ((ScreenshotReplyInfoCollection)response.getData()).getReplyInfos();
                        for (ScreenshotReplyInfo info : replyInfos)
                        {
                            replies.add(info);
                        }
                    }
                    ScreenShotShowCommentRepliesActivity.this.adapter.setData(replies);
                    if (replies.size() == 0)
                        ScreenShotShowCommentRepliesActivity.this.noContentView.setVisibility(View.VISIBLE);
                    else
                        ScreenShotShowCommentRepliesActivity.this.noContentView.setVisibility(View.GONE);
                }
            }
        };
        // The third argument is a fixed 0L; the timeStamp field is not sent.
        ScreenShotShowRequests.getCommentReplies(localContext, str, 0L, pageIndex, PAGE_SIZE).execute(callback);
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        this.activity = this;
        super.onCreate(paramBundle);
        // Missing extras fall back to null, 0 and 0L. Any exception while reading them is
        // swallowed, which leaves the fields at those same values.
        try
        {
            Intent localIntent = getIntent();
            this.userId = localIntent.getStringExtra("userId");
            this.repliesCount = localIntent.getIntExtra("repliesCnt", 0);
            this.timeStamp = localIntent.getLongExtra("timeStamp", 0L);
        }
        catch (Exception localException)
        {
        }
        // The request is sent before the views are built; see loadPage for what its callback
        // needs.
        loadFirstPage();
        initViews();
    }

    /**
     * Renders the ScreenshotReplyInfo list held by BaseListAdapter. loadPage replaces that list as
     * a whole through setData.
     */
    static final class ReplyAdapter extends BaseListAdapter<ScreenshotReplyInfo>
    {
        private LayoutInflater inflater;

        public ReplyAdapter(Context paramContext)
        {
            super(paramContext);
            this.inflater = LayoutInflater.from(paramContext);
        }

        /**
         * Applies the same binding rules as getView to an existing holder. Nothing is written
         * unless the reply, its screenshot info, its comment info and the comment's user info are
         * all present.
         */
        private void bindView(ReplyViewHolder paramReplyViewHolder, int paramInt)
        {
            ScreenshotReplyInfo localScreenshotReplyInfo = getItem(paramInt);
            if ((localScreenshotReplyInfo == null) || (localScreenshotReplyInfo.getScreenshotInfo() == null) || (localScreenshotReplyInfo.getCommentInfo() == null) || (localScreenshotReplyInfo.getCommentInfo().getUserInfo() == null))
                return;
            UserInfo localUserInfo = localScreenshotReplyInfo.getCommentInfo().getUserInfo();
            // An empty or null name falls back to the user id.
            if (!TextUtils.isEmpty(localUserInfo.getName()))
                paramReplyViewHolder.userName.setText(localUserInfo.getName());
            else
                paramReplyViewHolder.userName.setText(localUserInfo.getId());
            paramReplyViewHolder.comment.setText(localScreenshotReplyInfo.getCommentInfo().getComment());
            ImageLoadConfig.ImageLoadRequest localImageLoadRequest = ImageLoader.with(getContext()).load(localUserInfo.getIcon());
            localImageLoadRequest.placeholderResId = R.drawable.screenshots_show_collect_head;
            localImageLoadRequest.circleCrop = true;
            localImageLoadRequest.into(paramReplyViewHolder.icon);
            String str = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(localScreenshotReplyInfo.getCommentInfo().getCreateTime()));
            paramReplyViewHolder.createTime.setText(str);
            paramReplyViewHolder.subject.setText(localScreenshotReplyInfo.getScreenshotInfo().getSubject());
        }

        @Override
        public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
        {
            // A recycled row reuses the holder stored in its tag. A new row is inflated and its
            // five child views are looked up once and cached.
            ReplyViewHolder localReplyViewHolder;
            View localView = paramView;
            try
            {
                if (localView != null)
                {
                    localReplyViewHolder = (ReplyViewHolder)localView.getTag();
                }
                else
                {
                    localReplyViewHolder = new ReplyViewHolder();
                    localView = this.inflater.inflate(R.layout.screenshot_show_comment_reply_item, null);
                    localReplyViewHolder.icon = ((ImageView)localView.findViewById(R.id.comment_user_icon));
                    localReplyViewHolder.userName = ((TextView)localView.findViewById(R.id.comment_user_name));
                    localReplyViewHolder.comment = ((TextView)localView.findViewById(R.id.comment));
                    localReplyViewHolder.createTime = ((TextView)localView.findViewById(R.id.comment_create_time));
                    localReplyViewHolder.subject = ((TextView)localView.findViewById(R.id.subject));
                    localView.setTag(localReplyViewHolder);
                }
                ScreenshotReplyInfo localScreenshotReplyInfo = getItem(paramInt);
                // Rows whose reply lacks any of the four nested objects are returned without being
                // rebound.
                if ((localScreenshotReplyInfo != null) && (localScreenshotReplyInfo.getScreenshotInfo() != null) && (localScreenshotReplyInfo.getCommentInfo() != null) && (localScreenshotReplyInfo.getCommentInfo().getUserInfo() != null))
                {
                    UserInfo localUserInfo = localScreenshotReplyInfo.getCommentInfo().getUserInfo();
                    if (!TextUtils.isEmpty(localUserInfo.getName()))
                        localReplyViewHolder.userName.setText(localUserInfo.getName());
                    else
                        localReplyViewHolder.userName.setText(localUserInfo.getId());
                    localReplyViewHolder.comment.setText(localScreenshotReplyInfo.getCommentInfo().getComment());
                    // The avatar is loaded circle-cropped, and the placeholder drawable is shown
                    // until the icon arrives.
                    ImageLoadConfig.ImageLoadRequest localImageLoadRequest = ImageLoader.with(getContext()).load(localUserInfo.getIcon());
                    localImageLoadRequest.placeholderResId = R.drawable.screenshots_show_collect_head;
                    localImageLoadRequest.circleCrop = true;
                    localImageLoadRequest.into(localReplyViewHolder.icon);
                    // SimpleDateFormat treats the boxed Long as epoch milliseconds and prints it
                    // in the default time zone as "yyyy-MM-dd HH:mm".
                    String str = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(localScreenshotReplyInfo.getCommentInfo().getCreateTime()));
                    localReplyViewHolder.createTime.setText(str);
                    localReplyViewHolder.subject.setText(localScreenshotReplyInfo.getScreenshotInfo().getSubject());
                }
                return localView;
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
                return localView;
            }
        }

        /**
         * Caches one row's icon and four text views, so scrolling rebinds without repeated
         * findViewById calls.
         */
        static final class ReplyViewHolder
        {
            ImageView icon;
            TextView userName;
            TextView comment;
            TextView createTime;
            TextView subject;
        }
    }
}
