package com.garvirio.corelib.http;

/**
 * Answer of a web-service request: the data on success, or an error key and message.
 */
public interface CLIResponseHttp {
    void onSuccess(String data);

    void onFailed(String errorKey, String errorMessage);
}
