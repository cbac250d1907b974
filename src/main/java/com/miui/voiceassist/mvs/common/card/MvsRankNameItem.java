/*
 * Reads a ranking entry's rank and name from JSON and writes them back under the same names
 * through putToJson, keeping both as strings.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of a ranking: its rank and name.
 */
public class MvsRankNameItem extends MvsCard.MvsItem {
    final String rank;
    final String name;

    MvsRankNameItem(JSONObject source) {
        super(source);
        // A numeric rank in the source is kept in its string form, and a missing one becomes an
        // empty string.
        rank = source.optString("rank");
        name = source.optString("name");
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    @Override
    protected void onToJson(JSONObject json) throws JSONException {
        putToJson(json, "rank", rank);
        putToJson(json, "name", name);
    }
}
