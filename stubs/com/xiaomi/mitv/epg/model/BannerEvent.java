package com.xiaomi.mitv.epg.model;

/**
 * Stand-in for the TV-guide SDK's banner entry: an event with the banner's picture.
 */
public class BannerEvent extends Event {
    public String banner_poster;
}
