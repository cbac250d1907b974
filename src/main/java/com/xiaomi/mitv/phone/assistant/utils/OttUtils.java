/*
 * Sends play requests to the connected TV through TVRequest and reads the TV's device data for its
 * video source. enterVideo serialises the first media with Gson and turns any reply whose code is
 * not 0 into a failure, so the caller gets a single success or failure path. playEpisode builds
 * its own JSON request and reports only failures, in a toast. getDefaultOtt and getSourceType
 * always return the same value.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.app.Activity;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.google.gson.Gson;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.transport.protocol.json.JsonMessage;

import android.widget.Toast;

import org.json.JSONObject;

import java.util.List;

import valdezo.valdezo.R;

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
        // medias must hold at least one element; an empty list throws before any request is sent.
        TVRequest.getInstance().startEnterVideo(new Gson().toJson(medias.get(0))).execute(new RequestCallback() {
            @Override
            public void onSuccess(String msg, byte[] raw) {
                JSONObject json = new JsonMessage(msg).getJson();
                // A reply that is not JSON, or that has no code, gives -1. That value is passed to
                // onFailure together with the raw message.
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

    /** Whether the video comes from an online source, whose episodes come in groups. */
    public static boolean isOttVideo(VideoDetailInfo video) {
        // A null video counts as not online; any ott value other than 0 counts as online.
        return video != null && video.ott != 0;
    }

    /** The video source of the connected TV (0: cntv, 1: gitv), 0 without a TV. */
    public static int getSourceType() {
        ParcelDeviceData device = DeviceManager.getConnectedDevice();
        return device == null ? 0 : device.sourceType;
    }

    /** The ott the comments of the connected TV's videos are kept under: its video source. */
    public static int getDefaultOtt() {
        return getSourceType();
    }

    /**
     * Asks the connected TV to play episode ci of the video (its intent when it has one, else the
     * video's target with the episode); a failure is told in a toast.
     */
    public static void playEpisode(final Activity activity, VideoDetailInfo video, int ci, String intent, int source) {
        JSONObject params = new JSONObject();
        try {
            // A given intent is sent unchanged as the url. Otherwise the episode is appended to
            // the target, so a target ending in id=7 with ci 3 becomes id=7&ci=3.
            params.put("url", intent != null ? intent : video.getTarget() + "&ci=" + ci)
                    .put("mediaName", video.getTitle()).put("ci", ci).put("source", source).put("playSeek", 0)
                    .put("clientname", activity.getPackageName());
        } catch (org.json.JSONException e) {
            // On a JSONException no request is sent and the user is not told.
            return;
        }
        TVRequest.getInstance().startEnterVideo(params.toString()).execute(new RequestCallback() {
            // Success is silent; only a failed request shows the toast.
            @Override
            public void onSuccess(String msg, byte[] raw) {
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(activity, R.string.video_play_on_tv_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
