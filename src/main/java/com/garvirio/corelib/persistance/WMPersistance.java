package com.garvirio.corelib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the welcome message: id of the last message, launches since it last showed and the
 * time it last showed (text in WMManager's date format).
 */
public class WMPersistance {
    private static final String PREFS_NAME = "WMPersistance";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_WM_ID = "wmId";
    private static final String KEY_LAST_POPUP = "lastPopup";
    private static WMPersistance mInstance;

    public static WMPersistance getInstance() {
        if (mInstance == null) {
            mInstance = new WMPersistance();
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

    /** @return the id of the last message, "" if none */
    public static String getWMsgID(Context context) {
        return prefs(context).getString(KEY_WM_ID, "");
    }

    public static void saveWMsgID(String id, Context context) {
        prefs(context).edit().putString(KEY_WM_ID, id).apply();
    }

    /** @return when the message last showed, "" if never */
    public static String getLastLaunchPopup(Context context) {
        return prefs(context).getString(KEY_LAST_POPUP, "");
    }

    public static void saveLastLaunchPopup(String date, Context context) {
        prefs(context).edit().putString(KEY_LAST_POPUP, date).apply();
    }
}
