package com.xiaomi.mitv.transport.protocol.json;

import org.json.JSONObject;

/**
 * Stands for the TV transport library's JSON message: one message text parsed as a JSON object;
 * getJson is null when the text is no JSON object.
 */
public class JsonMessage {
    private JSONObject json;

    public JsonMessage(String msg) {
        try {
            json = new JSONObject(msg);
        } catch (Exception e) {
            json = null;
        }
    }

    public JSONObject getJson() {
        return json;
    }
}
