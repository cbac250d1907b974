/*
 * Builds a list row from JSON together with the Bundle that carries icon bitmaps, and writes the
 * row back through the JSON hook of MvsItem.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list row: icon, title and sub-title.
 */
public class MvsListItem extends MvsCard.MvsItem {
    final MvsIcon icon;
    final String title;
    final String subTitle;

    MvsListItem(JSONObject source, Bundle data) {
        super(source);
        // An icon is made only when the source has an "icon" field; if that field is not an
        // object, MvsIcon gets null and ends up with an empty key and url.
        icon = source.has("icon") ? new MvsIcon(source.optJSONObject("icon"), data) : null;
        title = source.optString("title");
        subTitle = source.optString("subTitle");
    }

    @Override
    public void appendBundle(Bundle data) {
        // Only the icon can hold Bundle data, so a row without an icon adds nothing.
        if (icon != null) {
            icon.appendBundle(data);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    protected void onToJson(JSONObject json) throws JSONException {
        putToJson(json, "icon", icon);
        putToJson(json, "title", title);
        putToJson(json, "subTitle", subTitle);
    }
}
