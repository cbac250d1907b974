/*
 * Shows the user's notifications in two swipeable tabs and lets the user reply to a comment from
 * either tab. Pages are built only when the pager asks for them, and each page fetches its own
 * data. New-item counts arrive as intent extras and show as a red dot on the tab labels in
 * onResume. Selecting a tab zeroes that tab's count, and the remaining counts go back to the
 * caller when the user presses back. Reply clicks from the adapter open a shared input view and
 * record the comment's program fields, which the send click passes to the presenter.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseMultiTabActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.PagerTitle;
import com.xiaomi.mitv.phone.remotecontroller.epg.CommentReplyPresenter;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CommentInputView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.NotificationAdapter;
import com.xiaomi.mitv.phone.remotecontroller.stats.AnalyticsEvents;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.ArrayList;

import valdezo.valdezo.R;

public class UserNotificationActivity extends BaseMultiTabActivity implements CommentReplyPresenter.Callback, NotificationAdapter.Callback
{
    /**
     * Same key that onCreate reads as the starting tab index.
     */
    public static final String DEFAULT_TAB_KEY = "default_tab";
    private static final String TAG = "UserNoteActivity";
    /**
     * Static and assigned in onCreate, so onTabChanged depends on onCreate having run first.
     */
    private static EpgDataManager userManager;
    /**
     * Together with the three fields after it, holds the comment whose reply was last clicked;
     * onReplyClicked fills them and sendClickListener reads them.
     */
    private String programId;
    private String programName;
    private String programPoster;
    private String eventId;
    private CommentReplyPresenter presenter;
    protected PagerTitle tabTitle;
    /**
     * One drawable shared by both tab labels, so its bounds are set again before each use.
     */
    Drawable redDot;
    private CommentInputView replyView;
    private View.OnClickListener sendClickListener;
    /**
     * Unread counts for the second tab and the first tab, seeded from the intent and zeroed when
     * their tab is selected.
     */
    private int sysNewCount;
    private int userNewCount;
    
    public UserNotificationActivity() {
        super();
        // Reads the program fields when the click happens, not when the listener is made, so it
        // always sends for the latest reply target.
        this.sendClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                UserNotificationActivity.this.presenter.send(UserNotificationActivity.this.programId, UserNotificationActivity.this.eventId, UserNotificationActivity.this.programName, UserNotificationActivity.this.programPoster);
            }
        };
        this.userNewCount = 0;
        this.sysNewCount = 0;
    }
    
    /**
     * Always animates the scroll to the chosen tab.
     */
    private void selectTab(final int tab) {
        this.onTabChanged(tab, true);
    }
    
    @Override
    public final void onReplyClicked(final BaseCommentData baseCommentData) {
        // Shows the input view before the presenter fills it, then keeps the comment's program
        // data for the later send.
        this.replyView.setVisibility(View.VISIBLE);
        this.presenter.showReply(baseCommentData);
        this.programId = baseCommentData.programid;
        this.eventId = baseCommentData.eventid;
        this.programName = baseCommentData.program_name;
        this.programPoster = baseCommentData.program_poster;
        EventTracker.track(new AnalyticsEvents.ReplyEvent("ClickReply"));
    }
    
    @Override
    public final void onSendReply(final String commentId, final String content) {
        // Hides the input view first, then posts the reply through the shared comment service.
        this.replyView.setVisibility(View.GONE);
        ProgramCommentService.getInstance().reply(commentId, content);
        EventTracker.track(new AnalyticsEvents.ReplyEvent("SendReply"));
    }
    
    @Override
    public final void onInputFocusChanged(final boolean hasFocus) {
    }
    
    @Override
    public final void onSoftInputVisibilityChanged(final boolean visible) {
    }
    
    @Override
    public final void onCloseRequested() {
        // Hides the keyboard before finishing so it does not stay up over the previous screen.
        this.hideSoftInput();
        this.finish();
    }
    
    @Override
    public final void onSendStarted() {
    }
    
    @Override
    public final void onSendSucceeded() {
    }
    
    @Override
    public final void onSendFailed() {
    }
    
    @Override
    protected final void loadData(final boolean force) {
        // Ignores force and refreshes only a page already cached for the current tab; if that page
        // was never built nothing happens here, because createPage fetches data itself.
        LogUtil.trace();
        final NotificationPageView page = (NotificationPageView)this.pagerAdapter.getCachedPage(this.currentTab);
        if (page != null) {
            page.getData();
        }
    }
    
    @Override
    public final boolean isCurrentTab(final int tab) {
        return this.currentTab == tab;
    }
    
    @Override
    protected final void onTabChanged(final int currentTab, final boolean smoothScroll) {
        // An index outside either the label list or the adapter count is ignored with no change at
        // all.
        if (currentTab >= 0 && currentTab < this.pageViews.size() && currentTab < this.pagerAdapter.getCount()) {
            if (this.currentTab != currentTab) {
                this.pagerAdapter.getCachedPage(this.currentTab);
            }
            this.currentTab = currentTab;
            ((TextView)this.pageViews.get(this.currentTab)).setCompoundDrawables(null, null, null, null);
            // Tab 0 owns the user count and any other tab the system count; selecting tab 1, for
            // example, sets sysNewCount to 0, so back then reports 0 for it.
            if (this.currentTab == 0) {
                this.userNewCount = 0;
            }
            else {
                this.sysNewCount = 0;
            }
            // Closes any open reply input when the tab changes.
            this.presenter.hide();
            // Writes the tab into the shared data manager so other code can read the last
            // notification tab.
            userManager.notificationTab = currentTab;
            super.viewPager.setCurrentItem(currentTab, smoothScroll);
            for (int i = 0; i < this.pageViews.size(); ++i) {
                ((MyTextView)this.pageViews.get(i)).setSelected(i == currentTab);
            }
        }
    }
    
    /**
     * Returns whatever counts are still unzeroed; tabs the user has selected report 0.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putExtra("USER_NEW_NOTIFICATION_COUNT", this.userNewCount);
        intent.putExtra("SYS_NEW_NOTIFICATION_COUNT", this.sysNewCount);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_user_notification);
        // Must come before any call to onTabChanged, which writes to this manager.
        UserNotificationActivity.userManager = (EpgDataManager)AppConfig.getEpgManager();
        this.mBaseActionBar.setTitle(R.string.my_notification);
        this.redDot = this.getResources().getDrawable(R.drawable.ic_notify_reddot);
        super.viewPager = (ViewPagerEx)this.findViewById(R.id.user_notification_pageviewer);
        // Mode 2 is View.OVER_SCROLL_NEVER, so no edge glow appears at the first or last page.
        super.viewPager.setOverScrollMode(2);
        super.viewPager.setVerticalScrollBarEnabled(false);
        super.viewPager.setHorizontalScrollBarEnabled(false);
        // Never intercepts touches, so the pager handles all swipes itself.
        super.viewPager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public final boolean shouldIntercept() {
                return false;
            }
            
            @Override
            public final void reset() {
            }
        });
        this.tabTitle = (PagerTitle)this.findViewById(R.id.user_notification_page_title);
        this.tabTitle.setIndicatorInvisible(false);
        this.tabTitle.setEvenLayout(true);
        // The tab indicator is sized from the margin_72 and margin_6 dimensions.
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(R.dimen.margin_72);
        final int dimensionPixelSize2 = this.getResources().getDimensionPixelSize(R.dimen.margin_6);
        this.tabTitle.setIndicatorSize(dimensionPixelSize, dimensionPixelSize2);
        this.tabTitle.bringToFront();
        // Labels and titles both come from the same string array, so the tab count equals its
        // length.
        super.tabLabels = this.getResources().getTextArray(R.array.user_notification_tab);
        super.tabTitles = this.getResources().getTextArray(R.array.user_notification_tab);
        super.pageViews = new ArrayList<>();
        final int dimensionPixelSize3 = this.getResources().getDimensionPixelSize(R.dimen.margin_40);
        // Builds one text label per title; the bottom padding is 9 px less than the top.
        for (int i = 0; i < super.tabTitles.length; ++i) {
            final MyTextView myTextView = (MyTextView)View.inflate(this.getApplicationContext(), R.layout.my_text_view, null);
            myTextView.setPadding(0, dimensionPixelSize3, 0, dimensionPixelSize3 - 9);
            myTextView.setText(super.tabTitles[i]);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12 sp.
            myTextView.setTextSize(2, 12.0f);
            super.pageViews.add(myTextView);
        }
        this.tabTitle.setTabs(super.pageViews);
        this.tabTitle.setOnPagerTitleListener(new TabTitleListener(this));
        super.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(final int currentTab) {
                UserNotificationActivity.this.tabTitle.setCurrentTab(currentTab);
                for (int i = 0; i < UserNotificationActivity.this.pageViews.size(); ++i) {
                    final MyTextView myTextView = (MyTextView)UserNotificationActivity.this.pageViews.get(i);
                    myTextView.setSelected(i == currentTab);
                    myTextView.setCompoundDrawables(null, null, null, null);
                }
            }
            
            @Override
            public final void onPageScrolled(final int position, final int offset) {
                UserNotificationActivity.this.tabTitle.onPageScrolled(position, offset);
            }
            
            @Override
            public final void onPageScrollStateChanged(final int state) {
                UserNotificationActivity.this.tabTitle.onPageScrollStateChanged(state);
            }
        });
        // The adapter's page count equals the number of tab labels.
        super.pagerAdapter = new NotificationPagerAdapter(this, super.pageViews.size());
        super.viewPager.setAdapter(super.pagerAdapter);
        final Intent intent = this.getIntent();
        // Starts on the tab named by DEFAULT_TAB_KEY, falling back to tab 0.
        this.currentTab = intent.getIntExtra("default_tab", 0);
        this.userNewCount = intent.getIntExtra("USER_NEW_NOTIFICATION_COUNT", 0);
        this.sysNewCount = intent.getIntExtra("SYS_NEW_NOTIFICATION_COUNT", 0);
        // Builds the reply input view and a presenter for it; this activity receives the
        // presenter's callbacks, and the send button uses sendClickListener.
        this.replyView = new CommentInputView(this);
        (this.presenter = new CommentReplyPresenter(this.replyView)).listener = this;
        this.presenter.setOnSendClickListener(this.sendClickListener);
        this.switchActionBar(null);
        EventTracker.track(new AnalyticsEvents.NotificationPageEvent());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the current tab without animation, which zeroes its count before the dot
        // checks below. For example, opened on tab 0 with a user count of 3 and a system count of
        // 2, only tab 1 ends up with a dot.
        this.loadData(false);
        this.onTabChanged(this.currentTab, false);
        // Expects at least two tabs in the label array.
        final TextView textView = (TextView)super.pageViews.get(0);
        final TextView textView2 = (TextView)super.pageViews.get(1);
        if (this.userNewCount > 0) {
            // Places the dot in a 16 by 16 px box raised by its own height, beside the end of the
            // label.
            this.redDot.setBounds(0, -16, 16, 0);
            textView.setCompoundDrawables(null, null, this.redDot, null);
        }
        else {
            textView.setCompoundDrawables(null, null, null, null);
        }
        if (this.sysNewCount > 0) {
            this.redDot.setBounds(0, -16, 16, 0);
            textView2.setCompoundDrawables(null, null, this.redDot, null);
            return;
        }
        textView2.setCompoundDrawables(null, null, null, null);
    }
    
    @Override
    public void onSearchModeChanged(boolean searchMode) {
    }

    @Override
    public final void refreshSearchTab() {
        // Refreshes only when a page is cached at position 4; otherwise it does nothing.
        final NotificationPageView page = (NotificationPageView)super.pagerAdapter.getCachedPage(4);
        if (page != null) {
            page.refresh();
        }
    }
    
    @Override
    public final void onLoginRequired() {
        // Starts login with request code 60001 for this activity.
        ActivityNavigator.requestLogin(60001, this);
    }
    
    @Override
    public void afterTextChanged(final Editable editable) {
    }
    
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
    
    /**
     * Builds each tab's page the first time the pager needs it.
     */
    private final class NotificationPagerAdapter extends BaseMultiTabActivity.TabPagerAdapter
    {
        public NotificationPagerAdapter(final Activity activity, final int count) {
            super(activity, count);
        }
        
        @Override
        public final View createPage(final int position) {
            LogUtil.trace();
            // Each page gets the base activity's loading and pull-down listeners plus its
            // position, and starts loading at once, so a new page is filled without loadData.
            final NotificationPageView page = new NotificationPageView(activity, UserNotificationActivity.this.loadingListener, position);
            page.setRefreshListener(UserNotificationActivity.this.pullDownListener);
            page.getData();
            return page;
        }
    }
}
