/*
 * Finds the account the remote uses for sign-in and reads the app's own sign-in state. getAccount
 * asks the platform AccountManager for the first account of type "com.xiaomi" and, when there is
 * none, asks MiAccountManager for the first of type "accountType". addAccount starts a sign-in
 * through MiAccountManager, and its callback reports the outcome later. getCurrentLogin reads a
 * separate record that the app keeps itself (UserUtils and the "user_info" preferences), and
 * getUserInfo builds a profile from an account's user data. All methods are static and share no
 * state.
 */
package com.evlerio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

/**
 * The Xiaomi account on the phone: the system's account (type "com.xiaomi"), the one the passport
 * SDK added in the app (type "accountType"), and an account's profile, kept in its user data
 * ("nick_name", "avatar_address").
 */
public final class AccountUtil {
    private AccountUtil() {
    }

    /**
     * Returns the first platform account of that type, or null when the array is empty; when there
     * are several, the array's order decides.
     */
    public static Account getSystemAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Follows the same rule as getSystemAccount, but asks MiAccountManager for type "accountType":
     * the first such account, or null.
     */
    public static Account getLocalAccount(Context context) {
        Account[] accounts = MiAccountManager.get(context).getAccountsByType("accountType");
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** The Xiaomi account signed in on the phone (the system's, else the app's), or null. */
    public static Account getAccount(Context context) {
        Account account = getSystemAccount(context);
        // The platform's account wins, and the app's own account is looked up only when there is
        // none, so a phone with both yields the system account.
        return account != null ? account : getLocalAccount(context);
    }

    /** Starts the passport sign-in; the callback's bundle says "booleanResult". */
    public static void addAccount(Activity activity, AccountManagerCallback<Bundle> callback) {
        MiAccountManager.get(activity).addAccount("accountType", null, null, null, activity, callback, null);
    }

    /** The app's saved sign-in (UserUtils), or null when no one signed in. */
    public static UserUtils.LoginInfo getCurrentLogin() {
        // Without a sign-in no LoginInfo is built, so callers must check for null.
        if (!UserUtils.isLoggedIn()) {
            return null;
        }
        UserUtils.LoginInfo info = new UserUtils.LoginInfo();
        // The login type comes from the private "user_info" preferences of the application
        // instance, and is 0 when the key was never written.
        info.loginType = XMRCApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("login_type", 0);
        info.openid = UserUtils.getUserId();
        return info;
    }

    /** The profile of the account of that name, or null when there is none. */
    public static XiaomiUserInfo getUserInfo(Context context, String name) {
        AccountManager manager = AccountManager.get(context);
        // Walks accounts of every type and returns the first whose name matches exactly; a null
        // name matches none, since equals(null) is false.
        for (Account account : manager.getAccounts()) {
            if (account.name.equals(name)) {
                // Both profile fields come from the account's user data and are null when that key
                // was never stored.
                return new XiaomiUserInfo(name, manager.getUserData(account, "nick_name"),
                        manager.getUserData(account, "avatar_address"));
            }
        }
        return null;
    }
}
