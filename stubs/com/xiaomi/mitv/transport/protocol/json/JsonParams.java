package com.xiaomi.mitv.transport.protocol.json;

import org.json.JSONObject;

/**
 * Stands for the TV transport library's JSON parameters: a JSON object built by put (or parsed
 * from a message text; text that is no JSON object gives an empty one).
 */
public class JsonParams {
    private JSONObject json;

    public JsonParams() {
        json = new JSONObject();
    }

    public JsonParams(String text) {
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            json = new JSONObject();
        }
    }

    public JsonParams put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
            // a null name is not kept
        }
        return this;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
