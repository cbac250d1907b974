package com.xiaomi.media;

/**
 * Stands for the MIUI media library's path helper.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** One slash between names and none at the end: "/a//b/" gives "/a/b". */
    public static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
