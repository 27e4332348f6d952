/*
 * Reads and writes a launch count in its own preferences file, separate from the launchCount in
 * CFUPersistence, so the two counts change independently.
 */
package com.garvirio.corelib.persistance;

import android.content.Context;

/**
 * Number of app launches (foreground entries outside the excluded activities).
 */
public class CFUDataPersistance {
    private static final String PREFS_NAME = "CFUDataPersistance";
    private static final String KEY_LAUNCH_COUNT = "appLaunchCount";

    public static int getLaunchCount(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void saveLaunchCount(int count, Context context) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }
}
