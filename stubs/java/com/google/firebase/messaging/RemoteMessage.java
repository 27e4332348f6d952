package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * STAND-IN for Firebase Cloud Messaging's RemoteMessage (the push-messaging host is not here): a
 * push as the host hands it over, its data as key-value pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
