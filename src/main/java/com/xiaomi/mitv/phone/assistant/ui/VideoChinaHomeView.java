/*
 * Adds nothing to VideoHomeView; its constructor only passes the context up.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;

/** The video page of the China build. */
public class VideoChinaHomeView extends VideoHomeView {
    public VideoChinaHomeView(Context context) {
        super(context);
    }
}
