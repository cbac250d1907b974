package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the Xiaomi passport SDK's account manager. It holds no accounts of its own: it works
 * on the host's AccountManager, so the signed-in account is the one the host holds, and adding one
 * needs the host's authenticator for the type (none is installed, so it never signs in by itself).
 */
public class MiAccountManager {
    private final AccountManager manager;

    private MiAccountManager(Context context) {
        manager = AccountManager.get(context);
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context.getApplicationContext());
    }

    /** The SDK chooses between its local store and the system's; the stand-in has one store. */
    public void setUseLocal() {
    }

    public Account[] getAccountsByType(String type) {
        return manager.getAccountsByType(type);
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return manager.addAccount(accountType, authTokenType, features, options, activity, callback, handler);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return manager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }
}
