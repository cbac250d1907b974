package com.xiaomi.mitv.network.api;

/**
 * Stands for the network library's callback: gets the result of an asynchronous request on the
 * main thread.
 */
public interface ApiCallback<T> {
    void onResult(T result);
}
