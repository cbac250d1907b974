/*
 * Lists the APK files found on the device, loaded off the main thread by LoadApkTask through
 * LocalApkLoader. onCreate adds a header row and shows the loading layer. It then starts the task
 * at once, or on API 23 and above without read-storage permission asks for it first, and
 * onRequestPermissionsResult then starts the task or shows a retry message. The task's result sets
 * the header's count text and, when non-empty, a new AppAdapter. While resumed, the screen
 * registers itself with ApkPostManager through a weak reference and listens for the
 * local-app-changed broadcast; onPause undoes both.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.adapter.AppAdapter;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.LoadingDialog;
import com.xiaomi.mitv.phone.assistant.utils.ApkPostManager;
import com.xiaomi.mitv.phone.assistant.utils.LocalApkLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import valdezo.valdezo.R;

public class AppLocalActivity extends LoadingActivity
{
    private static final String TAG = "AppLocalActivity";

    private ListViewEx listView;
    /**
     * The header row's text view, set to a plural count string when the task finishes.
     */
    private TextView headerTitle;
    /**
     * Stays null until a non-empty result arrives, which is why the receiver checks it before
     * refreshing.
     */
    private AppAdapter adapter;
    private LoadingDialog loadingDialog;

    private void showTitle() {
        setTitle(R.string.local_apk);
    }

    /**
     * Called from doInBackground, so the file scan runs off the UI thread.
     */
    private ArrayList<LocalApkInfo> loadLocalApks() {
        return LocalApkLoader.loadLocalApks(this);
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
    }

    private BroadcastReceiver localAppReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.xiaomi.assistant.LOCAL_APP_CHANGED")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void registerLocalAppReceiver() {
        IntentFilter filter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(localAppReceiver, filter);
    }

    private void unregisterLocalAppReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localAppReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_local);
        showTitle();
        listView = (ListViewEx) findViewById(R.id.app_list);
        View titleView = LayoutInflater.from(
                        getBaseContext()).inflate(R.layout.video_listview_title_item, null);
        titleView.setBackgroundResource(R.drawable.card_break_1);
        // The top padding comes from a dimension resource in pixels and is truncated to int.
        titleView.setPadding(0, (int)getBaseContext().getResources().getDimension(R.dimen.margin_45), 0, 0);
        headerTitle = (TextView) titleView.findViewById(R.id.title_textview);
        // Added before any adapter is set; on older platform versions ListView rejects header
        // views added after setAdapter.
        listView.addHeaderView(titleView);

        showLoading();
        // Runtime permission checks exist only from API 23. Below that the permission is granted
        // at install, so the task starts directly.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the result handler does not check the code.
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            new LoadApkTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApkPostManager apkPostManager = ApkPostManager.getInstance();
        if (this != null) {
            // A weak reference lets ApkPostManager reach this screen while it is in front without
            // keeping it alive; onPause clears it.
            apkPostManager.activityRef = new WeakReference<>(this);
        }
        registerLocalAppReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as from a cancelled request, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new LoadApkTask().execute();
        } else {
            hideLoading();
            showRetryWithText(R.string.apk_no_read_storage_permission_error);
        }
    }

    /**
     * A raw AsyncTask, so its result arrives as Object and is cast back to the list in
     * onPostExecute.
     */
    private final class LoadApkTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] params) {
            return loadLocalApks();
        }

        @Override
        protected final void onPostExecute(Object result) {
            ArrayList<LocalApkInfo> apks = (ArrayList<LocalApkInfo>) result;
            super.onPostExecute(apks);
            hideLoading();
            // A null result counts as zero files. For example, 3 files pick the plural form for 3
            // and fill it with 3.
            int count = apks != null ? apks.size() : 0;
            String header = getResources().getQuantityString(R.plurals.apk_file_list_view_header, count, new Object[]{count});
            headerTitle.setText(header);
            // With no files, no adapter is set; only the header shows the zero count.
            if (apks != null && apks.size() != 0) {
                adapter = new AppAdapter(getBaseContext(), false);
                // The list is copied as AppInfo2 rows, with false passed to AppAdapter, unlike the
                // true the paged lists pass.
                adapter.addData(new ArrayList<AppInfo2>(apks));
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropped on pause so ApkPostManager only reaches this screen while it is in front.
        ApkPostManager.getInstance().activityRef = null;
        unregisterLocalAppReceiver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new LoadingDialog(AppLocalActivity.this);
            loadingDialog.show(getWindow().getDecorView());
        }
    }
}
