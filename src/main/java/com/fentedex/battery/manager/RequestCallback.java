package com.fentedex.battery.manager;

/**
 * Result of a request to the community server: the parsed answer, or an error code and message.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);
}
