/*
 * A process-wide singleton that forwards every public call to one a_2 delegate, created from the
 * Context given on the first getInstance call. It also defines the intent actions, extras and
 * permission string shared with the voice assistant side. MvsClientReceiver reaches the same
 * instance through getInstance and passes it a register token via registerMvsServiceCallbackAsync.
 * Which delegate methods run, and in what order, is decided solely by which of these calls the app
 * makes.
 */
package com.miui.voiceassist.mvs.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.voiceassist.mvs.common.MvsAiState;
import com.miui.voiceassist.mvs.common.MvsMsg;
import com.miui.voiceassist.mvs.common.MvsRequest;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.MvsSpeechResult;
import com.miui.voiceassist.mvs.common.card.MvsClickEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MvsClientManager {
    private static final String TAG = "MvsClientManager";
    static final String VOICE_ASSIST_START_FROM_KEY = "voice_assist_start_from_key";
    static final int MVS_VERSION = 1;

    public static final String ACTION_MI_VOICE_SERVICE = "com.miui.voiceassist.mvs.client.ACTION_MI_VOICE_SERVICE";
    public static final String ACTION_REGISTER_MVS = "com.miui.voiceassist.mvs.client.ACTION_RESGISTER_MVS";

    public static final String EXTRA_REGISTER_TOKEN = "EXTRA_REGISTER_TOKEN";
    public static final String EXTRA_PKG = "com.miui.voiceassist.mvs.client.EXTRA_PKG";
    public static final String ACTION_3RD_LAUNCH = "com.xiaomi.voiceassistant.action_3rd_launch";
    public static final String EXTRA_3RD_PROMPT = "extra_3rd_prompt";
    public static final String EXTRA_3RD_QUERIES = "extra_3rd_queries";
    public static final String EXTRA_3RD_FOOTER_ICON = "extra_3rd_footer_icon";
    public static final String EXTRA_3RD_FOOTER_LABEL = "extra_3rd_footer_label";

    /**
     * 接管权限
     */
    public static final String PERMISSION_MVS_CLIENT = "com.miui.voiceassist.MVS_BROADCAST";

    /**
     * Implemented by the host app and passed to the delegate through setMvsCallback. Two methods
     * return data to the caller: onGetContext returns a JSONObject, and onSpeechResult and
     * onClickEvent each return an MvsResult.
     */
    public interface MvsCallback {
        /**
         * MVS 初始化完成
         */
        void onInited();

        /**
         * MVS 已释放
         */
        void onReleased();
        /**
         * MVS 状态
         * <p>{@link MvsAiState}</p>
         */
        void onAiStateChange(MvsAiState state);

        /**
         * MVS 错误回调
         */
        void onError(int errCode, String errStr);

        /**
         * 获取当前应用的界面上下文
         */
        JSONObject onGetContext();

        /**
         * MVS 语音识别结果
         */
        MvsResult onSpeechResult(MvsSpeechResult speechResult);

        /**
         * 点击事件的回调
         */
        MvsResult onClickEvent(MvsClickEvent clickEvent);
    }

    /**
     * Assigned once in the constructor and never replaced, so every call on this manager goes to
     * the same delegate object.
     */
    private a_2 mMvsClientImpl;

    /**
     * Created lazily by getInstance and shared for the lifetime of the process.
     */
    private static MvsClientManager sInstance;

    /**
     * The lock on the class object keeps two threads from each creating a manager. Only the first
     * caller's context is used; later calls ignore their argument and return the existing
     * instance.
     */
    public static MvsClientManager getInstance(Context context) {
        synchronized (MvsClientManager.class) {
            if (sInstance == null) {
                sInstance = new MvsClientManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Package-private so outside code obtains the manager through getInstance; the delegate is
     * built from the given context.
     */
    MvsClientManager(Context context) {
        mMvsClientImpl = new a_2(context);
    }

    /**
     * 初始化
     */
    public void init() {
        mMvsClientImpl.b();
    }

    /**
     * 释放
     */
    public void release() {
        mMvsClientImpl.d();
    }

    /**
     * 放弃控制权
     */
    public void abandonInteract() {
        mMvsClientImpl.c();
    }

    /**
     * Called by MvsClientReceiver with the token read from the register broadcast; the token is
     * null if that extra was absent.
     */
    void registerMvsServiceCallbackAsync(String token) {
        mMvsClientImpl.a(token);
    }

    /**
     * 获取 Ai 客户端当前状态
     */
    public MvsAiState getAiClient() {
        return mMvsClientImpl.e();
    }

    /**
     * 设置 MVS 回调
     */
    public void setMvsCallback(MvsCallback callback) {
        mMvsClientImpl.a(callback);
    }

    /**
     * 发送请求
     */
    public MvsMsg sendRequest(MvsRequest request) {
        return mMvsClientImpl.a(request);
    }

    /**
     * 发送结果
     */
    public MvsMsg sendResult(MvsResult result) {
        return mMvsClientImpl.a(result);
    }

    /**
     * 启动 Ai 客户端
     */
    public void startXiaoAi() {
        mMvsClientImpl.a();
    }

    /**
     * 启动 Ai 客户端
     */
    public void startXiaoAi(String prompt, ArrayList<String> queries, Bitmap icon, String label) {
        // Passes the prompt, query list, footer icon and label through unchanged; the shorter
        // overloads below forward their subsets to separate delegate methods.
        mMvsClientImpl.a(prompt, queries, icon, label);
    }

    /**
     * 启动 Ai 客户端
     *
     * @param queries 将显示在界面上的可选内容
     */
    public void startXiaoAi(ArrayList<String> queries) {
        mMvsClientImpl.a(queries);
    }

    /**
     * 启动 Ai 客户端
     *
     * @param queries 将显示在界面上的可选内容
     * @param footerIcon 显示在界面上的图标
     * @param footerLabel 显示在界面上的说明
     */
    public void startXiaoAi(ArrayList<String> queries, Bitmap footerIcon, String footerLabel) {
        mMvsClientImpl.a(queries, footerIcon, footerLabel);
    }

}
