package com.evlerio.airkan.common;

import org.json.JSONObject;

/**
 * The metadata a TV announces about itself, a JSON object: its status and screen size.
 */
public class DeviceMetadata {
    public int status;
    public int screenWidth;
    public int screenHeight;

    /** Fields missing from the text, or text that does not parse, read as 0. */
    public void parse(String metadata) {
        JSONObject json;
        try {
            json = new JSONObject(metadata);
        } catch (Exception e) {
            json = new JSONObject();
        }
        status = json.optInt("status");
        screenWidth = json.optInt("screenWidth");
        screenHeight = json.optInt("screenHeight");
    }
}
