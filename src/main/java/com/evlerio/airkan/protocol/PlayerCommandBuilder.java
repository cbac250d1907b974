/*
 * Each make turns its arguments into comma-separated text that toBytes encodes, so toBytes must
 * follow a successful make. A builder can be reused, and each successful make replaces the
 * previous command.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.airkan.command.CommandArgs;

import java.nio.charset.StandardCharsets;

/**
 * Builds one player command (sent with tag 3): the command code, then its arguments, as UTF-8
 * text separated by commas. Codes: 1 play (16 a catalogue video), 2 stop, 3 pause, 4 resume,
 * 5 seek, 6 resolution, 7 source, 8 volume, 9 query. Each make returns 0, or -1 without arguments.
 */
public class PlayerCommandBuilder {
    private String text;

    private int make(Object... fields) {
        StringBuilder b = new StringBuilder();
        for (Object f : fields) {
            // Null fields become empty strings but keep their commas, so the field count stays
            // fixed; make(5, 3000) gives "5,3000".
            b.append(b.length() == 0 ? "" : ",").append(f == null ? "" : f);
        }
        text = b.toString();
        return 0;
    }

    /** A play of the address, or of the catalogue video (code 16 when video is set). */
    public int makePlay(CommandArgs args, boolean video) {
        // Refuses only when there is neither an address nor a catalogue entry; a basic entry wins
        // over url when both are set.
        if (args == null || args.url == null && args.basic == null) {
            return -1;
        }
        if (args.basic == null) {
            // An address alone gives "1,<url>,," (or 16 when video is set), keeping four fields.
            return make(video ? 16 : 1, args.url, "", "");
        }
        // A missing info leaves the media id empty, giving "<code>,<url>,<title>,".
        return make(video ? 16 : 1, args.basic.url, args.basic.title, args.info == null ? "" : args.info.mediaId);
    }

    public int makeSeek(CommandArgs args) {
        return args == null ? -1 : make(5, args.position);
    }

    public int makeResolution(CommandArgs args) {
        return args == null ? -1 : make(6, args.resolution);
    }

    public int makeSource(CommandArgs args) {
        return args == null ? -1 : make(7, args.source);
    }

    public int makeVolume(CommandArgs args) {
        return args == null ? -1 : make(8, args.volume);
    }

    /** A query of what the flags ask for: length, position, title, url. */
    public int makeQuery(CommandArgs args) {
        // Any args without query data are refused; the four query fields are sent in the order
        // length, position, title, url.
        if (args == null || args.query == null) {
            return -1;
        }
        return make(9, args.query.length, args.query.position, args.query.title, args.query.url);
    }

    public int makeStop() {
        // The no-argument commands are just their code, so stop is the text "2".
        return make(2);
    }

    public int makePause() {
        return make(3);
    }

    public int makeResume() {
        return make(4);
    }

    public byte[] toBytes() {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
