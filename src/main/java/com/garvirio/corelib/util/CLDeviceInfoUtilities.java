/*
 * Collects the app and device values sent to the web service: package name, version, device
 * identifier, maker, model, region, time zone, OS and screen metrics. Most of them are read from
 * Build, Locale or the context's resources on every call. Only the identifier keeps state: a
 * fallback UUID saved through CLDataSharedPreferencesManager.
 */
package com.garvirio.corelib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The app and device fields sent to the push-services web service.
 */
public class CLDeviceInfoUtilities {
    private static final String KEY_GENERATED_UDID = "generatedUdid";
    private static CLDeviceInfoUtilities mInstance;

    public static CLDeviceInfoUtilities getInstance() {
        if (mInstance == null) {
            mInstance = new CLDeviceInfoUtilities();
        }
        return mInstance;
    }

    public String getBundleIdentifier(Context context) {
        return context.getPackageName();
    }

    public String getAppVersion(Context context) {
        try {
            // Gives the manifest's versionName, which is null when the manifest sets none; an
            // unknown package gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The ANDROID_ID; where the system gives none, an id generated once and kept. */
    public String getUdidDevice(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, the first call makes a random UUID and saves it, and
        // later calls read that UUID back, so the value stays the same until the app's data is
        // cleared.
        if (udid == null || udid.isEmpty()) {
            udid = CLDataSharedPreferencesManager.getInstance().getDataByKey(context, KEY_GENERATED_UDID);
            if (udid.isEmpty()) {
                udid = UUID.randomUUID().toString();
                CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_GENERATED_UDID, udid);
            }
        }
        return udid;
    }

    public String getManufacture() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getDeviceRegion() {
        // Gives the country part of the default locale, e.g. "FR" for fr_FR, and "" when the
        // locale has no country.
        return Locale.getDefault().getCountry();
    }

    public String getDeviceTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getOsDevice() {
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getScreenDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Builds the text from the current display metrics as width "x" height, e.g. 1080 and 2220
        // give "1080x2220".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
