package com.google.android.gms.analytics;

import android.content.Context;

/**
 * STAND-IN for Google Analytics (com.google.android.gms.analytics, not served here): makes trackers.
 * Hits are not queued; each {@link Tracker#send} writes its log line at once.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Nothing is queued here: every hit was logged when it was sent. */
    public void dispatchLocalHits() {
    }
}
