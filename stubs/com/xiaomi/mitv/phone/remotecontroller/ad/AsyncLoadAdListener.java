package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.app.Activity;

import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

/** Stand-in for the ad loader's callback: hears a loaded ad. */
public abstract class AsyncLoadAdListener {
    protected final Activity activity;

    public AsyncLoadAdListener(Activity activity) {
        this.activity = activity;
    }

    public abstract void onAdvLoaded(AdInfo info);
}
