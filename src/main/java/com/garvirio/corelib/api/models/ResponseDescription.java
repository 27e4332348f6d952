/*
 * Gson model that reads the notification_status_messages JSON object into a string-to-string map;
 * the class is package-private.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class ResponseDescription {

    @SerializedName("notification_status_messages")
    private Map<String, String> notificationStatusMessages;

    public Map<String, String> getNotificationStatusMessages() {
        return notificationStatusMessages;
    }
}
