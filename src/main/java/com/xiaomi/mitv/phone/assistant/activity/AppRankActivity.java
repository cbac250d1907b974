/*
 * Shows the app ranking through the paged base list, as one request with no page number. The
 * callback passes the ranking's length as the total, so page 1 already fills the total and
 * load-more ends there. A failure shows retry, which sends the same request again.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.AppRequestManager;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.assistant.request.model.MiRankAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valdezo.valdezo.R;

public class AppRankActivity extends AppBaseListActivity
{
    private static final String TAG = "AppRankActivity";
    private LoadingDialog loadingDialog;

    @Override
    protected final void loadData(int page) {
        super.loadData(page);
        Context context = getBaseContext();
        ApiCallback<ApiResponse<MiRankAppInfo[]>> apiCallback = new ApiCallback<ApiResponse<MiRankAppInfo[]>>()
        {
            @Override
            public final void onResult(ApiResponse<MiRankAppInfo[]> netResponse) {
                // Hidden before branching, so success and failure both remove the loading layer.
                hideLoading();
                if (netResponse.isSuccess() && netResponse.getData() != null && netResponse.getData()
                        .length != 0) {
                    List infos = Arrays.asList(netResponse.getData()[0].getMiAppInfos());
                    // Because the total is the list's own size, for example 30 rows out of a total
                    // of 30, no further page is ever requested.
                    onDataLoaded(new ArrayList<AppInfo2>(infos), page, infos.size());
                } else {
                    showRetry();
                }
            }
        };
        // The request takes only the context, so every retry fetches the same full ranking.
        AppRequestManager.getRankApps(context).execute(apiCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it creates the list and adapter and sets currentPage to
        // 1.
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_rank);
        showLoading();
        loadData(currentPage);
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
        // Created and shown once, when the window first gains focus; onDestroy dismisses it if it
        // is still showing.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new LoadingDialog(AppRankActivity.this);
            loadingDialog.show(getWindow().getDecorView());
        }
    }
}
