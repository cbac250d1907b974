package com.xiaomi.mitv.transport.http;

import android.content.Context;

import com.xiaomi.mitv.network.api.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands for the TV transport library's HTTP task: runs the request on the calling thread, trying
 * again up to the retry count. The response code is 0 with the body on HTTP 200, else the HTTP
 * status (-1 when no answer came).
 */
public class HttpTask {
    private final HttpRequestParams params;
    private int retryCount;

    public HttpTask(Context context, HttpRequestParams params) {
        this.params = params;
    }

    public HttpTask setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public HttpTask asString() {
        return this;
    }

    public ApiResponse<String> execute() {
        int code = -1;
        for (int i = 0; i <= retryCount; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
                conn.setRequestMethod(params.method.name());
                conn.setConnectTimeout(5000);
                code = conn.getResponseCode();
                if (code == 200) {
                    return new ApiResponse<String>(0, read(conn.getInputStream()));
                }
            } catch (Exception e) {
                code = -1;
            }
        }
        return new ApiResponse<String>(code, null);
    }

    public static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
