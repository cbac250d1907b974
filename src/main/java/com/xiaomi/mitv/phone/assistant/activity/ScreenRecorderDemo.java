/*
 * Drives the TV's screen recorder from three buttons: start, stop and fetch the file. Start and
 * stop go through TVRequest, and their callbacks only log, except that a successful stop saves the
 * recording's name from the reply's "data" object. The file button downloads that recording over
 * HTTP from the connected TV on a new thread and writes it to one fixed file under external
 * storage. The intended order is start, stop, then fetch, since fetching before a successful stop
 * sends the name as null.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.evlerio.net.NetSettings;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.transport.protocol.json.JsonParams;
import com.xiaomi.mitv.transport.callback.RequestCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import valdezo.valdezo.R;

public class ScreenRecorderDemo extends Activity {
    private static final String TAG = "ScreenRecorderDemo";

    /**
     * Stays null until a stop request succeeds, and after that holds the most recent recording's
     * name, which the download thread reads.
     */
    private String recordingFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenrecorder);

        View start = findViewById(R.id.recorder_start);
        View stop = findViewById(R.id.recorder_stop);
        View file = findViewById(R.id.recorder_file);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty string as the request argument, and both outcomes are only
                // logged.
                TVRequest.getInstance().startScreenRecorder("").execute(new RequestCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtil.log(TAG, "start failed, code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess(String json, byte[] response) {
                        LogUtil.log(TAG, "start success : " + json);
                    }
                });
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TVRequest.getInstance().stopScreenRecorder("").execute(new RequestCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtil.log(TAG, "stop failed, code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess(String json, byte[] response) {
                        LogUtil.log(TAG, "stop success : " + json);
                        // For a reply such as {"data":{"file":"a.mp4"}} this stores "a.mp4";
                        // org.json's optString gives "" when "file" is absent.
                        JsonParams jp = new JsonParams(json);
                        JSONObject jsonObj = jp.toJson();
                        JSONObject data = jsonObj.optJSONObject("data");
                        recordingFile = data.optString("file");
                    }
                });
            }
        });

        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download runs on its own thread because Android forbids network I/O on the
                // main thread. Each tap starts a fresh thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(recordingFile);
                    }
                }).start();
            }
        });
    }

    /**
     * Requests the recording by name from the connected TV, copies the response body into
     * mitvassistant/assist_screen_recorder.mp4 under external storage, and logs any error instead
     * of throwing it.
     */
    private static void downloadFile(String fileName) {
        OutputStream outputStream = null;

        try {
            // String concatenation turns a null fileName into the text "null". The recorder
            // answers on the connected TV, at the port of the setting "tv_recorder_port".
            String path = "http://" + DeviceManager.getConnectedDevice().ip + ":"
                    + NetSettings.getInt(XMRCApplication.getInstance(), "tv_recorder_port", 9095)
                    + "/screenrecorder?action=getfile&name=" + fileName;
            URL url = new URL(path);
            LogUtil.log(TAG, "request file:" + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Concatenation turns the external storage File into its path string.
            String mipPath = "" + Environment.getExternalStorageDirectory();

            File file = new File(mipPath + "/mitvassistant/assist_screen_recorder.mp4");
            // The stream is opened before the old file is deleted, so an HTTP error that raises
            // IOException here leaves the previous download in place.
            InputStream inputStream = conn.getInputStream();
            // The target name never changes, so each download replaces the last one.
            if (file.exists()) {
                LogUtil.log(TAG, "exits");
                file.delete();
            }
            String dir = mipPath + "/mitvassistant";
            File dirFile = new File(dir);
            // mkdir creates only this last folder level, and its result is ignored when the folder
            // already exists.
            dirFile.mkdir();
            file.createNewFile();

            outputStream = new FileOutputStream(file);
            // Reads in 4096-byte chunks and writes only the hasRead bytes of each, so a short
            // final chunk is not padded; read returns -1 at end of stream.
            byte[] bytes = new byte[1024 * 4];
            int hasRead = 0;
            while ((hasRead = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, hasRead);
            }
            outputStream.flush();
            LogUtil.log(TAG, "FILE:" + file + ",dir:" + dir);

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                // "success" is logged whenever closing does not throw, even after an exception
                // above, so it does not by itself confirm a completed download.
                LogUtil.log(TAG, "success");
            } catch (IOException e) {
                LogUtil.log(TAG, "fail");
                e.printStackTrace();
            }
        }
    }
}
