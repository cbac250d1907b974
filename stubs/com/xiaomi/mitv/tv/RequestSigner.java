package com.xiaomi.mitv.tv;

import java.security.MessageDigest;

/**
 * Stand-in for the TV catalog SDK's request signer: the hex MD5 of the path and query.
 */
public class RequestSigner {
    public static String sign(String pathAndQuery) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(pathAndQuery.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
