package com.xiaomi.mitv.tv.model;

/**
 * Stand-in for the TV catalog SDK's media entry: a video the TV can play for a live programme.
 */
public class MediaInfo {
    public int mediaid;
    public String medianame;
}
