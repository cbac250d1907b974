package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's message: one push as delivered to the app. {@link #g} is its
 * content (the pass-through payload or the notification's data).
 */
public class MiPushMessage implements Serializable {
    public String g;

    public MiPushMessage(String content) {
        g = content;
    }
}
