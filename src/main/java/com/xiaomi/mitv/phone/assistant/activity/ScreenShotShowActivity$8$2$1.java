package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.Toast;

import valdezo.valdezo.R;

/**
 * The sign-in for a comment did not finish: says so.
 */
final class ScreenShotShowActivity$8$2$1 implements Runnable {
    final ScreenShotShowActivity$8$2 owner;

    ScreenShotShowActivity$8$2$1(ScreenShotShowActivity$8$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.owner.activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
    }
}
