package com.xiaomi.mitv.transport.callback;

/**
 * Stands for the TV transport library's request callback: each message the TV sends back comes to
 * onSuccess (text and raw bytes); a failed request comes to onFailure with a status code.
 */
public interface RequestCallback {
    void onSuccess(String msg, byte[] raw);

    void onFailure(int code, String msg);
}
