/*
 * Same as VideoHomeView in every respect; the constructor only passes the context on.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;

/** The video page of the other builds. */
public class VideoIndiaHomeView extends VideoHomeView {
    public VideoIndiaHomeView(Context context) {
        super(context);
    }
}
