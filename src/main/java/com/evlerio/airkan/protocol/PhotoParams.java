/*
 * Each constructor shapes its values into comma-separated text. A null input yields null text,
 * which the photo builder refuses with -1.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The arguments of a photo command, kept as the text the command carries (fields separated by
 * commas).
 */
public class PhotoParams {
    /**
     * Package-private so that PhotoCommandBuilder can read it; it is fixed once built.
     */
    final String text;

    /** A photo address and a flag (request: open a slide show; close: keep it). */
    public PhotoParams(String url, boolean flag) {
        // For example, ("a.jpg", true) gives "a.jpg,true"; a null url gives null text.
        text = url == null ? null : url + "," + flag;
    }

    /** A clean of every photo or of those under a filter level. */
    public PhotoParams(boolean setAll, int filterLevel) {
        text = setAll + "," + filterLevel;
    }

    /** A show: redraw (2 yes, 1 no), photos complete, duration per photo, block (1 now, 2 later). */
    public PhotoParams(short redraw, short compleCnt, short duration, short block) {
        text = redraw + "," + compleCnt + "," + duration + "," + block;
    }

    /** A push of photos: each one's id and address. */
    public PhotoParams(ParcelPhotoInfo[] photos) {
        StringBuilder b = new StringBuilder();
        for (ParcelPhotoInfo p : photos == null ? new ParcelPhotoInfo[0] : photos) {
            // Two photos with ids 1 and 2 give "1,u1,2,u2"; an empty array gives "", which is not
            // null, so the builder still accepts it.
            b.append(b.length() == 0 ? "" : ",").append(p.id).append(",").append(p.url);
        }
        text = photos == null ? null : b.toString();
    }

    /** A query (show, check availability) of the session, for the listed ids. */
    public PhotoParams(ParcelPhotoQueryData query, ArrayList ids, int sessionId) {
        // For example, show 1, check 0, session 7 and ids [3, 4] give "1,0,7,3,4"; with null or no
        // ids the text ends at the session id.
        text = query == null ? null : query.show + "," + query.checkAvailability + "," + sessionId
                + (ids == null || ids.isEmpty() ? "" : "," + android.text.TextUtils.join(",", ids));
    }

    /** A rotation of one photo. */
    public PhotoParams(int photoId, boolean clockwise, float originRate) {
        text = photoId + "," + clockwise + "," + originRate;
    }

    /** An address given as bytes. */
    public PhotoParams(byte[] url) {
        text = url == null ? null : new String(url, StandardCharsets.UTF_8);
    }
}
