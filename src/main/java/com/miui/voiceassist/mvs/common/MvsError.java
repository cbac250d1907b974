/*
 * Pairs an integer error code with a message. The message either comes from the fixed code table
 * or is read from a JSON object, and toJson writes the same two keys the JSON constructor reads,
 * so an error can round-trip through JSON.
 */
package com.miui.voiceassist.mvs.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsError {
    private static final String TAG = "MvsError";
    public static final int ERRCODE_NONE = 1;
    public static final int ERRCODE_REMOTE = 2;

    /**
     * 非法的注册请求
     */
    public static final int ERRCODE_ILLEGAL_REGISTER = 3;

    /**
     * 非法的结果回传请求
     */
    public static final int ERRCODE_ILLEGAL_RESULT_REQUEST = 4;

    /**
     * 非法的信息格式
     */
    public static final int ERRCODE_ILLEGAL_MSG_FORMAT = 5;

    public static final String ERRSTR_NONE = "There is no error.";
    public static final String ERRSTR_REMOTE = "Remote error, mvs service may be died";
    public static final String ERRSTR_ILLEGAL_REGISTER = "Illegal register request";
    public static final String ERRSTR_ILLEGAL_RESULT_REQUEST = "Illegal result request";
    public static final String ERRSTR_ILLEGAL_MSG_FORMAT = "Illegal msg format";


    /**
     * Both fields are final, so an error never changes after construction.
     */
    final int errCode;
    final String errStr;

    /**
     * Codes 1 to 5 map to their matching message constants. Any other code, for example 0 or 99,
     * matches no case and returns the empty string.
     */
    static final public String codeToStr(int errCode) {
        String errStr = "";
        switch (errCode) {
            case ERRCODE_NONE:
                errStr = ERRSTR_NONE;
                break;
            case ERRCODE_REMOTE:
                errStr = ERRSTR_REMOTE;
                break;
            case ERRCODE_ILLEGAL_REGISTER:
                errStr = ERRSTR_ILLEGAL_REGISTER;
                break;
            case ERRCODE_ILLEGAL_RESULT_REQUEST:
                errStr = ERRSTR_ILLEGAL_RESULT_REQUEST;
                break;
            case ERRCODE_ILLEGAL_MSG_FORMAT:
                errStr = ERRSTR_ILLEGAL_MSG_FORMAT;
                break;
        }
        return errStr;
    }

    public MvsError(int errCode) {
        this.errCode = errCode;
        this.errStr = codeToStr(errCode);
    }

    /**
     * Fields are read in order, so a partial object keeps what was parsed: {"errCode":2} with no
     * errStr gives code 2 with ERRSTR_NONE. A parse failure is logged, not thrown.
     */
    public MvsError(JSONObject jError) {
        int code = ERRCODE_NONE;
        String str = ERRSTR_NONE;

        try {
            code = jError.getInt("errCode");
            str = jError.getString("errStr");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        this.errCode = code;
        this.errStr = str;
    }

    public int getErrorCode() {
        return errCode;
    }

    /**
     * Writes the errCode and errStr keys that the JSON constructor expects; a JSONException is
     * logged and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", errCode);
            json.put("errStr", errStr);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return json;
    }

}
