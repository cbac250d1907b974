/*
 * Wraps one page's reply array; getReplyInfos returns it unchanged, and no paging state is kept
 * here.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * One page of replies to a user's screenshot comments.
 */
public class ScreenshotReplyInfoCollection {
    public ScreenshotReplyInfo[] replyInfos;

    public ScreenshotReplyInfo[] getReplyInfos() {
        return replyInfos;
    }
}
