/*
 * An immutable holder of three values that are set at construction and returned by plain getters.
 */
package com.miui.voiceassist.mvs.common;

import android.os.Bundle;

/**
 * A message between the app and the voice assistant: the sender's package, a JSON body and a
 * Bundle with the images.
 */
public class MvsMsg {
    private final String pkg;
    private final String msg;
    private final Bundle extra;

    public MvsMsg(String pkg, String msg, Bundle extra) {
        this.pkg = pkg;
        this.msg = msg;
        // The Bundle is kept by reference, so later changes made to it show through getExtra.
        this.extra = extra;
    }

    public String getPkg() {
        return pkg;
    }

    public String getMsg() {
        return msg;
    }

    public Bundle getExtra() {
        return extra;
    }
}
