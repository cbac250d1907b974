/*
 * Builds the addresses a TV uses to fetch phone files from HttpSession. start captures the phone's
 * Wi-Fi address once, and formatUrl combines it with HttpSession's port and the percent-encoded
 * path. Before start and after stop, formatUrl gives null.
 */
package com.evlerio.airkan.http;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns local file paths into URLs of the phone's HTTP session: http://phone-ip:port/name, where
 * name is the encoded path or a short name that the session maps back to the path. The phone's
 * address is its Wi-Fi address, or loopback without Wi-Fi.
 */
final class UrlHelper {
    private static String host;

    private UrlHelper() {
    }

    static void start(Context context) {
        int ip = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getIpAddress();
        // The Wi-Fi address arrives as an int with the first octet in the low byte, so 0x0101A8C0
        // gives 192.168.1.1. Masking each shift with 0xff also clears the sign bits that >> copies
        // in for a negative int.
        host = ip == 0 ? "127.0.0.1"
                : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    static void stop() {
        host = null;
    }

    /** Local files ("/..." or "file://...") are served; other URLs are left to the TV. */
    static boolean isSupported(String url) {
        return url != null && (url.startsWith("/") || url.startsWith("file://"));
    }

    static String formatUrl(Context context, String url) {
        // The context is unused. The whole path is encoded, slashes included, so it forms one path
        // segment that serve decodes back.
        return host == null ? null : "http://" + host + ":" + HttpSession.port + "/" + Uri.encode(url);
    }

    static List<String> formatUrls(Context context, List<String> urls) {
        List<String> out = new ArrayList<String>();
        for (String url : urls) {
            // Keeps input order; each entry is null while no host is set.
            out.add(formatUrl(context, url));
        }
        return out;
    }

    /** One short name per URL, in order: its index and file name, e.g. "0_a.mp4". */
    static ArrayList<String> renameUrls(List<String> urls) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < urls.size(); i++) {
            out.add(i + "_" + new File(urls.get(i)).getName());
        }
        return out;
    }
}
