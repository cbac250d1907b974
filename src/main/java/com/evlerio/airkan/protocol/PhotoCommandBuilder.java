/*
 * Each make stores its text in the builder, and toBytes encodes the last text stored, so make must
 * succeed before toBytes is called. A builder can be reused, and each successful make replaces the
 * previous command.
 */
package com.evlerio.airkan.protocol;

import java.nio.charset.StandardCharsets;

/**
 * Builds one photo command (sent with tag 9): the command code, then its arguments, as UTF-8
 * text separated by commas. Codes: 1 request, 2 clean, 3 show, 4 close, 5 push, 6 query, 7 rotate,
 * 8 show (new form), 9 build handle map. Each make returns 0, or -1 without arguments.
 */
public class PhotoCommandBuilder {
    private String text;

    private int make(int code, PhotoParams params) {
        // Returning -1 leaves any earlier text in place; toBytes then returns the last successful
        // command, or throws NullPointerException if none was ever made.
        if (params == null || params.text == null) {
            return -1;
        }
        // For example, code 3 with params text "2,5,3,1" gives "3,2,5,3,1".
        text = code + "," + params.text;
        return 0;
    }

    public int makeRequest(PhotoParams params) {
        return make(1, params);
    }

    public int makeClean(PhotoParams params) {
        return make(2, params);
    }

    public int makeShow(PhotoParams params) {
        return make(3, params);
    }

    public int makeClose(PhotoParams params) {
        return make(4, params);
    }

    public int makePush(PhotoParams params) {
        return make(5, params);
    }

    public int makeQuery(PhotoParams params) {
        return make(6, params);
    }

    public int makeRotate(PhotoParams params) {
        return make(7, params);
    }

    public int makeShowNew(PhotoParams params) {
        return make(8, params);
    }

    public int makeBuildHandleMap(PhotoParams params) {
        return make(9, params);
    }

    public byte[] toBytes() {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
