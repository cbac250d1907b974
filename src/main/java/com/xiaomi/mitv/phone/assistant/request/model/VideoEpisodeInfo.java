/*
 * A LinkedHashMap keeps the groups in insertion order, so iterating yields "1-20" before "21-40"
 * as received, which a plain HashMap would not promise.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import java.util.LinkedHashMap;
import java.util.List;

/** A video's episodes by group title (e.g. "1-20"), in the server's order. */
public class VideoEpisodeInfo {
    public LinkedHashMap<String, List<Episode>> episodeInfos;

    public LinkedHashMap<String, List<Episode>> getEpisodeInfos() {
        return episodeInfos;
    }

    /** One episode: its number and the link that plays it. */
    public static class Episode {
        public int ci;
        public String intent;

        public int getCi() {
            return ci;
        }

        public String getIntent() {
            return intent;
        }
    }
}
