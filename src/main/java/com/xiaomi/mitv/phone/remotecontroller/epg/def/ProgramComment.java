/*
 * Plain data holder with no logic. EPGProgramCommentItem shows agree_count beside owner_nickname
 * exactly as received.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

/**
 * A user's comment on a programme, as the comment server sends it (time in seconds).
 */
public class ProgramComment {
    public String _id;
    public String program;
    public String content;
    public String owner_nickname;
    public long time;
    public int agree_count;
    public boolean current_user_agreed;
}
