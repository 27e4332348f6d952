/*
 * Saves and reads strings and booleans under keys the caller chooses, in the private
 * "CLCorePreferences" file. Each call gets the preferences from the context it is given, so the
 * singleton holds no state beyond its instance. Writes use apply, which updates the in-memory
 * values at once and writes to disk later, so a read right after a write already sees the new
 * value.
 */
package com.garvirio.corelib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the core library in its own shared preferences.
 */
public class CLDataSharedPreferencesManager {
    private static final String PREFS_NAME = "CLCorePreferences";
    private static CLDataSharedPreferencesManager mInstance;

    public static CLDataSharedPreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new CLDataSharedPreferencesManager();
        }
        return mInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** @return the stored text, "" when the key is absent */
    public String getDataByKey(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * If the key was saved as a string, reading it through this boolean getter makes
     * SharedPreferences throw a ClassCastException.
     */
    public boolean getDataByKey(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void setDataByKeyValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void setDataByKeyValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void deleteDataBykey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
