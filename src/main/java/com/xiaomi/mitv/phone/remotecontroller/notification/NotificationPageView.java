/*
 * A list page for one tab of the notifications screen that loads its rows from the comment server.
 * getData shows the spinner only when the list is empty and requests the user or system feed for
 * the current user. When the answer comes, it ends the pull-to-refresh, then either shows retry or
 * replaces all rows. Both refresh from the tab host and the pull-down go through getData.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.app.Activity;
import android.net.Uri;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.phone.remotecontroller.common.TabPageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.NotificationAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

import java.util.List;

/**
 * One tab of the notifications screen: tab 0 lists the replies to the user's comments (each with
 * a reply button), tab 1 the system notices, as the comment server sends them.
 */
public class NotificationPageView extends FrameLayout implements TabPageView {
    /**
     * 0 means the user's replies; any other value is treated as system notices.
     */
    private final int tab;
    private final PullDownRefreshListView listView;
    private final IconTextLoadingView loadingView;
    private final NotificationAdapter adapter;

    public NotificationPageView(Activity activity, IconTextLoadingView.LoadingClickListener loadingListener,
            int tab) {
        super(activity);
        this.tab = tab;
        listView = new PullDownRefreshListView(activity);
        addView(listView);
        loadingView = new IconTextLoadingView(activity);
        loadingView.setCallBack(loadingListener);
        addView(loadingView);
        // On tab 0 the activity must implement NotificationAdapter.Callback, or this cast throws;
        // other tabs pass no callback and so get no reply button.
        adapter = new NotificationAdapter(activity, tab == 0 ? (NotificationAdapter.Callback) activity : null);
        listView.setAdapter(adapter);
    }

    public void setRefreshListener(PullDownRefreshListView.OnRefreshListener listener) {
        listView.setRefreshListener(listener);
    }

    public void getData() {
        // With rows already shown, a reload keeps them on screen instead of covering them with the
        // spinner.
        if (adapter.isEmpty()) {
            loadingView.showLoading();
        }
        // Example: tab 0 asks for "/epg/user/notifications?type=user&uid=" followed by the encoded
        // user id; tab 1 uses type=system.
        EpgDataManager.getInstance().request("/epg/user/notifications?type=" + (tab == 0 ? "user" : "system")
                + "&uid=" + Uri.encode(UserUtils.getUserId()),
                new TypeToken<List<BaseCommentData>>() {}.getType(), false, data -> {
                    listView.onRefreshComplete();
                    // A null answer is taken as a failed load: retry is shown, and any existing
                    // rows are left as they were.
                    if (data == null) {
                        loadingView.showRetry();
                        return;
                    }
                    loadingView.hideLoading();
                    // Clearing first makes each load a full replacement, not an append.
                    adapter.clear();
                    adapter.addAll((List<BaseCommentData>) data);
                });
    }

    @Override
    public void onSearchCancel() {
    }

    @Override
    public void onSearchExit() {
    }

    @Override
    public void refresh() {
        getData();
    }
}
