package com.google.android.gms.common;

import android.content.Context;

/**
 * STAND-IN for Google Play services' GoogleApiAvailability (not served here). Play services are a
 * host app that is not present; this stand-in answers that they are available, so the app's billing
 * path runs. Only tests call {@link #setAvailable(boolean)} to play a device without them.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static boolean available = true;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** For tests only. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }
}
