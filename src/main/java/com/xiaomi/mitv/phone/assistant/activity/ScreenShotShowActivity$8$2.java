package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * Result of the add-account flow started from the comment button.
 */
final class ScreenShotShowActivity$8$2 implements AccountManagerCallback<Bundle> {
    final ScreenShotShowActivity$8 owner;

    ScreenShotShowActivity$8$2(ScreenShotShowActivity$8 screenShotShowActivity$8) {
        this.owner = screenShotShowActivity$8;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> future) {
        try {
            // When the account was added, the comment is submitted at once, with no second tap
            // needed. Otherwise $8$2$1 runs on the UI thread.
            if (future.getResult().getBoolean("booleanResult")) {
                LogUtil.log("ScreenShotShowActivity", "Add account finished!");
                this.owner.submitComment();
                return;
            }
            LogUtil.log("ScreenShotShowActivity", "Add account failed or not finished!");
            this.owner.activity.runOnUiThread(new ScreenShotShowActivity$8$2$1(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
