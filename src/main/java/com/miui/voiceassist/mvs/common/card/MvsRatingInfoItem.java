/*
 * Rating-info item for an entry with title, rating, price, category, distance and location
 * strings, plus an optional button with its own click event and background colour, next to the
 * item's main click event. It is built in code or from item JSON and written back under the same
 * keys.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsRatingInfoItem extends MvsCard.MvsItem {
	private static final String TAG = "MvsRatingInfoItem";
	
	final String title;					//标题
	final String rating;				//评分
	final String price;					//价格
	final String category;				//分类
	final String distance;
	final String location;				//位置
	final MvsClickEvent btnClickEvent;
	final int btnBgColor;				//按钮的背景颜色

	public MvsRatingInfoItem(String title, String rating, String price,
							 String category, String distance, String location,
							 int btnBgColor, MvsClickEvent btnClickEvent,
							 MvsClickEvent clickEvent) {
		super(clickEvent);
		this.title = title;
		this.rating = rating;
		this.price = price;
		this.category = category;
		this.distance = distance;
		this.location = location;
		this.btnBgColor = btnBgColor;
		this.btnClickEvent = btnClickEvent;
	}
	
	public MvsRatingInfoItem(String title, String rating, String price,
			String category, String distance, String location, MvsClickEvent clickEvent) {
		// The short form has no button: colour 0 and a null btnClickEvent, which putToJson then
		// leaves out.
		this(title, rating, price, category, distance, location, 0, null, clickEvent);
	}

	public MvsRatingInfoItem(JSONObject source){
		super(source);
		
		// A missing btnClickEvent stays null; the item's own clickEvent is parsed separately by
		// the super constructor.
		MvsClickEvent tempBtnClickEvent =  source.has("btnClickEvent") ? new MvsClickEvent(source.optJSONObject("btnClickEvent")):null;
		this.title = source.optString("title");
		this.rating = source.optString("rating");
		this.price = source.optString("price");
		this.category = source.optString("category");
		this.distance = source.optString("distance");
		this.location = source.optString("location");
				
		// An absent btnBgColor reads as 0, the same value the short constructor uses.
		this.btnBgColor = source.optInt("btnBgColor");
		this.btnClickEvent = tempBtnClickEvent;
	}
	
	public int getBtnBgColor() {
		return btnBgColor;
	}
	public MvsClickEvent getBtnClickEvent() {
		return btnClickEvent;
	}
	public String getCategory() {
		return category;
	}
	public String getDistance() {
		return distance;
	}
	public String getLocation() {
		return location;
	}
	public String getPrice() {
		return price;
	}
	public String getRating() {
		return rating;
	}
	public String getTitle() {
		return title;
	}

	@Override
	protected void onToJson(JSONObject json) throws JSONException {
		super.onToJson(json);
		putToJson(json,"title",title);
		putToJson(json,"rating",rating);
		putToJson(json,"price",price);
		putToJson(json,"category",category);
		putToJson(json,"distance",distance);
		putToJson(json,"location",location);
		// btnBgColor goes through json.put because putToJson accepts only strings and JsonAble
		// values, so it is written even when 0.
		json.put("btnBgColor",btnBgColor);
		putToJson(json,"btnClickEvent",btnClickEvent);
	}
	
}
