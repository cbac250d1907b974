package com.xiaomi.mitv.epg.model;

/**
 * Stand-in for the TV-guide SDK's event model: one airing of a programme on a channel. JSON keys
 * are the field names; start and end are in seconds.
 */
public class Event {
    public int _id;
    public String name;
    public long start;
    public long end;
    public String channel;
    public String number;
    public int episode;
    public String program;
    public String poster;

    public Event() {
    }

    public Event(Event e) {
        _id = e._id;
        name = e.name;
        start = e.start;
        end = e.end;
        channel = e.channel;
        number = e.number;
        episode = e.episode;
        program = e.program;
        poster = e.poster;
    }
}
