package com.xiaomi.mitv.network.api;

/**
 * Stands for the network library's response: a result code (0 is success) and the data.
 */
public class ApiResponse<T> {
    private final int code;
    private final T data;

    public ApiResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
