/*
 * Declares the one method through which every card part produces its own JSON form.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONObject;

/**
 * A part of a result that writes itself as JSON.
 */
public interface JsonAble {
    JSONObject toJson();
}
