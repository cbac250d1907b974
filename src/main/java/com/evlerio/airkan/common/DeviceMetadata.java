/*
 * Reads the JSON text a TV announces into typed fields. parse overwrites every field on each call,
 * so one instance reflects only the last text given.
 */
package com.evlerio.airkan.common;

import org.json.JSONObject;

/**
 * The metadata a TV announces about itself, a JSON object: its status and screen size.
 */
public class DeviceMetadata {
    public int status;
    public int screenWidth;
    public int screenHeight;
    public String mac;
    public String deviceId;
    public int platform;
    public String version;
    public String protocolVersion;
    public String sdcardPath;
    public String separateSearch;
    public String features;
    public String externalStoragePath;
    public String internalStoragePath;
    public String extras;

    /** Fields missing from the text, or text that does not parse, read as 0. */
    public void parse(String metadata) {
        JSONObject json;
        try {
            // Any exception while parsing falls back to an empty object, so parse never throws and
            // every field is reset to its empty value.
            json = new JSONObject(metadata);
        } catch (Exception e) {
            json = new JSONObject();
        }
        // Numbers read as 0 when the key is absent or not numeric; the strings below read as null
        // when absent, because null is passed as their fallback.
        status = json.optInt("status");
        screenWidth = json.optInt("screenWidth");
        screenHeight = json.optInt("screenHeight");
        mac = json.optString("mac", null);
        deviceId = json.optString("deviceId", null);
        platform = json.optInt("platform");
        version = json.optString("version", null);
        protocolVersion = json.optString("protocolVersion", null);
        sdcardPath = json.optString("sdcardPath", null);
        separateSearch = json.optString("separateSearch", null);
        features = json.optString("features", null);
        externalStoragePath = json.optString("externalStoragePath", null);
        internalStoragePath = json.optString("internalStoragePath", null);
        extras = json.optString("extras", null);
    }
}
