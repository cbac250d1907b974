/*
 * Search-result item with its own type, a title, content, an optional icon, a source and a time.
 * Items built in code get SIZE_ADAPTIVE_HEIGHT, while parsed ones take sizeType from the JSON.
 * appendBundle adds the icon's data to the Bundle.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;

import com.miui.voiceassist.mvs.common.card.MvsCard.MvsItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsSearchItem extends MvsCard.MvsItem {
    /**
     * Item-level type, separate from MvsCard.type; its "type" key sits inside each item's JSON, so
     * it doesn't clash with the card's own "type" key.
     */
    final int type;
    final String title;
    final String content;
    final MvsIcon icon;
    final String source;
    final String time;

    public MvsSearchItem(int type, String title, String content) {
        this(type, title, content, null, null, null, null);
    }

    public MvsSearchItem(int type, String title, String content, MvsIcon icon, String source,
    		 String time, MvsClickEvent clickEvent) {
    	super(clickEvent);
        this.type = type;
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.source = source;
        this.time = time;
        // Only the constructors used in code set adaptive height; the JSON constructor leaves
        // sizeType to the super constructor, where it defaults to SIZE_DEFAULT.
        this.setSizeType(MvsItem.SIZE_ADAPTIVE_HEIGHT);
    }
    
    public MvsSearchItem(int type, String title, String content, String source, String time) {
        this(type, title, content,null, source, time, null);
    }

    public MvsSearchItem(JSONObject source, Bundle data) {
    	super(source);
        // In this constructor, source is the JSONObject parameter, which shadows the field of that
        // name. A missing type reads as -1.
        this.type =source.optInt("type", -1);
        this.title = source.optString("title");
        this.content = source.optString("content");
        this.icon = source.has("icon") ? new MvsIcon(source.optJSONObject("icon"), data):null;
        this.source = source.optString("source");
        this.time = source.optString("time");
    }
    
    @Override
    public void appendBundle(Bundle data) {
    	super.appendBundle(data);
    	if (icon != null) {
    		icon.appendBundle(data);
    	}
    }

	public String getContent() {
		return content;
	}

	public MvsIcon getIcon() {
		return icon;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	@Override
    protected void onToJson(JSONObject json) throws JSONException {
		super.onToJson(json);
        // type is written with json.put because putToJson rejects values that are neither strings
        // nor JsonAble.
        json.put("type", type);
        putToJson(json, "title", title);
        putToJson(json, "content", content);
        putToJson(json, "icon", icon);
        putToJson(json, "source", source);
        putToJson(json, "time", time);
    }
}
