/*
 * A single shared queue of APKs is drained by a PostTask. On the background thread the task takes
 * the head of pendingApks, sends it through the Uploader, swaps in a copy of the list without it,
 * and publishes the result. On the main thread a Float value goes to the uploader's listener as
 * progress, and a Boolean value becomes a toast plus a postListener call. posting is true while a
 * task runs, and a task that ends with items still queued starts the next one. The task reads
 * targetHost for every file it sends.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.transport.http.HttpRequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import valdezo.valdezo.R;

/**
 * Uploads APK files of the phone to the TV at targetHost (POST /controller?action=installapk
 * with the file as body), one after the other in the order of pendingApks. The uploader reports
 * progress, the manager the result of each file; the screen in activityRef (while it shows)
 * tells the user the result.
 */
public final class ApkPostManager {
    public static final String TAG = "ApkPostManager";
    private static final ApkPostManager INSTANCE = new ApkPostManager();

    public PostListener postListener;
    public final Uploader uploader = new Uploader();
    public String targetHost;
    public ArrayList<LocalApkInfo> pendingApks = new ArrayList<LocalApkInfo>();
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread. It is true from
     * just before the loop starts until after the last result has been delivered.
     */
    public boolean posting;
    /**
     * Held weakly, so a queued upload does not keep a closed screen alive; no toast appears once
     * the screen is gone.
     */
    public WeakReference<Activity> activityRef;

    public static ApkPostManager getInstance() {
        return INSTANCE;
    }

    public interface PostListener {
        void onPostProgress(LocalApkInfo apk, float progress);

        void onPostStatusChanged(LocalApkInfo apk, boolean result);
    }

    public static final class Uploader {
        public PostListener listener;

        /**
         * Returns true only when the whole file was streamed and the TV answered HTTP 200. Any
         * exception, such as a missing file or a refused connection, gives false.
         */
        boolean upload(String host, LocalApkInfo apk, PostTask task) {
            try {
                File file = new File(apk.path);
                HttpRequestParams p = new HttpRequestParams.Builder(host, "/controller").build();
                p.addParam("action", "installapk");
                p.addParam("name", file.getName());
                HttpURLConnection conn = (HttpURLConnection) new URL(p.getUrl()).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The body length is fixed in advance to the file size, so the request streams the
                // body instead of buffering the whole file.
                conn.setFixedLengthStreamingMode(file.length());
                OutputStream out = conn.getOutputStream();
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[64 * 1024];
                long sent = 0;
                // Progress is reported after each chunk as the share of bytes sent; a 256 KB file
                // read in 64 KB chunks reports 0.25, 0.5, 0.75 and 1.0. An empty file reports no
                // progress.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    task.progress(apk, (float) sent / file.length());
                }
                in.close();
                out.close();
                return conn.getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public final class PostTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            posting = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loops until the queue is empty, so APKs added while the task runs are sent in the
            // same run.
            while (!pendingApks.isEmpty()) {
                LocalApkInfo apk = pendingApks.get(0);
                boolean ok = uploader.upload(targetHost, apk, this);
                // The list is copied and replaced rather than edited in place. remove drops only
                // the first equal entry, which is the head, so an equal entry further back stays
                // and is uploaded again.
                ArrayList<LocalApkInfo> rest = new ArrayList<LocalApkInfo>(pendingApks);
                rest.remove(apk);
                pendingApks = rest;
                // A Boolean value marks this as the file's final result rather than progress when
                // onProgressUpdate receives it.
                publishProgress(apk, ok);
            }
            return null;
        }

        /**
         * Called by the uploader on the background thread. publishProgress is protected, so the
         * Uploader reaches it through this method.
         */
        void progress(LocalApkInfo apk, float progress) {
            publishProgress(apk, progress);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            LocalApkInfo apk = (LocalApkInfo) values[0];
            // The value's type tells the two kinds of update apart: Float is progress, Boolean is
            // the end result of one file.
            if (values[1] instanceof Float) {
                if (uploader.listener != null) {
                    uploader.listener.onPostProgress(apk, (Float) values[1]);
                }
            } else {
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    // The result toast is shown first, then the listener is called; both run on
                    // the main thread.
                    Toast.makeText(activity, (Boolean) values[1] ? R.string.apk_post_done : R.string.apk_post_failed,
                            Toast.LENGTH_SHORT).show();
                }
                if (postListener != null) {
                    postListener.onPostStatusChanged(apk, (Boolean) values[1]);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            posting = false;
            // An apk added after the last loop check gets a new task.
            if (!pendingApks.isEmpty()) {
                // Runs on the thread pool rather than the default serial executor, so it does not
                // queue behind other AsyncTasks.
                new PostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
