package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The assistant home's video page; the home pauses, resumes and refreshes it with the screen.
 * Its video lists belong to the video part and are not built here.
 */
public class VideoHomeView extends FrameLayout {
    public VideoHomeView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void refresh() {
    }
}
