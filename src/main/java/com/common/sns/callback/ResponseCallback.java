package com.common.sns.callback;

/**
 * Answer of one HttpClient request, delivered on the main thread: onSuccess with the body as a
 * JSON string, onFail with the error.
 */
public interface ResponseCallback {
    void onSuccess(Object data);

    void onFail(Object error);
}
