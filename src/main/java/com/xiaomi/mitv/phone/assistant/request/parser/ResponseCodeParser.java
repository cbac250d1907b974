/*
 * Static helpers that reduce an answer to its code; the private constructor blocks instances.
 */
package com.xiaomi.mitv.phone.assistant.request.parser;

import org.json.JSONObject;

/** Reads the "code" of a server answer (0: success; -1 without an answer). */
public final class ResponseCodeParser {
    private ResponseCodeParser() {
    }

    public static int getCode(JSONObject response) {
        // optInt gives -1 for a missing or non-numeric code, e.g. {"code":0} yields 0 while {}
        // yields -1.
        return response == null ? -1 : response.optInt("code", -1);
    }

    public static int parseCode(JSONObject response) {
        return getCode(response);
    }
}
