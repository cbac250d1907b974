package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The signed-in user, kept in the preferences file "user_info" once a sign-in screen saves it.
 */
public final class UserUtils {
    private static final String PREFS = "user_info";

    /** What a sign-in gives: the kind (1 account), the user's id, name and picture. */
    public static class LoginInfo {
        public int loginType;
        public String openid;
        public String nickname;
        public String headimgurl;
    }

    public interface LoginCallback {
        void onLoginSuccess(LoginInfo loginInfo);

        void onLoginFailed(int err);
    }

    private UserUtils() {
    }

    private static SharedPreferences prefs() {
        return XMRCApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoginInfo(LoginInfo info) {
        prefs().edit().putInt("login_type", info.loginType).putString("openid", info.openid)
                .putString("nickname", info.nickname).putString("headimgurl", info.headimgurl).apply();
    }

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
