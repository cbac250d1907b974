/*
 * Issues a GET through the shared queue from RequestQueueHolder and passes the body to
 * BaseResponse.parseResponse. The callback gets onSuccess with the parsed object, or onFailure on
 * a network error or when parsing yields null.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.volley;

import com.android.volley.toolbox.StringRequest;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

/**
 * GETs a JSON answer and parses it into the given class.
 */
public final class VolleyHelper {

    public interface ResponseCallback {
        void onFailure();

        <T> void onSuccess(T result);
    }

    private VolleyHelper() {
    }

    /**
     * Volley delivers both lambdas on the main thread, so the callback runs there too.
     */
    public static <T> void get(String url, final Class<T> cls, final ResponseCallback callback) {
        RequestQueueHolder.getQueue().add(new StringRequest(url, response -> {
            T result = BaseResponse.parseResponse(response, cls);
            if (result == null) {
                callback.onFailure();
            } else {
                callback.onSuccess(result);
            }
        }, error -> callback.onFailure()));
    }
}
