/*
 * Carries the answer a client gives back: a result code, display and speech text, a list of cards,
 * a microphone mode and bit flags, plus stat fields. It is built either locally with the text
 * constructors, addCard and addFlag, or parsed from an MvsMsg whose message string is JSON, in
 * which case the message's Bundle is given to every card. toJson writes the same keys the parser
 * reads, so a result can round-trip. The stat fields and the source package are not serialized.
 */
package com.miui.voiceassist.mvs.common;

import android.os.Bundle;
import android.util.Log;

import com.miui.voiceassist.mvs.common.card.MvsCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvsResult {
    private static final String TAG = "MvsResult";
    /**
     * A missing resultCode key parses to 0, which is RESULT_UNHANDLE.
     */
    public static final int RESULT_UNHANDLE = 0;
    public static final int RESULT_SUC = 1;
    public static final int RESULT_PARAM_CONFLICT = 2;
    public static final int RESULT_PARAM_INCOMPLETE = 3;
    public static final int RESULT_PARAM_INACCURATE = 4;
    public static final int RESULT_WAITING = 5;
    public static final int RESULT_FAILED_UNKOWN = 6;

    /**
     * Microphone modes; MIC_DEFAULT is used whenever a constructor or the parsed JSON does not
     * give one.
     */
    public static final int MIC_DEFAULT = 0;
    public static final int MIC_OPEN = 1;
    public static final int MIC_CLOSE = 2;


    /**
     * 播报完成后退出
     */
    public static final int FLAG_EXIT_AFTER_TTS = (1<<0);
    /**
     * 隐藏 ToSpeak 卡
     */
    public static final int FLAG_HIDE_TTS_CARD = (1<<1);
    /**
     * 持续显示界面
     */
    public static final int FLAG_PERSIST_UI = (1<<2);
    /**
     * 隐藏背景遮挡
     */
    public static final int FLAG_HIDE_MASK = (1<<3);
    /**
     * 禁止触摸操作
     */
    public static final int FLAG_DISABLE_TOUCH = (1<<4);

    /**
     * Null for locally built results, which makes getSourcePackage return null for them.
     */
    private final MvsMsg mvsMsg;
    private final int resultCode;
    private final ArrayList<MvsCard> cards;
    private final String toDisplay;
    private final String toSpeak;
    private int microphone;

    private int flag;

    /**
     * Set only through setStatInfo, and left out of toJson, so they are lost on a JSON round trip.
     */
    private String mSessionId;
    private String mRequestId;
    private String mDomain;
    private String mQuery;

    public String getSessionId() {
        return mSessionId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getQuery() {
        return mQuery;
    }

    /**
     * The same text is used for both display and speech.
     */
    public MvsResult(int resultCode, String toDisplay) {
        this(resultCode, toDisplay, toDisplay);
    }

    public MvsResult(int resultCode, String toDisplay, String toSpeak) {
        this(resultCode, toDisplay, toSpeak, MIC_DEFAULT);
    }

    /**
     * Null texts become empty strings here. The MvsMsg constructor differs: given a null message
     * it leaves both texts null.
     */
    public MvsResult(int resultCode, String toDisplay, String toSpeak, int microphone) {
        this.resultCode = resultCode;
        cards = new ArrayList<MvsCard>();
        this.toDisplay = null == toDisplay ? "" : toDisplay;
        this.toSpeak = null == toSpeak ? "" : toSpeak;
        mvsMsg = null;
        this.microphone = microphone;
    }

    /**
     * Throws JSONException when the message string is not a JSON object. A null mvsMsg gives an
     * empty result instead: code 0, null texts, MIC_DEFAULT, flag 0 and no cards.
     */
    public MvsResult(MvsMsg mvsMsg) throws JSONException {
        JSONObject jMsg = null;
        if (null != mvsMsg) {
            jMsg = new JSONObject(mvsMsg.getMsg());
        }
        int resultCode = 0;
        cards = new ArrayList<MvsCard>();
        this.mvsMsg = mvsMsg;
        String toDisplay = null;
        String toSpeak = null;
        int microphone = MIC_DEFAULT;
        if (null != jMsg) {

            Bundle extra = mvsMsg.getExtra();

            resultCode = jMsg.optInt("resultCode");
            JSONArray jCards = jMsg.optJSONArray("cards");
            // The null check makes a missing or non-array "cards" key yield an empty list. A
            // non-object entry comes back null from optJSONObject and is passed to MvsCard as it
            // is.
            for (int i = 0; jCards != null && i < jCards.length(); i++) {
                JSONObject jCard = jCards.optJSONObject(i);
                MvsCard card = new MvsCard(jCard, extra);
                this.cards.add(card);
            }
            // A missing key gives "" from optString, and 0 from optInt for resultCode.
            toDisplay = jMsg.optString("toDisplay");
            toSpeak = jMsg.optString("toSpeak");
            microphone = jMsg.optInt("microphone", MIC_DEFAULT);
            flag = jMsg.optInt("flag", 0);
        }
        this.resultCode = resultCode;
        this.toDisplay = toDisplay;
        this.toSpeak = toSpeak;
        this.microphone = microphone;

    }

    public void addCard(MvsCard card) {
        if (null != card) {
            cards.add(card);
        }
    }

    /**
     * Bits are ORed in, so addFlag(FLAG_EXIT_AFTER_TTS) then addFlag(FLAG_HIDE_MASK) gives 1 | 8 =
     * 9; setFlag replaces the whole value instead.
     */
    public void addFlag(int flag) {
        this.flag |= flag;
    }

    /**
     * The same Bundle is handed to every card currently in the list; cards added later do not
     * receive it.
     */
    public void appendBundle(Bundle extra) {
        for (MvsCard card : cards) {
            card.appendBundle(extra);
        }
    }

    /**
     * Returns the internal list itself, so changes made through it also show up in toJson.
     */
    public ArrayList<MvsCard> getCards() {
        return cards;
    }

    public int getFlag() {
        return flag;
    }

    public int getMicrophone() {
        return microphone;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSourcePackage() {
        return null == mvsMsg ? null : mvsMsg.getPkg();
    }

    public String getToDisplay() {
        return toDisplay;
    }

    public String getToSpeak() {
        return toSpeak;
    }

    /**
     * Overwrites every bit at once, unlike addFlag.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMicrophone(int microphone) {
        this.microphone = microphone;
    }

    public void setStatInfo(String sessionId, String requestId,
                            String domain, String query) {
        mSessionId = sessionId;
        mRequestId = requestId;
        mDomain = domain;
        mQuery = query;
    }

    /**
     * Cards are serialized in insertion order. If a put fails, the error is logged and the partly
     * filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject jMsg = new JSONObject();
        try {
            jMsg.put("resultCode", this.resultCode);
            JSONArray jCards = new JSONArray();
            for (MvsCard card : cards) {
                jCards.put(card.toJson());
            }
            jMsg.put("cards", jCards);
            jMsg.put("toDisplay", toDisplay);
            jMsg.put("toSpeak", toSpeak);
            jMsg.put("microphone", microphone);
            jMsg.put("flag", flag);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return jMsg;
    }

}
