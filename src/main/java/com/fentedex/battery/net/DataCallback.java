package com.fentedex.battery.net;

/**
 * Result of a rank-server request: the parsed answer, or an error code and the raw text.
 */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailure(int statusCode, String rawData);
}
