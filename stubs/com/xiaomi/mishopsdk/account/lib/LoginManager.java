package com.xiaomi.mishopsdk.account.lib;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the shop SDK's account login. No account service exists here, so a login result
 * is only logged and nobody is signed in.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginManager", "login result " + resultCode + " for request " + requestCode + " (stand-in, not signed in)");
    }
}
