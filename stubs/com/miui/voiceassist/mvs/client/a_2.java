package com.miui.voiceassist.mvs.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.miui.voiceassist.mvs.common.MvsAiState;
import com.miui.voiceassist.mvs.common.MvsMsg;
import com.miui.voiceassist.mvs.common.MvsRequest;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.MvsSpeechResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the voice-assistant client implementation (obfuscated name), which talks to the
 * MIUI voice assistant app. No assistant runs here: it keeps the callback, reports init and
 * release to it, keeps the token it registered with, delivers a heard query ({@link #speak}) and
 * records the results and requests sent, as messages the assistant would get.
 */
public class a_2 {
    private static a_2 current;
    private final Context context;
    private MvsClientManager.MvsCallback callback;
    private boolean listening;
    /** Messages handed to the assistant, oldest first. */
    public static final List<MvsMsg> SENT = new ArrayList<>();
    /** The token of the last registration, null before one. */
    public static String token;

    a_2(Context context) {
        this.context = context;
        current = this;
    }

    /** The assistant heard a query: the app's answer goes back to it (null if none). */
    public static MvsMsg speak(String query) {
        MvsResult result = current.callback.onSpeechResult(new MvsSpeechResult(query));
        return result == null ? null : current.a(result);
    }

    void b() {
        if (callback != null) {
            callback.onInited();
        }
    }

    void d() {
        listening = false;
        if (callback != null) {
            callback.onReleased();
        }
    }

    void c() {
        listening = false;
    }

    void a(String token) {
        a_2.token = token;
    }

    MvsAiState e() {
        return new MvsAiState(listening);
    }

    void a(MvsClientManager.MvsCallback callback) {
        this.callback = callback;
    }

    MvsMsg a(MvsRequest request) {
        return send(request.getQuery(), new Bundle());
    }

    MvsMsg a(MvsResult result) {
        Bundle extra = new Bundle();
        result.appendBundle(extra);
        return send(result.toJson().toString(), extra);
    }

    private MvsMsg send(String body, Bundle extra) {
        MvsMsg msg = new MvsMsg(context.getPackageName(), body, extra);
        SENT.add(msg);
        return msg;
    }

    void a() {
        listening = true;
    }

    void a(String prompt, ArrayList<String> queries, Bitmap icon, String label) {
        listening = true;
    }

    void a(ArrayList<String> queries) {
        listening = true;
    }

    void a(ArrayList<String> queries, Bitmap footerIcon, String footerLabel) {
        listening = true;
    }
}
