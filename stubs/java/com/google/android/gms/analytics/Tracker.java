package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for Google Analytics' Tracker (not served here): records each hit it is sent as one log
 * line under the tag "Analytics", e.g. {@code screenview {&cd=Home screen, &t=screenview, &tid=...}}.
 */
public class Tracker {

    public static final String LOG_TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null)
            hit.put("&cd", screenName);
        Log.i(LOG_TAG, hit.get("&t") + " " + hit);
    }
}
