package com.garvirio.corelib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the check for update: launches since the update popup last showed, the version and
 * time it last showed, and whether the last version found blocks the app.
 */
public class CFUPersistence {
    private static final String PREFS_NAME = "CFUPersistence";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_BLOQUANTE = "lastVersionIsBloquante";
    private static final String KEY_SHOWN_VERSION = "shownVersion";
    private static final String KEY_SHOWN_TIME = "shownTime";
    private static CFUPersistence mInstance;

    public static CFUPersistence getInstance() {
        if (mInstance == null) {
            mInstance = new CFUPersistence();
        }
        return mInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void saveLaunchCount(int count, Context context) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public static boolean getLastCFUVersionIsBloquante(Context context) {
        return prefs(context).getBoolean(KEY_BLOQUANTE, false);
    }

    public static void saveLastCFUVersionIsBloquante(boolean bloquante, Context context) {
        prefs(context).edit().putBoolean(KEY_BLOQUANTE, bloquante).apply();
    }

    /** @return the version whose popup showed last, "" if none */
    public static String getShownVersion(Context context) {
        return prefs(context).getString(KEY_SHOWN_VERSION, "");
    }

    /** @return when the popup showed last, in ms since the epoch */
    public static long getShownTime(Context context) {
        return prefs(context).getLong(KEY_SHOWN_TIME, 0);
    }

    /** Records a showing of the popup: its version, now, and a launch count back to 0. */
    public static void saveShown(String version, Context context) {
        prefs(context).edit().putString(KEY_SHOWN_VERSION, version)
                .putLong(KEY_SHOWN_TIME, System.currentTimeMillis()).putInt(KEY_LAUNCH_COUNT, 0).apply();
    }
}
