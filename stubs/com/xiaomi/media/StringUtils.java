package com.xiaomi.media;

/**
 * Stands for the MIUI media library's string helper.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The texts joined with ", ". */
    public static String join(String[] texts) {
        StringBuilder b = new StringBuilder();
        for (String t : texts) {
            b.append(b.length() > 0 ? ", " : "").append(t);
        }
        return b.toString();
    }
}
