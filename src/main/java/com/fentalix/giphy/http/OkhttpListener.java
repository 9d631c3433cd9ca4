package com.fentalix.giphy.http;

/**
 * Told the body of a finished request, or why it failed.
 */
public interface OkhttpListener {

    void onSuccess(String data);

    void onFail(String errorMsg);
}
