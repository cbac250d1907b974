package com.evlerio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;

/**
 * The Xiaomi account on the phone: the system's account (type "com.xiaomi"), the one the passport
 * SDK added in the app (type "accountType"), and an account's profile, kept in its user data
 * ("nick_name", "avatar_address").
 */
public final class AccountUtil {
    private AccountUtil() {
    }

    public static Account getSystemAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static Account getLocalAccount(Context context) {
        Account[] accounts = MiAccountManager.get(context).getAccountsByType("accountType");
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** The profile of the account of that name, or null when there is none. */
    public static XiaomiUserInfo getUserInfo(Context context, String name) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccounts()) {
            if (account.name.equals(name)) {
                return new XiaomiUserInfo(name, manager.getUserData(account, "nick_name"),
                        manager.getUserData(account, "avatar_address"));
            }
        }
        return null;
    }
}
