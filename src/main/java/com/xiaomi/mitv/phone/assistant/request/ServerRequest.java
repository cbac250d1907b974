/*
 * Each request holds a path, a Gson target type and flat name/value pairs. execute reads the host
 * setting, passes it to AssistantServer.startIfLocal and adds the pairs as query parameters. It
 * then sends a GET through HttpTask or, after upload, a POST of the file. The body is parsed as
 * JSON and its data member converted to the type; the callback form runs the same work on
 * AsyncTask's thread pool.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.xiaomi.mitv.network.api.ApiCallback;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.server.AssistantServer;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.transport.http.HttpRequestParams;
import com.xiaomi.mitv.transport.http.HttpTask;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * A GET request to the assistant's app store / video server, whose host (host:port) is the
 * setting {@link #SERVER_HOST} in AppConfig's preferences (a loopback host is served by the local
 * stand-in {@link AssistantServer}). The server answers {"code":n,"data":..}; data is read as
 * type. A request with an upload is a POST of the file. A request without an answer gets code -1.
 */
public class ServerRequest<T> {
    public static final String SERVER_HOST = "assistant_server_host";
    public static final String DEFAULT_HOST = "127.0.0.1:8909";

    private final Context context;
    private final String path;
    private final Type type;
    private final String[] params;
    private String upload;

    ServerRequest(Context context, String path, Type type, String... params) {
        // Only the application context is kept, so a request running in the background does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        this.path = path;
        this.type = type;
        this.params = params;
    }

    /** Sends the file's bytes as the body of a POST. */
    ServerRequest<T> upload(String file) {
        upload = file;
        return this;
    }

    /** Runs on the calling thread. */
    public ApiResponse<T> execute() {
        String host = AppConfig.prefs(context).getString(SERVER_HOST, DEFAULT_HOST);
        AssistantServer.startIfLocal(context, host);
        HttpRequestParams p = new HttpRequestParams.Builder(host, path).build();
        // params are read as name/value pairs, and an odd count drops the last name; for example,
        // {"a","1","b"} sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            p.addParam(params[i], params[i + 1]);
        }
        ApiResponse<String> r = upload == null ? new HttpTask(context, p).asString().execute() : post(p.getUrl());
        // On a transport failure, the HTTP layer's code is returned with no data.
        if (!r.isSuccess()) {
            return new ApiResponse<T>(r.getCode(), null);
        }
        try {
            JSONObject json = new JSONObject(r.getData());
            Object data = json.opt("data");
            // A missing data member gives null data with the server's code; for example,
            // {"code":0} returns code 0 and null data. A missing code becomes -1.
            T t = data == null ? null : new Gson().<T>fromJson(data.toString(), type);
            return new ApiResponse<T>(json.optInt("code", -1), t);
        } catch (Exception e) {
            // A body that is not JSON, or data that does not fit the type, ends as code -1 with no
            // data rather than as a thrown exception.
            return new ApiResponse<T>(-1, null);
        }
    }

    private ApiResponse<String> post(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(Files.readAllBytes(new File(upload).toPath()));
            out.close();
            int code = c.getResponseCode();
            // Only HTTP 200 counts as success and is mapped to code 0, as for a GET. Any other
            // status comes back as its HTTP code, and any I/O error as -1.
            return code == 200 ? new ApiResponse<String>(0, HttpTask.read(c.getInputStream()))
                    : new ApiResponse<String>(code, null);
        } catch (Exception e) {
            return new ApiResponse<String>(-1, null);
        }
    }

    public ApiResponse<T> fetch() {
        return execute();
    }

    /** Runs in the background; the callback gets the response on the main thread. */
    public void execute(final ApiCallback<ApiResponse<T>> callback) {
        new AsyncTask<Void, Void, ApiResponse<T>>() {
            @Override
            protected ApiResponse<T> doInBackground(Void... v) {
                return ServerRequest.this.execute();
            }

            @Override
            protected void onPostExecute(ApiResponse<T> result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
