/*
 * A paged app list screen that subclasses fill by overriding loadData(page) and reporting each
 * result through onDataLoaded. onCreate wires a ListViewEx to an AppAdapter and a load-more
 * listener. currentPage and totalCount are shared between these paths: load-more raises
 * currentPage and calls loadData only while the adapter holds fewer rows than totalCount, and a
 * retry reloads currentPage. While the screen is resumed, a local broadcast receiver refreshes the
 * rows when the local-app-changed action arrives. Subclasses must call super.onCreate before their
 * first loadData, because the list and adapter are created there.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.adapter.AppAdapter;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImagePauseOnScrollListener;

import java.util.ArrayList;

import valdezo.valdezo.R;

public class AppBaseListActivity extends LoadingActivity
{
    private static final String TAG = "AppBaseListActivity";

    private ListViewEx listView;
    private AppAdapter adapter;
    /**
     * The last page requested. It starts at 1 in onCreate and rises by one for each accepted
     * load-more, so onLoadFailClick retries the failed page rather than skipping it.
     */
    protected int currentPage;
    /**
     * Set only from page 1's result. It stays 0 until then, so load-more declines before the first
     * page arrives.
     */
    protected int totalCount;

    /**
     * Hook that receives the 1-based page to fetch; the base does nothing with it. An override
     * should end in onDataLoaded on success, or showRetry on failure.
     */
    protected void loadData(int page) {
        // Override in subclass
    }

    /**
     * Page 1 stores the total and clears the adapter, so a reload replaces rows. Later pages
     * append. Any page hides the loading layer, which a retry shows. Load-more stays on while
     * fewer rows than the total are shown; with 10 of 25 shown it stays on, and with 25 of 25 it
     * turns off.
     */
    protected final void onDataLoaded(ArrayList<AppInfo2> data, int page, int total) {
        if (page == 1) {
            totalCount = total;
            adapter.apps.clear();
        }
        hideLoading();

        adapter.addData(data);
        adapter.notifyDataSetChanged();

        int count = adapter.getCount();
        if (count < totalCount) {
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setLoadMorePhaseFinished(true);
    }

    @Override
    protected boolean useDarkStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        listView = (ListViewEx) findViewById(R.id.app_list);

        adapter = new AppAdapter(getBaseContext(), true);
        listView.setAdapter(adapter);
        listView.setLoadMoreView(new RCLoadingViewV2(getBaseContext()));
        listView.setOnScrollListener(new ImagePauseOnScrollListener());
        listView.setOnLoadMoreListener(new ListViewEx.LoadMoreListener() {
            @Override
            public boolean onLoadMore(ListView view) {
                // Declines without loading once every row is shown. With totalCount 25 and 25
                // rows, load-more turns off; with 10 rows, currentPage goes to 2 and page 2 is
                // requested.
                if (adapter.getCount() >= totalCount) {
                    listView.setCanLoadMore(false);
                    return false;
                } else {
                    currentPage++;
                    loadData(currentPage);
                    return true;
                }
            }
        });
        // Set last, and read by subclasses right after super.onCreate to fetch page 1.
        currentPage = 1;
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        // The loading layer is shown again here; onDataLoaded hides it once the retried page
        // arrives.
        showLoading();
        loadData(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is unregistered while the screen is paused, so this refresh picks up any
        // change missed in that time. The adapter can be null only if onCreate did not reach its
        // creation.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        registerLocalAppReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterLocalAppReceiver();
    }

    /**
     * Only refreshes the existing row views and does not refetch anything. It is registered in
     * onResume and unregistered in onPause, so it only fires while the screen is in front.
     */
    private BroadcastReceiver localAppReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.trace();
            if (action.equals("com.xiaomi.assistant.LOCAL_APP_CHANGED")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void registerLocalAppReceiver() {
        IntentFilter filter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(localAppReceiver, filter);
    }

    private void unregisterLocalAppReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localAppReceiver);
    }
}
