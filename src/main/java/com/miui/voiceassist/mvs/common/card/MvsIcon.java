/*
 * Reads an icon from a JSON description plus a companion Bundle, and writes it out again along
 * both paths. toJson gives back the key and url, while appendBundle puts the bitmap into a Bundle
 * under that same key. The JSON and the Bundle must therefore travel together for a bitmap to
 * survive a round trip.
 */
package com.miui.voiceassist.mvs.common.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An icon of a card or item: an image url, or a bitmap that travels in the message's Bundle under
 * its key.
 */
public class MvsIcon implements JsonAble {
    final String key;
    final String url;
    final Bitmap bitmap;

    public MvsIcon(JSONObject source, Bundle data) {
        // A null source leaves key and url empty, and optString also gives an empty string for a
        // missing field.
        key = source == null ? "" : source.optString("key");
        url = source == null ? "" : source.optString("url");
        // Without a key there is nothing to look up, so the bitmap stays null even when a Bundle
        // is given.
        bitmap = data == null || TextUtils.isEmpty(key) ? null : (Bitmap) data.getParcelable(key);
    }

    public void appendBundle(Bundle data) {
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            data.putParcelable(key, bitmap);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Empty fields are left out, so an icon with neither key nor url writes an empty
            // object.
            if (!TextUtils.isEmpty(key)) result.put("key", key);
            if (!TextUtils.isEmpty(url)) result.put("url", url);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
