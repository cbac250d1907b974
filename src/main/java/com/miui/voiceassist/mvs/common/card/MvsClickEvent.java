/*
 * Describes what a tap on a card or item does: a clickId with its clickParam, or an intent given
 * by type, URI, target package, minimum version and permission, with MvsPrompts holding the
 * messages to show when the click fails. The convenience constructors delegate to the
 * eight-argument one and leave the fields they don't take as null or 0. The JSON constructor and
 * toJson use the same keys, but toJson leaves out empty strings and a zero minVersion, and parsing
 * turns missing keys into empty strings rather than null.
 */
package com.miui.voiceassist.mvs.common.card;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link MvsCard.MvsItem#clickEvent}
 */
public class MvsClickEvent implements JsonAble {
    private static final String TAG = "MvsClickEvent";

    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_BROADCASR = "broadcast";

    public static final String OPEN_APP = "app";
    public static final String OPEN_WEB = "web";

    /**
     * 用于判断是哪个点击事件
     */
    final String clickId;
    /**
     * 点击动作的类型，有如下值：activity、service、broadcast
     */
    final String intentType;
    /**
     * 点击动作发送 intent 需要的 uri 信息
     * @see android.content.Intent
     */
    final String intentUri;
    /**
     * 点击动作 intent 处理的目标应用包名
     */
    final String packageName;
    /**
     * 点击动作需要的版本信息
     */
    final int minVersion;
    /**
     * 有关点击动作权限限制的信息
     */
    final String intentPermission;

    /**
     * ClickId对应的信息
     */
    final String clickParam;

    /**
     * 点击动作失败时的提示语
     */
    final MvsPrompts prompts;
    /**
     * Defaults to OPEN_APP and is changed only by the four-string constructor. Neither the JSON
     * constructor nor toJson carries it, so an event rebuilt from JSON reports OPEN_APP.
     */
    private String mOpenType = OPEN_APP;

    public MvsClickEvent(String clickId) {
        this(clickId, null, null, null, null, 0, null, null);
    }

    public MvsClickEvent(String clickId, String clickParam,
                          String intentType, String intentUri, String packageName, int minVersion,
                          String intentPermission, MvsPrompts prompts) {
        this.clickId = clickId;
        this.intentType = intentType;
        this.intentUri = intentUri;
        this.packageName = packageName;
        this.minVersion = minVersion;
        this.intentPermission = intentPermission;
        this.clickParam = clickParam;
        this.prompts = prompts;
    }

    public MvsClickEvent(String clickId, String clickParam) {
        this(clickId, clickParam, null, null, null, 0, null, null);
    }

    /**
     *
     * @param intentType {@link #getIntentType}
     * @param intentUri {@link #getIntentUri()}
     * @param packageName {@link #getPackageName()}
     */
    public MvsClickEvent(String intentType, String intentUri, String packageName) {
        // Unlike the overload that also takes openType, this one leaves mOpenType at OPEN_APP.
        this(null,null, intentType, intentUri, packageName, 0, null, null);
    }

    /**
     * @param minVersion {@link #getMinVersion()}
     * @param prompts {@link #getPromptErrApkNotFound()} {@link #getPromptErrUnknow()} {@link #getPromptErrVersionTooOld()}
     */
    public MvsClickEvent(String intentType, String intentUri, String packageName, int minVersion, MvsPrompts prompts) {
        this(null, null, intentType, intentUri, packageName, minVersion, null, prompts);
    }

    /**
     * @param intentType {@link #getIntentType()}
     * @param intentUri {@link #getIntentUri()}
     * @param packageName {@link #getPackageName()}
     * @param openType {@link #getOpenType()}
     */
    public MvsClickEvent(String intentType, String intentUri, String packageName, String openType) {
        // mOpenType is not a parameter of the main constructor and is not final, so it is set
        // after delegating.
        this(null, null, intentType, intentUri, packageName, 0, null, null);
        mOpenType = openType;
    }

    public MvsClickEvent(JSONObject source) {
        // optString turns missing keys into empty strings and optInt turns a missing minVersion
        // into 0, so none of these fields is null after parsing.
        this.clickId = source.optString("clickId");
        this.intentType = source.optString("intentType");
        this.intentUri = source.optString("intentUri");
        this.packageName = source.optString("packageName");
        this.minVersion = source.optInt("minVersion");
        this.intentPermission = source.optString("intentPermission");
        this.clickParam = source.optString("clickParam");
        // A missing "prompts" object still yields an MvsPrompts, holding three empty strings, so
        // prompts is non-null for every event parsed from JSON.
        this.prompts = new MvsPrompts(source.optJSONObject("prompts"));
    }

    public String getClickId() {
        return clickId;
    }

    /**
     * 获取 ClickId 对应的信息
     */
    public String getClickParam() {
        return clickParam;
    }

    public String getIntentPermission() {
        return intentPermission;
    }

    /**
     * 点击动作的类型，有如下值：activity、service、broadcast
     */
    public String getIntentType() {
        return this.intentType;
    }

    /**
     * 点击动作发送 intent 需要的 uri 信息
     */
    public String getIntentUri() {
        return this.intentUri;
    }

    /**
     * 点击动作需要的版本信息
     */
    public int getMinVersion() {
        return this.minVersion;
    }

    public String getOpenType() {
        return this.mOpenType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPromptErrApkNotFound() {
        return prompts.getErrApkNotFound();
    }
    public String getPromptErrUnknow() {
        return prompts.getErrUnknow();
    }
    public String getPromptErrVersionTooOld() {
        return prompts.getErrVersionTooOld();
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Empty strings and a zero minVersion are left out. For example, an event built with
            // only the clickId "play" serialises to {"clickId":"play"}, because prompts is null
            // and minVersion is 0.
            if (!TextUtils.isEmpty(clickId)) result.put("clickId", clickId);
            if (!TextUtils.isEmpty(intentType)) result.put("intentType", intentType);
            if (!TextUtils.isEmpty(intentUri)) result.put("intentUri", intentUri);
            if (!TextUtils.isEmpty(packageName)) result.put("packageName", packageName);
            if (!TextUtils.isEmpty(intentPermission)) result.put("intentPermission", intentPermission);
            if (!TextUtils.isEmpty(clickParam)) result.put("clickParam", clickParam);
            if (minVersion != 0) result.put("minVersion", minVersion);
            // prompts is added only when at least one message is non-empty, so an event parsed
            // without prompts writes none back.
            JSONObject promptsJson = prompts == null ? null : prompts.toJson();
            if (promptsJson != null && promptsJson.length() > 0) result.put("prompts", promptsJson);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Holds three failure messages under snake_case JSON keys; errUnknow is read from and written
     * to "err_unknown".
     */
    public static class MvsPrompts implements JsonAble {
        private static final String TAG = "MvsPrompts";
        final String errVersionTooOld;
        final String errApkNotFound;
        final String errUnknow;

        public MvsPrompts(String errVersionTooOld, String errApkNotFound, String errUnknow) {
            this.errVersionTooOld = errVersionTooOld;
            this.errApkNotFound = errApkNotFound;
            this.errUnknow = errUnknow;
        }

        public MvsPrompts(JSONObject source){
            // A null source gives empty strings rather than nulls, which lets the MvsClickEvent
            // JSON constructor build one even when "prompts" is absent.
            this.errVersionTooOld = source == null ? "" : source.optString("err_version_too_old");
            this.errApkNotFound = source == null ? "" : source.optString("err_apk_not_found");
            this.errUnknow = source == null ? "" : source.optString("err_unknown");
        }

        public String getErrApkNotFound() {
            return errApkNotFound;
        }

        public String getErrUnknow() {
            return errUnknow;
        }

        public String getErrVersionTooOld() {
            return errVersionTooOld;
        }

        @Override
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                // Empty messages are left out, so an all-empty instance serialises to {} and
                // MvsClickEvent.toJson then drops it.
                if (!TextUtils.isEmpty(errVersionTooOld))result.put("err_version_too_old", errVersionTooOld);
                if (!TextUtils.isEmpty(errApkNotFound))result.put("err_apk_not_found", errApkNotFound);
                if (!TextUtils.isEmpty(errUnknow))result.put("err_unknown", errUnknow);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
            return result;
        }
    }
}
