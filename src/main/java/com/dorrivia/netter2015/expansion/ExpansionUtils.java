package com.dorrivia.netter2015.expansion;

import android.content.Context;

import com.dorrivia.netter2015.BuildConfig;

import java.io.File;
import java.util.Locale;

/**
 * The main APK expansion file: a zip of the plate pictures (images/ and thumbs/) kept in the app's
 * OBB folder as main.&lt;version&gt;.&lt;package&gt;.obb.
 */
public class ExpansionUtils {

    /** Version code of the APK the expansion file was published with. */
    public static final int MAIN_VERSION = 46;
    /** Exact size in bytes of the published main expansion file. */
    public static final long MAIN_SIZE = 61319L;

    public static String getMainExpansionFileName() {
        return "main." + MAIN_VERSION + "." + BuildConfig.APPLICATION_ID + ".obb";
    }

    public static File getMainExpansionFile(Context context) {
        return new File(context.getObbDir(), getMainExpansionFileName());
    }

    /** True when the main expansion file is there with its full size. */
    public static boolean doesMainExpansionExist(Context context) {
        File file = getMainExpansionFile(context);
        return file.isFile() && file.length() == MAIN_SIZE;
    }

    /** The download size as shown to the user, e.g. "1,2 Mo" or "850 Ko". */
    public static String getExpansionFilesSize() {
        if (MAIN_SIZE >= 1024 * 1024) {
            return String.format(Locale.FRANCE, "%.1f Mo", MAIN_SIZE / (1024.0 * 1024.0));
        }
        return String.format(Locale.FRANCE, "%d Ko", (MAIN_SIZE + 1023) / 1024);
    }
}
