package com.garvirio.corelib.ws;

import android.app.Activity;
import android.content.Context;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseData;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.model.CLModelUpdateInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.util.StringUtility;

import java.io.IOException;
import java.util.Locale;

/**
 * Check for update (mpCheckForUpdate). Both calls block, so they run off the main thread.
 */
public class CLGetUpdate {

    /**
     * @return what the web service says about the running app version, null on failure
     */
    public static CLModelUpdateInfo mpGetUpdateWS(Activity activity) {
        ResponseData data = getUpdateData(activity, CLDeviceInfoUtilities.getInstance().getAppVersion(activity));
        if (data == null) {
            return null;
        }
        StringUtility su = StringUtility.getInstance();
        return new CLModelUpdateInfo(su.testAndGetString(data.getHasUpdate()), su.testAndGetString(data.getLastVersion()),
                su.testAndGetString(data.getLastVersionUrl()), su.testAndGetString(data.getBloquant()));
    }

    /**
     * Asks whether a version newer than appVersion exists; the reply also carries that version's
     * URL, blocking flag, popup texts and show rules.
     *
     * @return the reply data, or null when the call fails or the code is not "200"
     */
    public static ResponseData getUpdateData(Context context, String appVersion) {
        String timeStamp = CLUtilities.getInstance().getTimeStamp();
        String mpId = CLPersistModelManager.getMpDeviceIdentifier(context);
        // Same hash as the welcome message: device identifier, timestamp and authorization key.
        String hashKey = mpId + "||" + timeStamp + "||" + CLPersistModelManager.getAuthorizationKey(context);
        try {
            ResponseWS response = NetworkManager.getInstance().checkForUpdate("mpCheckForUpdate", timeStamp,
                    CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase()), Locale.getDefault().toString(), mpId, appVersion);
            if (response != null && "200".equals(response.getResponseCode())) {
                return response.getResponseData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
