package com.xiaomi.mitv.phone.assistant.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.transport.protocol.json.JsonMessage;

import org.json.JSONObject;

import java.util.List;

/**
 * Playing videos of the online video sources (OTT) on the TV.
 */
public final class OttUtils {
    private OttUtils() {
    }

    /**
     * Asks the connected TV to play the first of the program's medias (sent as JSON). The TV
     * answers {"code":n}: 0 is success, any other code (101, 103: nothing to play) a failure.
     */
    public static void enterVideo(Activity activity, List<?> medias, final RequestCallback callback) {
        TVRequest.getInstance().startEnterVideo(new Gson().toJson(medias.get(0))).execute(new RequestCallback() {
            @Override
            public void onSuccess(String msg, byte[] raw) {
                JSONObject json = new JsonMessage(msg).getJson();
                int code = json != null ? json.optInt("code", -1) : -1;
                if (code == 0) {
                    callback.onSuccess(msg, raw);
                } else {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
