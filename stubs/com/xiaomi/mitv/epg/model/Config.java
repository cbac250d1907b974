package com.xiaomi.mitv.epg.model;

import java.io.Serializable;

/**
 * Stand-in for the TV-guide SDK's configuration models.
 */
public class Config {
    /** A programme category of the guide's home; an empty id stands for all channels. */
    public static class Category implements Serializable {
        public String _id;
        public String name;
        public String idle_logo;
        public String gre;
        public String active_logo;

        public Category() {
        }

        public Category(String _id, String name, String gre, String idle_logo, String active_logo) {
            this._id = _id;
            this.name = name;
            this.gre = gre;
            this.idle_logo = idle_logo;
            this.active_logo = active_logo;
        }
    }
}
