/*
 * A Serializable item with its Target, whose Params is a HashMap of string values read through
 * methods named after their JSON keys, so the whole item can travel in a Bundle or an Intent.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.io.Serializable;
import java.util.HashMap;

/** One card of a block: its texts and what a click opens ({@link Target}). */
public class DisplayItem implements Serializable {
    public String id;
    public String title;
    public String sub_title;
    public String type;
    public String position;
    public Target target;

    /**
     * Where a click leads, given as an entity, a URL, an action and Params.
     */
    public static class Target implements Serializable {
        public String entity;
        public String url;
        public String action;
        public Params params;
    }

    /** The target's parameters, read under their JSON keys. */
    public static class Params extends HashMap<String, String> {
        /**
         * A missing key gives 0; a value that is not a whole number throws NumberFormatException.
         */
        private long number(String key) {
            String v = get(key);
            return v == null ? 0 : Long.parseLong(v);
        }

        /**
         * Each string getter returns the raw value, or null when the key is absent.
         */
        public String android_action() {
            return get("android_action");
        }

        public String android_component() {
            return get("android_component");
        }

        public String android_activty() {
            return get("android_activty");
        }

        public String android_mime() {
            return get("android_mime");
        }

        public String android_appstore() {
            return get("android_appstore");
        }

        public String apk_url() {
            return get("apk_url");
        }

        /**
         * Only the exact string "true" counts; a missing key, "True" or "1" gives false.
         */
        public boolean new_task() {
            return "true".equals(get("new_task"));
        }

        public String jump_to() {
            return get("jump_to");
        }

        public String goto_activity() {
            return get("goto_activity");
        }

        public String dynamic_id() {
            return get("dynamic_id");
        }

        public String dynamic_page_id() {
            return get("dynamic_page_id");
        }

        public String program_id() {
            return get("program_id");
        }

        public String program_name() {
            return get("program_name");
        }

        public String program_poster() {
            return get("program_poster");
        }

        public long program_start_time() {
            return number("program_start_time");
        }

        public int event_id() {
            // The long is cast to int, keeping its low 32 bits: "4294967297" gives 1 and
            // "2147483648" gives -2147483648.
            return (int) number("event_id");
        }

        public String category_id() {
            return get("category_id");
        }

        public String category_name() {
            return get("category_name");
        }

        public String category_gre() {
            return get("category_gre");
        }

        public String channel_id() {
            return get("channel_id");
        }

        public String channel_code() {
            return get("channel_code");
        }

        public String channel_name() {
            return get("channel_name");
        }

        public String channel_number() {
            return get("channel_number");
        }

        public String channel_poster() {
            return get("channel_poster");
        }
    }
}
