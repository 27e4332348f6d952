package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * STAND-IN for Firebase Crashlytics (not served here): records the setting the app sends as one log
 * line under the tag "Crashlytics"; no report leaves the device.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i("Crashlytics", "collection enabled: " + enabled);
    }
}
