/*
 * Lists TV screenshots saved on the phone and lets the user capture new ones from the connected
 * TV. On start it scans DCIM/Screenshots for PNG or JPG files whose lower-cased names start with
 * "mitvscreenshot", sorts them newest first into mFileInfoList, and shows them two per row under a
 * header with a capture button. A successful capture is inserted at the front of the same list.
 * Tapping a picture opens ScreenShotSubmitActivity, and the selection flags it returns are copied
 * back into the list, which also sets mSelectState. Every list refresh goes through
 * notifyDataSetChanged posted on mHandler.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.account.AccountUtil;
import com.xiaomi.mitv.phone.assistant.ui.dialog.LoadingDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import valdezo.valdezo.R;

public class ScreenShotListActivity extends BaseActivity {

    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * activity, which for an Activity is the main thread; runnables posted to it touch the adapter
     * there.
     */
    Handler mHandler = null;
    ScreenShotAdapter mAdapter = null;

    /**
     * Shared model for the adapter, the capture callback and onActivityResult; index i in this
     * list is the index stored in the indexTag of the picture views.
     */
    ArrayList<FileInfo> mFileInfoList = null;
    /**
     * Set by loadScreenShotFiles to the absolute path of the Screenshots folder under the public
     * DCIM directory.
     */
    private String mCachePath = null;

    private static final String TAG = "ScreenShotListActivity";
    private LoadingDialog mLoadingDialog;
    /**
     * Assigned in onCreate before anything else uses it, so the screenshot helper calls and toasts
     * always receive a live context.
     */
    private Activity mContext;
    private TextView mTitleTV;

    private static final int REQUEST_PERMISSION_CODE = 111;

    /**
     * True when at least one file carries selected == 1 after returning from the detail screen;
     * while true, getView shows the overlay and checkbox on every filled slot.
     */
    private boolean mSelectState = false;

    /**
     * Caches the six views of one two-slot row, so a recycled row skips the findViewById lookups.
     */
    private final class ViewHolder {
        ImageView leftImage = null;
        ImageView leftCheckBox = null;
        ImageView leftOverwrap = null;
        ImageView rightImage = null;
        ImageView rightCheckBox = null;
        ImageView rightOverwrap = null;
    }

    /**
     * Builds the handler and an empty list before onCreate runs, so loadScreenShotFiles can append
     * to the list straight away.
     */
    public ScreenShotListActivity() {

        mHandler = new Handler();
        mFileInfoList = new ArrayList<FileInfo>();
    }

    /**
     * Reads the file index that getView stored under indexTag on the tapped image, not the
     * ListView position, so the header row does not shift the index.
     */
    public final class ItemPictureClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            // The tag is only set on slots that hold a file; empty slots are disabled in getView,
            // so their click listener does not fire.
            int seletedPos = (Integer) v.getTag(R.id.indexTag);
            LogUtil.log();

            try {
                bringPicDetail(seletedPos);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log();
            }
        }
    }

    /**
     * The list must be cleared first because loadScreenShotFiles appends to it instead of
     * replacing it.
     */
    private void clearAndReload() {

        LogUtil.log();
        mFileInfoList.clear();
        loadScreenShotFiles();
    }

    /**
     * Checks storage permission on Android 6.0 and later; if the permission is missing, the
     * capture is started later from onRequestPermissionsResult once the user grants it.
     */
    public final class ScreenShotButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            LogUtil.log();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 动态申请存储权限
                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // REQUEST_PERMISSION_CODE lets onRequestPermissionsResult tell this request
                    // apart from others.
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_CODE);
                } else {
                    takeScreenShot();
                }
            } else {
                takeScreenShot();
            }
        }
    }

    /**
     * Resets only the flags; callers must refresh the adapter themselves and set mSelectState.
     */
    private void clearSelection() {
        Iterator<FileInfo> itr = mFileInfoList.iterator();
        while (itr.hasNext()) {
            FileInfo file = itr.next();
            file.selected = 0;
        }
    }

    /**
     * Checks run in this order: a connected device, a non-null IP, a supported platform, and a
     * signed-in account. Each failed check shows its own toast and returns without capturing.
     */
    private void takeScreenShot() {

        // 找到当前连接的服务电视
        ParcelDeviceData deviceData = DeviceManager.getInstance().getConnectedDevice();
        // A null device means no TV is connected, so the user only sees a toast.
        if (deviceData == null) {
            Toast.makeText(getBaseContext(), "电视未连接无法截屏", Toast.LENGTH_SHORT)
                    .show();
        } else if (deviceData.ip != null) {
            // On these two TV platforms (as on the Wi-Fi remote) capture is refused with the
            // video-playback message.
            if (deviceData.platform == 204
                    || deviceData.platform == 601) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "暂不支持截取视频播放画面",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // 检查是否登录
                if (AccountUtil.getAccount(getBaseContext()) == null) {
                    Toast.makeText(getBaseContext(), "登录后才可以截屏",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // prepare is called before takeScreenShot with the same context.
                    ScreenShotHelper.prepare(mContext);
                    Toast.makeText(mContext, "正在截取电视屏幕",
                            Toast.LENGTH_SHORT).show();
                    // The result arrives through onResult. Toasts go through runOnUiThread and the
                    // list refresh through mHandler, so that UI work runs on the main thread
                    // whichever thread calls onResult.
                    ScreenShotHelper.takeScreenShot(mContext,
                            (DeviceManager.getInstance().getConnectedDevice().ip), deviceData,
                            new ScreenShotHelper.ScreenShotCallback() {

                                @Override
                                public void onResult(final int code, final String path) {

                                    LogUtil.log();
                                    // Code 0 means the image was written to path. Any other code
                                    // except 10001 falls through to the generic failure toast.
                                    if (code == 0) {

                                        File file = new File(path);
                                        FileInfo fileInfo = new FileInfo();
                                        fileInfo.name = file.getName();
                                        fileInfo.path = file.getPath();
                                        fileInfo.lastModified = file.lastModified();
                                        // Inserting at index 0 keeps the list newest first without
                                        // sorting again, because a new capture is the most recent
                                        // file.
                                        mFileInfoList.add(0, fileInfo);

                                        // A fresh capture ends selection mode: mSelectState
                                        // becomes false now, and the flags are cleared before the
                                        // posted refresh.
                                        clearSelectionAndRefresh();

                                    } else if (code == 10001) {

                                        // Code 10001 gets its own message about the TV page being
                                        // blocked from capture for privacy, separate from the
                                        // generic failure below.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                Toast.makeText(mContext, "电视页面涉及隐私禁止截屏", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                Toast.makeText(mContext, "截取电视屏幕失败", Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        } else {
            Toast.makeText(mContext, "截取电视屏幕失败，请检查设备连接设备",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each adapter row shows two files side by side: row p shows index 2p on the left and 2p + 1
     * on the right.
     */
    public final class ScreenShotAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public ScreenShotAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Rounds up so an odd file left over still gets a row; 5 files give (5 + 1) / 2 = 3
            // rows with the last right slot empty, and 0 files give 0 rows, leaving only the
            // header.
            int itemCnt = ((mFileInfoList.size() + 1) / 2);

            LogUtil.log();
            return itemCnt;
        }

        @Override
        public Object getItem(int position) {

            if (position == 0) {
                return 0;
            } else {
                return mFileInfoList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * A failure while binding a row is caught and logged, and the row view is still returned
         * so the ListView keeps working.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LogUtil.log();
            try {
                // A recycled view already carries its ViewHolder as its tag. A new one is
                // inflated, wired with click listeners once, and tagged.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.list_item_screen_shot,
                            null);

                    holder = new ViewHolder();
                    holder.leftImage = (ImageView) convertView
                            .findViewById(R.id.scree_shot_1);
                    holder.leftCheckBox = (ImageView) convertView
                            .findViewById(R.id.scree_shot_1_checkbox);
                    holder.leftOverwrap = (ImageView) convertView
                            .findViewById(R.id.scree_shot_overwrap_1);

                    holder.rightImage = (ImageView) convertView
                            .findViewById(R.id.scree_shot_2);
                    holder.rightCheckBox = (ImageView) convertView
                            .findViewById(R.id.scree_shot_2_checkbox);
                    holder.rightOverwrap = (ImageView) convertView
                            .findViewById(R.id.scree_shot_overwrap_2);

                    holder.leftImage.setOnClickListener(new ItemPictureClickListener());
                    holder.rightImage.setOnClickListener(new ItemPictureClickListener());

                    convertView.setTag(holder);

                }

                // Every slot is hidden and disabled first because a recycled row may still show
                // the state of another position; only slots backed by a file are turned back on
                // below.
                holder.leftImage.setVisibility(View.INVISIBLE);
                holder.rightImage.setVisibility(View.INVISIBLE);
                holder.leftCheckBox.setVisibility(View.INVISIBLE);
                holder.rightCheckBox.setVisibility(View.INVISIBLE);
                holder.leftOverwrap.setVisibility(View.INVISIBLE);
                holder.rightOverwrap.setVisibility(View.INVISIBLE);

                holder.leftImage.setEnabled(false);
                holder.rightImage.setEnabled(false);
                holder.leftCheckBox.setEnabled(false);
                holder.rightCheckBox.setEnabled(false);

                // For row 2 with 5 files, the left index is 4, which is below 5, so the slot is
                // filled; the right index is 5, which is not below 5, so the right slot stays
                // empty.
                if (position * 2 < mFileInfoList.size()) {
                    holder.leftImage.setEnabled(true);
                    holder.leftCheckBox.setEnabled(true);

                    LogUtil.log();
                    // The checkbox and the image both get the file index so handlers can find the
                    // FileInfo.
                    holder.leftCheckBox.setTag(R.id.indexTag, position * 2);

                    holder.leftImage.setTag(R.id.indexTag, position * 2);

                    if (mFileInfoList.get(position * 2).selected == 1) {
                        holder.leftCheckBox.setImageResource(R.drawable.check_box_focus);
                    } else {
                        holder.leftCheckBox.setImageResource(R.drawable.check_box_blue);
                    }

                    if (mSelectState) {
                        holder.leftOverwrap.setVisibility(View.VISIBLE);
                        holder.leftCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftOverwrap.setVisibility(View.INVISIBLE);
                        holder.leftCheckBox.setVisibility(View.INVISIBLE);
                    }
                    holder.leftImage.setVisibility(View.VISIBLE);

                    ImageLoadConfig.ImageLoadRequest req =
                            ImageLoader.with(ScreenShotListActivity.this)
                                    .load("file://" + mFileInfoList.get(position * 2).path);
                    req.placeholderResId = R.drawable.loading_normal;
                    req.into(holder.leftImage);
                }

                // Same binding as the left slot, for file index 2p + 1.
                if (position * 2 + 1 < mFileInfoList.size()) {
                    holder.rightImage.setEnabled(true);
                    holder.rightCheckBox.setEnabled(true);
                    LogUtil.log();
                    holder.rightCheckBox.setTag(R.id.indexTag, position * 2 + 1);
                    holder.rightImage.setTag(R.id.indexTag, position * 2 + 1);

                    if (mFileInfoList.get(position * 2 + 1).selected == 1) {

                        holder.rightCheckBox.setImageResource(R.drawable.check_box_focus);
                    } else {
                        holder.rightCheckBox.setImageResource(R.drawable.check_box_blue);
                    }

                    if (mSelectState) {
                        holder.rightOverwrap.setVisibility(View.VISIBLE);
                        holder.rightCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightOverwrap.setVisibility(View.INVISIBLE);
                        holder.rightCheckBox.setVisibility(View.INVISIBLE);
                    }
                    holder.rightImage.setVisibility(View.VISIBLE);

                    ImageLoadConfig.ImageLoadRequest req =
                            ImageLoader
                                    .with(ScreenShotListActivity.this)
                                    .load("file://" + mFileInfoList.get(position * 2 + 1).path);
                    req.placeholderResId = R.drawable.loading_normal;
                    req.into(holder.rightImage);
                } else {
                    // Disabling the overlay too keeps an empty right slot inert when the row is
                    // reused.
                    holder.rightImage.setEnabled(false);
                    holder.rightCheckBox.setEnabled(false);
                    holder.rightOverwrap.setEnabled(false);
                }

                View itemLayout = convertView.findViewById(R.id.scree_shot_list_item_layout);
                // The last row (index (n + 1) / 2 - 1, which is 2 for 5 files) gets the closing
                // card background and a bottom margin; earlier rows get the middle card background
                // with no padding.
                if (position == (mFileInfoList.size() + 1) / 2 - 1) {
                    convertView.setBackgroundResource(R.drawable.card_break_3);

                    itemLayout.setPadding(0, 0, 0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.milink_common_bottom_margin));
                } else if (position < ((mFileInfoList.size() + 1) / 2 - 1)) {
                    itemLayout.setPadding(0, 0, 0, 0);
                    convertView.setBackgroundResource(R.drawable.card_break_2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log();
            }
            return convertView;
        }
    }

    /**
     * Raw Comparator used by Collections.sort in loadScreenShotFiles; it casts both arguments to
     * FileInfo.
     */
    private static final class FileInfoComparator implements Comparator {
        private FileInfoComparator() {

        }

        @Override
        public int compare(Object first, Object second) {

            FileInfo fileInfo1 = (FileInfo) first;
            FileInfo fileInfo2 = (FileInfo) second;
            return compareModifiedDesc(fileInfo1, fileInfo2);
        }

        /**
         * Returns 1 when left is older, -1 when newer and 0 for equal times, so newer files sort
         * first. For times 100 and 200, compare(100, 200) is 1, which puts 200 ahead.
         */
        private static int compareModifiedDesc(FileInfo left, FileInfo right) {
            return Long.compare(right.lastModified, left.lastModified);
        }
    }

    private final class FileInfo {
        String name = null;
        String path = null;
        long lastModified = 0;

        //selectedvalue. 0: not selected; 1: selected
        int selected = 0;
    }

    /**
     * set the selected value to 0 in all FileInfo.
     */
    private void clearSelectionAndRefresh() {

        // Cleared at once so any row bound before the posted runnable runs already hides the
        // checkboxes.
        mSelectState = false;

        // Clearing the flags and notifying are posted together, so the adapter never sees the
        // flags cleared without a refresh.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                clearSelection();
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Appends every match to mFileInfoList and then sorts the whole list by lastModified
     * descending. Any exception is caught and logged, leaving whatever was added before the
     * failure.
     */
    private void loadScreenShotFiles() {

        LogUtil.log();

        FileInfoComparator comparator = new FileInfoComparator();

        try {
            // The folder is the Screenshots subfolder of the public DCIM directory on external
            // storage.
            File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "Screenshots");
            mCachePath = fileDir.getAbsolutePath();

            LogUtil.log();


            //only get PNG and JPG file
            File[] fileArray = new File(mCachePath).listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    // Lower-casing makes the match ignore case, so a name such as
                    // MiTvScreenShot_01.PNG is accepted, while a .jpeg file or another prefix is
                    // not.
                    String lowerName = candidate.getName().toLowerCase();
                    boolean ret = (lowerName.endsWith(".png") || lowerName.endsWith(".jpg"))
                            && lowerName.startsWith("mitvscreenshot");
                    return ret;
                }
            });

            // listFiles returns null when the folder is missing or cannot be read; in that case
            // the list is left unchanged.
            if (fileArray != null) {

                LogUtil.log();
                FileInfo fileInfo = null;
                for (File file : fileArray) {
                    // isFile skips directories whose names happen to match the filter.
                    if (file.isFile()) {
                        fileInfo = new FileInfo();
                        fileInfo.name = file.getName();
                        fileInfo.path = file.getPath();
                        fileInfo.lastModified = file.lastModified();

                        mFileInfoList.add(fileInfo);
                    }
                }
                //sort by modified DESC
                Collections.sort(mFileInfoList, comparator);

                for (FileInfo temp : mFileInfoList) {
                    LogUtil.log();
                    LogUtil.log();
                    LogUtil.log();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.log();
        // mContext is set before super.onCreate, so it is already available to any code that runs
        // during base activity setup.
        mContext = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_shot_list);

        // Files are loaded before initListView so the adapter sees the full list the first time
        // the list is laid out.
        loadScreenShotFiles();

        initListView();
    }

    /**
     * Builds the list with a header row holding the capture button and installs the adapter, which
     * is also kept in mAdapter for later refreshes.
     */
    private void initListView() {

        ListView mAppList = null;
        setTitle(R.string.screen_shot_screenshotshow);


        mAppList = (ListView) findViewById(R.id.listview);
        mAppList.setVerticalScrollBarEnabled(false);
        mAppList.setPadding(0, 20, 0, 0);

        ScreenShotAdapter adapter = null;

        View headerView = LayoutInflater.from(this).inflate(
                R.layout.list_item_screen_shot_header, null);

        headerView.setBackgroundResource(R.drawable.card_break_1);
        // The header is added before setAdapter, the order older ListView versions require.
        mAppList.addHeaderView(headerView);

        Button screenShotBtn = (Button) headerView.findViewById(R.id.screen_shot_button);
        screenShotBtn.setOnClickListener(new ScreenShotButtonClickListener());

        adapter = new ScreenShotAdapter(this);
        mAdapter = adapter;
        // mAdapter is set here; the posted refreshes elsewhere call it, so they depend on onCreate
        // having run.
        mAppList.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing on destroy keeps a visible dialog from outliving its window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only one permission is requested, so the first grant result decides whether the
            // capture starts or the permission error toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenShot();
            } else {
                Toast.makeText(this, R.string.permission_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    @Override
    protected void onResume() {
        LogUtil.log(TAG, "onResume called");
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The dialog is created and shown only on the first focus gain; later focus changes find
        // it non-null and do nothing.
        if (hasFocus && (mLoadingDialog == null)) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.showAt(getWindow().getDecorView());
        }
    }

    /**
     * Passes the file path under "file" and a back-activity name to the submit screen; an
     * exception such as a bad index is caught and logged, so no screen opens.
     */
    private void bringPicDetail(int selectedPos) {
        //bring to detail activity
        try {
            FileInfo fileInfo = mFileInfoList.get(selectedPos);
            Intent intent = new Intent(getBaseContext(), ScreenShotSubmitActivity.class);
            intent.putExtra("file", fileInfo.path);
            intent.putExtra("backActivityName", "ScreenShotShowActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.log();


        // The flag list is copied into a new list; index i holds the selection flag (0 or 1) for
        // file i.
        ArrayList<Integer> valueList = new ArrayList<Integer>(data.getIntegerArrayListExtra("selectFlagList"));
        for (Integer value : valueList) {

            LogUtil.log();
        }


        // Equal sizes mean the file list still matches the one the flags were built for, so the
        // flags can be applied by index without rescanning the folder.
        if (valueList.size() == mFileInfoList.size()) {

            boolean bChange = false;
            // check whether any selection flag has changed
            for (int i = 0; i < valueList.size(); ++i) {

                if (mFileInfoList.get(i).selected != valueList.get(i).intValue()) {

                    bChange = true;
                    break;
                }
            }

            LogUtil.log();
            if (bChange) {
                // mSelectState is recomputed from scratch: it ends true only if at least one
                // returned flag is 1.
                mSelectState = false;
                for (int i = 0; i < valueList.size(); ++i) {

                    mFileInfoList.get(i).selected = valueList.get(i);

                    if (mFileInfoList.get(i).selected == 1) {
                        mSelectState = true;
                    }
                    LogUtil.log();
                }
                // The refresh is posted so it runs on the handler's thread after the flags are
                // written.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // A size mismatch means files changed on disk, so the list is rebuilt from the folder
            // before the flags are applied.
            mSelectState = false;
            clearAndReload();

            // Flags are applied up to the shorter of the two lengths; with 3 flags and 4 reloaded
            // files, only files 0 to 2 get flags and file 3 keeps 0.
            for (int i = 0; i < valueList.size() && i < mFileInfoList.size(); ++i) {

                FileInfo fileInfo = mFileInfoList.get(i);
                fileInfo.selected = valueList.get(i);

                if (fileInfo.selected == 1) {
                    mSelectState = true;
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
