/*
 * Plain holder with public, mutable fields and no behaviour. Each field keeps its Java default
 * (null or 0) until a caller sets it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

/**
 * A comment or notice as the comment server lists it for the user (time in seconds), with the
 * programme it is about.
 */
public class BaseCommentData {
    public String _id;
    public String content;
    public String owner_nickname;
    public long time;
    public String programid;
    public String eventid;
    public String program_name;
    public String program_poster;
}
