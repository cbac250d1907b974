/*
 * Reads one "text" field from JSON and writes it back under the same name, so parsing and toJson
 * round-trip the text.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of plain text.
 */
public class MvsTextItem extends MvsCard.MvsItem {
    final String text;

    MvsTextItem(JSONObject source) {
        super(source);
        // A missing "text" field becomes an empty string.
        text = source.optString("text");
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onToJson(JSONObject json) throws JSONException {
        putToJson(json, "text", text);
    }
}
