/*
 * Handles WeChat sign-in in three steps and stores the result. startWxLogin sends the auth request
 * and parks the callback in a static field. WeChat's answer arrives later through onWxAuthCode or
 * onWxAuthCanceled, and each of them takes the callback and clears it, so a callback is answered
 * at most once. onWxAuthCode trades the code for a token and then for the profile on a background
 * thread, and reports on the main thread. saveLoginInfo writes the profile separately, and only
 * the stored openid decides isLoggedIn.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * The signed-in user, kept in the preferences file "user_info" once a sign-in screen saves it;
 * and the WeChat sign-in: app id and secret in the settings "wx_app_id", "wx_app_secret", the
 * WeChat API's address in "wx_api_url".
 */
public final class UserUtils {
    private static final String PREFS = "user_info";

    /** What a sign-in gives: the kind (1 account, 2 WeChat), the user's id, name and picture. */
    public static class LoginInfo {
        public int loginType;
        public String openid;
        public String nickname;
        public String headimgurl;

        /**
         * Only 1 counts as the account kind; the WeChat path sets 2.
         */
        public boolean isMiAccount() {
            return loginType == 1;
        }
    }

    public interface LoginCallback {
        void onLoginSuccess(LoginInfo loginInfo);

        void onLoginFailed(int err);
    }

    /**
     * Public so other classes can reach the registered instance; initWxApi creates it the first
     * time it is called.
     */
    public static IWXAPI wxApi;
    /**
     * Holds the callback of the pending WeChat request. A second startWxLogin before an answer
     * replaces it, and the first caller then hears nothing.
     */
    private static LoginCallback wxCallback;

    private UserUtils() {
    }

    private static String setting(String name, String def) {
        // Returns def when the named setting is absent.
        return AppConfig.prefs(XMRCApplication.getInstance()).getString(name, def);
    }

    /** Registers the app with WeChat, whose answers come back through WXEntryActivity. */
    public static void initWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(XMRCApplication.getInstance(), setting("wx_app_id", ""), true);
            wxApi.registerApp(setting("wx_app_id", ""));
        }
    }

    /** Asks WeChat for a sign-in; fails with 1 when WeChat is not installed, 2 when it fails. */
    public static void startWxLogin(LoginCallback callback) {
        initWxApi();
        if (!wxApi.isWXAppInstalled()) {
            callback.onLoginFailed(1);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Stored before sendReq so the answer, which comes back through another entry point, finds
        // it. It is cleared again if the request cannot be sent, so no callback is left behind.
        wxCallback = callback;
        if (!wxApi.sendReq(req)) {
            wxCallback = null;
            callback.onLoginFailed(2);
        }
    }

    /** Trades WeChat's code for the user's WeChat profile (openid, nickname, headimgurl). */
    public static void onWxAuthCode(final String code) {
        // Taking and clearing the field first means a repeated or late code is ignored when no
        // request is pending.
        final LoginCallback callback = wxCallback;
        wxCallback = null;
        if (callback == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LoginInfo info = null;
            try {
                String api = setting("wx_api_url", "https://wx.example");
                JSONObject token = new JSONObject(get(api + "/sns/oauth2/access_token?appid="
                        + setting("wx_app_id", "") + "&secret=" + setting("wx_app_secret", "")
                        + "&code=" + code + "&grant_type=authorization_code"));
                // Gson fills openid, nickname and headimgurl from the userinfo JSON by field name
                // and ignores other fields; loginType is then set by hand.
                info = new Gson().fromJson(get(api + "/sns/userinfo?access_token="
                        + token.getString("access_token") + "&openid=" + token.getString("openid")), LoginInfo.class);
                info.loginType = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final LoginInfo result = info;
            main.post(() -> {
                // A reply without an openid counts as failure 2, the same as any exception during
                // the exchange.
                if (result != null && result.openid != null) {
                    callback.onLoginSuccess(result);
                } else {
                    callback.onLoginFailed(2);
                }
            });
        }).start();
    }

    /**
     * Error 3 marks a cancel, apart from 1 (WeChat not installed) and 2 (request or exchange
     * failed).
     */
    public static void onWxAuthCanceled() {
        LoginCallback callback = wxCallback;
        wxCallback = null;
        if (callback != null) {
            callback.onLoginFailed(3);
        }
    }

    private static String get(String url) throws Exception {
        // The \\A delimiter makes next() return the whole body as one token; an empty body throws,
        // which onWxAuthCode turns into failure.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static SharedPreferences prefs() {
        return XMRCApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoginInfo(LoginInfo info) {
        // All four fields are written in one edit; a null string removes its key, so saving a null
        // openid leaves the user signed out.
        prefs().edit().putInt("login_type", info.loginType).putString("openid", info.openid)
                .putString("nickname", info.nickname).putString("headimgurl", info.headimgurl).apply();
    }

    /**
     * Signed in means only that an openid is stored.
     */
    public static boolean isLoggedIn() {
        return getUserId() != null;
    }

    public static String getUserId() {
        return prefs().getString("openid", null);
    }

    public static String getNickname() {
        return prefs().getString("nickname", null);
    }

    public static String getPortraitUrl() {
        return prefs().getString("headimgurl", null);
    }
}
