/*
 * Lists the apps in one category, page by page, on top of AppBaseListActivity. onCreate reads the
 * category id and name from the launching intent, titles the screen with the name, shows the
 * loading layer and requests page 1. Each page fetched in loadData goes to onDataLoaded with the
 * server's total, which decides whether load-more stays on. A failure shows retry, and the base
 * class then re-requests the same page.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.AppRequestManager;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.LoadingDialog;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListActivity extends AppBaseListActivity
{
    private static final String TAG2 = "AppListActivity";
    private static final int PAGE_SIZE = 10;

    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_NAME = "category_name";

    /**
     * A one-element array built from the intent extra, sent with the page number on every request.
     */
    private String[] categoryIds;
    private String categoryName;
    private LoadingDialog loadingDialog;

    @Override
    protected final void loadData(final int page) {
        super.loadData(page);
        LogUtil.d(TAG2, "loadData :" + page);

        Context context = getBaseContext();
        ApiCallback apiCallback = new ApiCallback<ApiResponse<MiCategoryAppInfo[]>>() {
            @Override
            public final void onResult(ApiResponse<MiCategoryAppInfo[]> netResponse) {
                // Success requires a non-null, non-empty data array; only element 0 is read.
                if (netResponse.isSuccess() && netResponse.getData() != null && netResponse.getData().length != 0) {
                    LogUtil.d(TAG2, "netResponse.getData()[0].getTotal() = " + netResponse.getData()[0].getTotal());
                    List infos = Arrays.asList(netResponse.getData()[0].getMiAppInfos());
                    // Passing the server's total, not the size of this page, keeps load-more on
                    // until the adapter holds that many rows in all.
                    onDataLoaded(new ArrayList<AppInfo2>(infos), page, netResponse.getData()[0].getTotal());
                } else {
                    if (netResponse.getData() != null) {
                        LogUtil.d(TAG2, "load failed : " + netResponse.getData().length);
                    }
                    // On failure the data length is logged if any data came back, then retry is
                    // shown.
                    showRetry();
                }
            }
        };
        AppRequestManager.getCategoryApps(context, categoryIds, page).execute(apiCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since it builds the list and adapter and sets currentPage to 1, which
        // the loadData call below uses.
        super.onCreate(savedInstanceState);

        String categoryId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        categoryIds = new String[]{categoryId};
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        setTitle(categoryName);

        showLoading();
        loadData(currentPage);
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
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Shown once, on the first focus gain, and dismissed in onDestroy if it is still showing.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new LoadingDialog(AppListActivity.this);
            loadingDialog.show(getWindow().getDecorView());
        }
    }
}
