/*
 * Query-hint item holding a prompt string and a list of keyword hints, built in code or from item
 * JSON and written back under the same "prompt" and "hints" keys.
 */
package com.miui.voiceassist.mvs.common.card;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvsQueryHintItem extends MvsCard.MvsItem {
	/**
	 *	提示语
	 */
	private final String prompt;
	/**
	 *	提示语句中的关键字列表
	 */
    private final ArrayList<String> hints;

    public MvsQueryHintItem(String prompt, ArrayList<String> hints) {
        this.prompt = prompt;
        // hints must be non-null; the list is cloned, so the caller's later changes to its list
        // don't reach the item.
        this.hints = (ArrayList<String>) hints.clone();
    }

    MvsQueryHintItem(JSONObject source) {
        super(source);
        this.prompt = source.optString("prompt");
        this.hints = new ArrayList<String>();
        JSONArray array = source.optJSONArray("hints");
        if (array != null) {
        	for(int i=0;i<array.length();i++){
        		String hint = array.optString(i);
        		this.hints.add(hint);
        	}
        }
    }

	public ArrayList<String> getHints() {
		return hints;
	}

	public String getPrompt() {
		return prompt;
	}

	@Override
    protected void onToJson(JSONObject json) throws JSONException {
        super.onToJson(json);
        putToJson(json, "prompt", prompt);
        
        JSONArray array = new JSONArray();
        if(hints != null){
        	for(String hint:hints){
        		array.put(hint);
        	}
        }
        
        // hints is written even when empty, as [].
        json.put("hints",array);
    }
}
