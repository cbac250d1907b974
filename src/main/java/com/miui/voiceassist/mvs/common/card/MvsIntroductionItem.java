/*
 * Introduction item with an icon, image clip, title, subtitle and two click events, plus an
 * infoBox string list and emphasize, text and description strings. It is parsed from item JSON
 * together with the card's Bundle, which goes to the icon. appendBundle adds the icon's data after
 * the base item's, and onToJson writes back the same keys the parser reads.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介卡片：图标、标题、副标题、infoBox 列表，以及 emphasize、text、description
 */
public class MvsIntroductionItem extends MvsCard.MvsItem{
	
	final MvsIcon icon;
	final String imageClip;
	final String title;			//主标题
	final String subText;
	final MvsClickEvent subTitleClickEvent; //副标题的点击事件

	private ArrayList<String> infoBox;
	/**
	 * 重点词条
	 */
	final String emphasize;
	final String text;
	final String description;

	public MvsIntroductionItem(MvsIcon icon, String imageClip, String title, String subText,
			MvsClickEvent clickEvent, MvsClickEvent subClickEvent) {
		// The short form has no infoBox and passes empty strings, not null, for emphasize, text
		// and description. putToJson only skips null, so these are written as "" values.
		this(icon, imageClip, title,subText, null, "", "", "", clickEvent, subClickEvent);
	}
	
	public MvsIntroductionItem(MvsIcon icon, String imageClip, String title, String subText, ArrayList<String> infoBox, 
			String emphasize, String text, String description, MvsClickEvent clickEvent, MvsClickEvent subClickEvent) {
		super(clickEvent);
		this.icon = icon;
		this.imageClip = imageClip;
		this.title = title;
		this.subText = subText;
		// A null infoBox becomes an empty list, so the field is never null and onToJson can always
		// wrap it in a JSONArray.
		this.infoBox = infoBox == null ? new ArrayList<String>():infoBox;
		this.emphasize = emphasize;
		this.text = text;
		this.description = description;
		this.subTitleClickEvent = subClickEvent;
	}

	public MvsIntroductionItem(JSONObject source,Bundle data){
		super(source);
		this.icon = source.has("icon")?new MvsIcon(source.optJSONObject("icon"), data):null;
		this.imageClip = source.optString("imageClip");
		this.title = source.optString("title");
		// The JSON key is "subTitle" while the field is subText; onToJson writes the same
		// "subTitle" key.
		this.subText = source.optString("subTitle");
		this.subTitleClickEvent = source.has("subTitleClickEvent") ? new MvsClickEvent(source.optJSONObject("subTitleClickEvent")):null;
		this.infoBox = new ArrayList<String>();
		JSONArray jsonBox =  source.optJSONArray("infoBox");
		if(jsonBox != null){
			for(int i=0,size=jsonBox.length(); i < size; i++){
				infoBox.add(jsonBox.optString(i).toString()); 
			}
		}
		this.emphasize = source.optString("emphasize");
		this.text = source.optString("text");
		this.description = source.optString("description");
	}

	@Override
	public void appendBundle(Bundle data) {
		super.appendBundle(data);
		if (icon != null) {
			icon.appendBundle(data);
		}
	}

	public String getDescription() {
		return description;
	}

	public String getEmphasize() {
		return emphasize;
	}

	public MvsIcon getIcon() {
		return icon;
	}

	public String getImageClip() {
		return imageClip;
	}
	
	public ArrayList<String> getInfoBox() {
		return infoBox;
	}
	
	public String getSubText() {
		return subText;
	}

	public MvsClickEvent getSubTitleClickEvent() {
		return subTitleClickEvent;
	}

	public String getText() {
		return text;
	}
	
	public String getTitle(){
		return title;
	}

	@Override
	protected void onToJson(JSONObject json) throws JSONException {
		super.onToJson(json);
		putToJson(json, "icon", icon);
		putToJson(json, "imageClip", imageClip);
		putToJson(json, "title", title);
		putToJson(json, "subTitle", subText);
		// Written with json.put because putToJson rejects lists; the key is always present, as []
		// when the list is empty.
		json.put("infoBox", new JSONArray(infoBox));
		putToJson(json, "emphasize", emphasize);
		putToJson(json, "text", text);
		putToJson(json, "description", description);
		putToJson(json, "subTitleClickEvent", subTitleClickEvent);
	}
	
}
