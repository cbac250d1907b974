package com.xiaomi.mitv.epg.model;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the TV-guide SDK's event lists.
 */
public class EventList {
    /** The events of every channel, each under its channel code. */
    public static class AllEvents {
        public List<ChannelEvents> channel;
    }

    public static class ChannelEvents {
        public String code;
        public List<Event> events;
    }

    /** One day of a channel's events. */
    public static class OneDayEvents {
        public Date date;
        public List<Event> events;
    }
}
