package com.xiaomi.mitv.epg.model;

/**
 * Stand-in for the TV-guide SDK's programme model: a programme with the events that air it.
 */
public class Program {
    public String _id;
    public String title;
    public String poster;
    public String year;
    public String genre;
    public String desc;
    public Event[] events;
}
