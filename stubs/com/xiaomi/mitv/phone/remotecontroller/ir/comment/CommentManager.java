package com.xiaomi.mitv.phone.remotecontroller.ir.comment;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/** Stand-in for the rating upload of a matched code set (1 good, 0 bad): it is only logged. */
public class CommentManager {
    private static final CommentManager INSTANCE = new CommentManager();

    public static CommentManager getInstance() {
        return INSTANCE;
    }

    public void submitComment(String source, String brand, int rating) {
        LogUtil.d("CommentManager", source + " " + brand + " rated " + rating);
    }
}
