/*
 * Lists local videos and sends a chosen one to the connected TV for playback. onCreate checks the
 * storage read permission on API 23 and up, which can defer initUi until a later onResume. initUi
 * then builds either a whole-library LocalMediaList or a single-folder LocalFolderList on a
 * MediaSyncManager and starts a sync. A loading view stays up until the pendingFlags bits clear.
 * Tapping a folder opens another instance of this activity for that path. Tapping a media item has
 * the bound HttpService turn the file into a URL, sends a signed HTTP play command to the TV on a
 * worker thread, and then opens the remote-control screen.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.http.HttpService;
import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.net.NetSettings;
import com.xiaomi.media.MediaItem;
import com.xiaomi.media.MediaSyncManager;
import com.xiaomi.media.MediaManager;
import com.xiaomi.media.PathUtils;
import com.xiaomi.media.StringUtils;
import com.xiaomi.media.list.LocalFolderList;
import com.xiaomi.media.list.LocalMediaList;
import com.xiaomi.media.list.MediaEntry;
import com.xiaomi.media.list.MediaListListener;
import com.xiaomi.mitv.transport.protocol.json.JsonParams;
import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.assistant.adapter.FolderAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.MediaAdapter;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.ui.dialog.LoadingDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImagePauseOnScrollListener;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

import valdezo.valdezo.R;

/**
 * Implements SyncCallback so that syncManager.startSync(this) in initUi reports back through
 * onSyncDone.
 */
public class VideoLocalActivity extends LoadingActivity implements MediaSyncManager.SyncCallback {

    private static final String TAG = "VideoLocalActivity";

    public static final String API_KEY = "YOUR_API_KEY";
    /**
     * Paths are relative to the external storage root. scanPaths resolves each one, scans it if it
     * exists, and otherwise only logs it.
     */
    private static final String[] SCAN_DIRECTORIES = {"pptv/download", "BaiduNetdisk", "yunpan", "Android/obb/com.xunlei.downloadprovider"};

    /**
     * Identifies the single storage-permission request made in onCreate.
     */
    private static final int PERMISSION_REQUEST_CODE = 8;
    private static final int MAX_RESULTS = 256;

    /**
     * Bit flags OR-ed into pendingFlags. They must stay distinct powers of two so that clearing
     * one leaves the other set.
     */
    private static final int PENDING_SCAN = 1;
    private static final int PENDING_SYNC = 2;


    /**
     * True only when the TITLE extra equals the my_video_title string. It is passed on to
     * FolderAdapter in path mode.
     */
    private boolean isMyVideoTitle = false;

    /**
     * Set only in initUi when a PATH extra is present. It chooses which list onPause, onResume,
     * clearPendingFlag and refreshAdapter work on.
     */
    private boolean isPathMode = false;      // true表示打开的是单个路径的情况

    private ListView videoList;

    private LocalMediaList localMediaList;
    private LocalFolderList localFolderList;

    private MediaSyncManager syncManager;
    /**
     * Bitmask of outstanding work. When it drops back to 0 and the active list is non-empty, the
     * adapter is built and the loading view is hidden.
     */
    private int pendingFlags = 0;
    /**
     * Set only when onSyncDone reports result 0. It stops a repeated initUi call from starting the
     * sync and adding PENDING_SYNC again.
     */
    private boolean syncDone = false;

    private LoadingDialog dialog;

    /**
     * waitingPermission is set when onCreate requests the permission. firstResume lets the resume
     * that follows onCreate pass by, so the deferred initUi runs on the next resume after the
     * permission dialog.
     */
    private boolean waitingPermission = false;
    private boolean firstResume = true;
    private String permissionMessage;

    /**
     * Stays null until the binding in onCreate connects and returns to null on disconnect. Both
     * play paths give up while it is null.
     */
    IHttpService httpService = null;

    private ServiceConnection httpConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.log(VideoLocalActivity.TAG, "onServiceConnected");

            VideoLocalActivity.this.httpService = IHttpService.Stub.asInterface(iBinder);
            // A session is opened as soon as the binder arrives and is released in
            // onServiceDisconnected.
            try {
                VideoLocalActivity.this.httpService.openSession();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            LogUtil.log(VideoLocalActivity.TAG, "onServiceDisconnected");

            if (VideoLocalActivity.this.httpService != null) {
                try {
                    VideoLocalActivity.this.httpService.releaseSession();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                VideoLocalActivity.this.httpService = null;
            }

        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();

            // Folder rows carry a MediaEntry tag and media rows a MediaItem. Any other non-null
            // tag type would throw ClassCastException at the cast below.
            if (tag instanceof MediaEntry) {
                MediaEntry entry = (MediaEntry) v.getTag();

                Intent intent = new Intent();

                intent.setClass(VideoLocalActivity.this, VideoLocalActivity.class);

                // The new instance reads these in initUi. A non-null PATH switches it to path
                // mode, and a non-null TITLE skips the background storage scan.
                intent.putExtra("PATH", entry.path);
                intent.putExtra("TITLE", entry.title);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                final MediaItem item = (MediaItem) tag;
                if (item != null) {
                    LogUtil.debug();
                    startRemotePlay(item.getPath());
                }
            }
        }
    };

    /**
     * Only the last five characters of ts are used, so ts must be at least five characters long or
     * substring throws. For example, ts "1234567890123" contributes "90123". A fixed salt and the
     * path go in front, and the whole string is MD5-hashed.
     */
    public static String sign(String ts, String path) {
        LogUtil.log("VideoLocalActivity", "sign text");
        return SignatureUtil.getMD5("YOUR_SIGN_SALT" + path + ts.substring(ts.length() - 5));
    }

    /**
     * Returns false on every path, including when playback is started. The real request runs
     * asynchronously, so callers cannot learn the outcome from the return value.
     */
    private boolean startRemotePlay(final String path) {
        if (this.httpService == null) {
            LogUtil.log(TAG, "no http service");
            return false;
        }

        {
            DeviceManager.getInstance();

            if (DeviceManager.getConnectedDevice() == null) {
                LogUtil.log(TAG, "no connect devices");
                return false;
            }
        }

        // The blocking HttpClient call runs on a new thread because Android rejects network I/O on
        // the main thread.
        new Thread(new Runnable() {
            private void playOnDevice() {
                try {
                    ParcelDeviceData parcelDeviceData;
                    {
                        DeviceManager.getInstance();

                        // The device is read again here since it may have changed between the
                        // check above and the moment this thread runs.
                        parcelDeviceData = DeviceManager.getConnectedDevice();
                    }
                    // A remote call that maps the local file path to a URL served by the bound
                    // HttpService. A RemoteException skips everything below.
                    String url = VideoLocalActivity.this.httpService.formatUrl(path);
                    if (url != null && parcelDeviceData != null && parcelDeviceData.ip != null) {
                        final String apiKey = API_KEY;
                        // The signed text is the media URL with the API key appended. The same
                        // millisecond timestamp string is both signed and sent as the ts
                        // parameter.
                        String str = url + apiKey;
                        long currentTimeMillis = System.currentTimeMillis();
                        String sign = VideoLocalActivity.sign(String.valueOf(currentTimeMillis), str);
                        // The TV port comes from the "tv_http_port" setting, falling back to 6095.
                        // The media URL is percent-encoded with Uri.encode so it survives as a
                        // single query value.
                        String urlStr = "http://" + parcelDeviceData.ip + ":" + NetSettings.getInt(VideoLocalActivity.this, "tv_http_port", 6095) + "/controller?action=play&type=video&url=" + Uri.encode(url) + "&apikey=" + apiKey + "&ts=" + String.valueOf(currentTimeMillis) + "&sign=" + sign;

                        HttpGet httpGet = new HttpGet(urlStr);
                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            // The response body is read and not inspected. Request failures are
                            // only printed, and the tracking event and remote-control launch below
                            // still run.
                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            LogUtil.debug();
                            String jsonStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                            LogUtil.debug();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTracker.getInstance();
                        EventTracker.trackEvent("play_local_video");
                        // Already known to be non-null from the check above. The device is then
                        // re-read before launch, and an empty mac extra is sent if it has
                        // disconnected since.
                        if (parcelDeviceData != null) {
                            Intent intent = new Intent(VideoLocalActivity.this, MiWifiRCActivity.class);
                            {
                                DeviceManager.getInstance();


                                parcelDeviceData = DeviceManager.getConnectedDevice();
                            }

                            if (parcelDeviceData != null) {
                                intent.putExtra("mac", parcelDeviceData.mac);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                VideoLocalActivity.this.startActivity(intent);
                            } else {
                                intent.putExtra("mac", "");
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                VideoLocalActivity.this.startActivity(intent);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void run() {
                playOnDevice();
            }
        }).start();

        return false;

    }


    /**
     * showLoading and the service binding run whether or not initUi was deferred for the
     * permission request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        setTitle(R.string.local_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.log(TAG, "need permission");
                waitingPermission = true;
                permissionMessage = "need permission";
                // initUi is not called here. onResume calls it once the permission dialog closes
                // and the activity resumes.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
            } else {
                LogUtil.log(TAG, "has permission");
                permissionMessage = "has permission";
                initUi(this);
            }
        } else {
            LogUtil.log(TAG, " < 23");
            permissionMessage = "not check";
            initUi(this);
        }

        showLoading();

        // Binding completes asynchronously. Until onServiceConnected runs, media taps only log "no
        // http service".
        Intent intent = new Intent(this, HttpService.class);
        bindService(intent, httpConnection, BIND_AUTO_CREATE);
    }

    /**
     * Performs the same binding as onCreate, using the same ServiceConnection.
     */
    private void bindHttpService() {
        bindService(new Intent(this, HttpService.class), httpConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        // unbindService throws if the connection was never bound. That exception is swallowed so
        // onDestroy finishes.
        try {
            unbindService(httpConnection);
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The dialog is created and anchored to the decor view only on the first focus gain. Later
        // focus changes leave it alone.
        if (hasFocus) {
            if (null == dialog) {
                dialog = new LoadingDialog(this);
                dialog.showAt(getWindow().getDecorView());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before initUi has run, both lists are null, so neither is paused.
        if (isPathMode) {
            if (localFolderList != null) {
                localFolderList.pause();
            }
        } else {
            if (localMediaList != null) {
                localMediaList.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(TAG, "on onResume");

        // The first resume arrives right after onCreate and is skipped. A later resume runs the
        // deferred initUi once and clears waitingPermission so it cannot run twice.
        if (firstResume) {
            firstResume = false;
        } else if (waitingPermission) {
            waitingPermission = false;

            initUi(this);
        }

        if (isPathMode) {
            if (localFolderList != null) {
                localFolderList.resume();
            }
        } else {
            if (localMediaList != null) {
                localMediaList.resume();
            }
        }
    }

    private void initUi(Context context) {
        LogUtil.log(TAG, "init ui");

        MediaManager.init(context.getApplicationContext());
        MediaManager manager = MediaManager.getInstance();
        // A return of -1 means cache creation failed. It is tracked together with
        // permissionMessage, which records the permission state seen in onCreate.
        if (manager.createCache() == -1) {
            EventTracker.trackEventWithValue("create_media_cache_failed", permissionMessage);
        }

        Intent intent = getIntent();
        String inMediaPath = null;

        if (intent != null) {
            inMediaPath = intent.getStringExtra("PATH");

            String title = intent.getStringExtra("TITLE");

            isMyVideoTitle = title != null && title.equals(this.getResources().getString(R.string.my_video_title));

            // The storage scan runs only for a launch without a TITLE extra. Folder taps always
            // pass a title, so they never rescan.
            if (title == null) {
                scanStorageInBackground();
            }
        }

        videoList = (ListView) findViewById(R.id.video_list);

        // No PATH means whole-library mode on the default path. load() is called before the
        // listener is attached, while path mode makes no load call and attaches its listener
        // straight away.
        if (inMediaPath == null) {
            MediaManager.getInstance();
            String path = MediaManager.getDefaultPath();

            syncManager = MediaManager.getInstance().getSyncManager(path);

            localMediaList = new LocalMediaList(syncManager);
            localMediaList.load();

            SyncListener l = new SyncListener();
            localMediaList.setListener(l);
        } else {
            isPathMode = true;

            {
                syncManager = MediaManager.getInstance().getSyncManager(PathUtils.normalize(inMediaPath));
                LogUtil.debug();
            }

            localFolderList = new LocalFolderList(syncManager);

            localFolderList.setListener(new SyncListener());
        }

        videoList.setOnScrollListener(new ImagePauseOnScrollListener());

        // PENDING_SYNC is set before startSync so that a callback arriving during the call still
        // finds a flag to clear. Once syncDone is true, a repeated initUi does not sync again.
        if (!syncDone) {
            addPendingFlag(PENDING_SYNC);
            syncManager.startSync(this);
        }

        // Cleared by SyncListener.onSyncComplete through the literal 1, which equals PENDING_SCAN.
        // Loading ends only after that and onSyncDone with result 0.
        addPendingFlag(PENDING_SCAN);
    }

    /**
     * Runs on the shared thread pool so the file walk stays off the main thread. The .nomedia file
     * in Android/obb is removed because the media scanner skips directories that contain one.
     */
    private void scanStorageInBackground() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Android/obb";
                File file = new File(path, ".nomedia");
                LogUtil.debug();
                if (file.exists()) {
                    file.delete();
                }
                scanPaths(SCAN_DIRECTORIES);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void scanPaths(String[] relativePath) {

        for (String aRelativePath : relativePath) {
            File downloadFile = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath(),
                    aRelativePath);
            if (downloadFile.exists()) {
                scanDirectory(downloadFile);
            } else {
                LogUtil.log(TAG, aRelativePath + " not exists");
            }

        }
    }

    private void scanDirectory(File file) {
        if (!file.isDirectory())
            return;
        File[] files = file.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    scanDirectory(files[i]);
                } else {
                    LogUtil.debug();
                    new MediaScanClient(getApplicationContext(), files[i]
                            .getAbsolutePath(), "video/*");
                }

            }
        }

    }

    /**
     * Each instance handles exactly one file: connect, scan in onMediaScannerConnected, then
     * disconnect in onScanCompleted. No shared state exists between instances.
     */
    final class MediaScanClient implements
            MediaScannerConnection.MediaScannerConnectionClient {

        private String path;
        private String mimeType;
        private MediaScannerConnection scanner;

        public MediaScanClient(Context context, String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            scanner = new MediaScannerConnection(context, this);

            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            LogUtil.log(TAG, "onMediaScanerConnected");
            scanner.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            LogUtil.log(TAG, "onScanCompleted");
            scanner.disconnect();
        }


    }


    /**
     * Sends playback as a JSON request through TVRequest instead of a direct HTTP URL. It has the
     * same bound-service and connected-device preconditions as startRemotePlay.
     */
    private void playVideo(String url, String mediaName) {

        if (httpService == null) {
            LogUtil.log(TAG, "no http service");
            return;
        }
        {
            DeviceManager.getInstance();

            if (DeviceManager.getConnectedDevice() == null) {
                LogUtil.log(TAG, "no connect devices");
                return;
            }

        }

        url = Uri.encode(url);
        String clientName = Build.MANUFACTURER;

        JsonParams jsonParams = new JsonParams();

        jsonParams.put("url", url);
        jsonParams.put("mediaName", mediaName);
        jsonParams.put("playSeek", 0);
        jsonParams.put("clientname", clientName);

        LogUtil.log(TAG, "start to play : " + jsonParams);

        // The API key is added after the log line, so the logged parameters do not contain it.
        jsonParams.put("apikey", API_KEY);
        TVRequest.getInstance().startEnterVideo(jsonParams.toString()).enqueue(new RequestCallback() {
            @Override
            public void onFailure(int erroCode, String msg) {
                LogUtil.log(TAG, "play video by uri failed,code :" + erroCode + ",success:" + msg);
            }

            @Override
            public void onSuccess(String s, byte[] bytes) {
                JsonParams response = new JsonParams(s);
                // A response code of 0 counts as success. Anything else, including a missing code,
                // is logged as a failure.
                if (response.toJson().optInt("code") == 0) {
                    LogUtil.log(TAG, "play video by uri success");
                } else {
                    LogUtil.log(TAG, "play video failed :" + s);
                }
            }
        });
        {
            DeviceManager.getInstance();

            // The remote-control screen opens right after enqueueing, without waiting for the
            // request result.
            if (DeviceManager.getConnectedDevice() != null) {
                Intent intent = new Intent(VideoLocalActivity.this, MiWifiRCActivity.class);
                DeviceManager.getInstance();
                ParcelDeviceData deviceData = DeviceManager.getConnectedDevice();

                if (deviceData != null) {
                    intent.putExtra("mac", deviceData.mac);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    VideoLocalActivity.this.startActivity(intent);
                } else {
                    intent.putExtra("mac", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    VideoLocalActivity.this.startActivity(intent);
                }
            }
        }
    }



    private void addPendingFlag(int flag) {
        pendingFlags |= flag;
    }

    /**
     * Example: flags 3 with PENDING_SYNC cleared leaves 1, so nothing happens. Clearing 1 then
     * gives 0. If the active list is still empty, loading stays and onSyncComplete may show the
     * retry text. Otherwise the adapter is built and loading is hidden.
     */
    private void clearPendingFlag(int flag) {
        pendingFlags &= ~flag;
        if (pendingFlags == 0) {

            if (isPathMode) {
                if (localFolderList.size() == 0) {
                    return;
                }
            } else {
                if (localMediaList.size() == 0) {
                    return;
                }
            }

            refreshAdapter();

            hideLoading();
        }
    }


    private void showLocalVideoTitle() {
        setTitle(R.string.local_video);
    }

    /**
     * In path mode the display count is set to the full list size before the adapter is created.
     * Each call builds a new adapter instance.
     */
    private void refreshAdapter() {
        if (isPathMode) {
            localFolderList.setDisplayCount(localFolderList.size());

            videoList.setAdapter(new FolderAdapter(this, localFolderList, itemClickListener, isMyVideoTitle));
        } else {
            videoList.setAdapter(new MediaAdapter(this, localMediaList, itemClickListener));
        }
    }

    @Override
    public void onSyncDone(MediaSyncManager mgr, int result) {
        // Result 2 is only logged. Any result other than 0 leaves PENDING_SYNC set, so the loading
        // view stays.
        if (result == 2) {
            LogUtil.log(TAG, "onSyncDone: " + StringUtils.join(mgr.getRoots()) + " result=" + result);
        }
        if (result == 0) {
            LogUtil.log(TAG, "onSyncDone: " + StringUtils.join(mgr.getRoots()) + " result=" + result);
            syncDone = true;

            clearPendingFlag(PENDING_SYNC);
        }
    }

    private void showLoadingPage() {
        showLoading();
    }

    /**
     * Adds and clears bit 1, the same bit as PENDING_SCAN, so list sync start and completion share
     * that flag.
     */
    private final class SyncListener implements MediaListListener {
        private SyncListener() {
        }

        @Override
        public void onSyncStart() {
            addPendingFlag(1);
        }

        @Override
        public void onSyncComplete() {
            clearPendingFlag(1);

            boolean noMedia;
            if (isPathMode) {
                noMedia = localFolderList.size() == 0;
            } else {
                noMedia = localMediaList.size() == 0;
            }

            // The retry view appears only when the loading view exists and the list is empty. The
            // text shown depends on whether the storage permission is still missing on API 23 and
            // up.
            if (null != mLoadingView && noMedia) {
                LogUtil.log(TAG, "no video");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showRetryWithText(R.string.video_no_read_storage_permission_error);
                } else {
                    showRetryWithText(R.string.no_video);
                }
            }
        }
    }

    @Override
    public void onLoadingClick() {

    }

    /**
     * Tapping the retry view after a failed or empty load rescans the storage directories in the
     * background.
     */
    @Override
    public void onLoadFailClick() {
        scanStorageInBackground();
    }
}
