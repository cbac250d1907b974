/*
 * Shows one store app, named by the "app_id" extra, as the single row of an AppAdapter list.
 * onCreate sets up the list and starts loadApp behind the loading view. The callback either
 * replaces the adapter's apps with the fetched entry and titles the screen with the app's name, or
 * shows the retry view. A tap on that retry view loads again.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.adapter.AppAdapter;
import com.xiaomi.mitv.phone.assistant.request.AppRequestManager;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.util.Collections;

import valdezo.valdezo.R;

/**
 * One app of the store (extra "app_id"): its row with the install / open button of the TV.
 */
public class AppDetailActivity extends LoadingActivity {
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        adapter = new AppAdapter(this, false);
        ((ListView) findViewById(R.id.app_list)).setAdapter(adapter);
        showLoading();
        loadApp();
    }

    private void loadApp() {
        // A missing "app_id" extra is passed on as null; the request itself and its result are
        // left to AppRequestManager.
        AppRequestManager.getAppDetail(this, getIntent().getStringExtra("app_id")).execute(new ApiCallback<ApiResponse<MiAppInfo>>() {
            @Override
            public void onResult(ApiResponse<MiAppInfo> response) {
                hideLoading();
                if (response.isSuccess() && response.getData() != null) {
                    setTitle(response.getData().getAppName());
                    // Clearing first means a retried load does not add a second copy of the row.
                    adapter.apps.clear();
                    // The MiAppInfo goes in as its AppInfo2 supertype, inside a one-item list.
                    adapter.addData(Collections.<AppInfo2>singletonList(response.getData()));
                    adapter.notifyDataSetChanged();
                } else {
                    showRetry();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The row is redrawn each time the screen comes back to the front, so the adapter draws it
        // again from its current state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Taps on the loading view are ignored; only the failure view starts a new load.
     */
    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        // A retry shows the loading view again before the request, matching the first load in
        // onCreate.
        showLoading();
        loadApp();
    }
}
