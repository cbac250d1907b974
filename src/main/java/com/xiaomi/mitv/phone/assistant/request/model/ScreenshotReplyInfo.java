/*
 * Pairs a screenshot with one comment on it; the comment's writer comes as a UserInfo inside
 * CommentInfo, so a reply row needs all three holders. The getters return the public fields
 * unchanged.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A comment on a screenshot of the screenshot show, with that screenshot.
 */
public class ScreenshotReplyInfo {
    public ScreenshotInfo screenshotInfo;
    /**
     * The comment this reply concerns, with its own writer and time.
     */
    public CommentInfo commentInfo;

    public ScreenshotInfo getScreenshotInfo() {
        return screenshotInfo;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    /** A shared screenshot: its id, subject and picture URL. */
    public static class ScreenshotInfo {
        public String id;
        public String subject;
        public String url;

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public String getUrl() {
            return url;
        }
    }

    /** A comment: its text, its time (ms) and its writer. */
    public static class CommentInfo {
        public String comment;
        public long createTime;
        /**
         * The writer as a full UserInfo (id, name, icon), not just an id.
         */
        public UserInfo userInfo;

        public String getComment() {
            return comment;
        }

        public long getCreateTime() {
            return createTime;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
