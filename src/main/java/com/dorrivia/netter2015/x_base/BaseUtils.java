/*
 * Reports connectivity by delegating to Utils.isDeviceConnectedToInternet, so both give the same
 * answer.
 */
package com.dorrivia.netter2015.x_base;

import android.content.Context;

import com.dorrivia.netter2015.utils.Utils;

public class BaseUtils {

    private BaseUtils() {
    }

    public static boolean isConnected(Context context) {
        return Utils.isDeviceConnectedToInternet(context);
    }
}
