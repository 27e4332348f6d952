/*
 * Reads and writes the account values in one private SharedPreferences file, through a singleton
 * created on first use that holds no state of its own. Each call fetches the file from the context
 * it is given. Missing longs read as 0.
 */
package com.dorrivia.netter2015.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account values kept between starts ("connected", user_name, user_email, access_Token,
 * IDToken, ExpiresAt, verif_login_message, logout).
 */
public class PreferenceUtilities {

    private static final String FILE = "netter_account";
    private static PreferenceUtilities instance;

    private PreferenceUtilities() {
    }

    public static synchronized PreferenceUtilities getInstance() {
        if (instance == null) {
            instance = new PreferenceUtilities();
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** An unset value reads as "". */
    public String getStringFromPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public void setStringInPreference(Context context, String key, String value) {
        // apply() makes the value visible to reads in this process at once and writes it to disk
        // in the background, without reporting a failure.
        preferences(context).edit().putString(key, value).apply();
    }

    public long getLongFromPreference(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public void setLongInPreference(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public void setBooleanInpreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
