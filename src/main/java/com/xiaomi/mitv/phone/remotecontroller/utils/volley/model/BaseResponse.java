/*
 * Gson-bound base of server answers. parseResponse maps JSON onto any class, calls afterParse only
 * when the result is a BaseResponse, and turns any thrown exception into null.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

import com.google.gson.Gson;

/**
 * A server answer {"status":0,"data":...}; subclasses add their own data field.
 */
public class BaseResponse {
    /**
     * Starts at -1, so an answer that carries no status is never counted as a success.
     */
    public int status = -1;
    public String msg;

    public boolean isSuccess() {
        return status == 0;
    }

    /** Runs once the answer is parsed. */
    public void afterParse() {
    }

    /** Parses an answer; null when the text is no such answer. */
    public static <T> T parseResponse(String json, Class<T> cls) {
        try {
            T result = new Gson().fromJson(json, cls);
            if (result instanceof BaseResponse) {
                ((BaseResponse) result).afterParse();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
