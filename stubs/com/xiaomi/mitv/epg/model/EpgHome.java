package com.xiaomi.mitv.epg.model;

import java.util.List;

/**
 * Stand-in for the TV-guide SDK's home page: banner, hot programmes, categories and a web entry.
 */
public class EpgHome {
    public List<BannerEvent> banner;
    public List<Event> hot_program;
    public List<Config.Category> category;
    public WebEntry web_entry;

    public static class WebEntry {
        public String id;
        public String title;
        public String image;
        public String action;
        public int height;
    }
}
