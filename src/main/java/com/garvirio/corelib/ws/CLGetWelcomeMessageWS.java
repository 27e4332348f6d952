/*
 * Fetches a welcome message from the remote service and maps it into a CLModelWelcomeMessage.
 * getWelcomeM builds a signed request from a timestamp and an MD5 of the device identifier,
 * timestamp and authorization key. It calls NetworkManager.welcomeMsg, which returns its response
 * directly, so the caller waits for the round trip. Only a response with code "200" and non-null
 * data is passed to getWelcomeMessageInfo for conversion. Any other outcome, including an
 * IOException, returns null, so callers must handle a null result.
 */
package com.garvirio.corelib.ws;

import android.content.Context;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseData;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.model.CLModelWelcomeMessage;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.util.StringUtility;

import java.io.IOException;

public class CLGetWelcomeMessageWS {
    private static CLGetWelcomeMessageWS mInstance = null;
    private static CLModelWelcomeMessage result;

    public static CLGetWelcomeMessageWS getInstance()
    {
        if (mInstance == null)
            mInstance = new CLGetWelcomeMessageWS();

        return mInstance;
    }

    public CLModelWelcomeMessage getWelcomeM(Context mContext, String culture, String appVersion)
    {
        CLModelWelcomeMessage       msg= null;
        String                      timeStamp = CLUtilities.getInstance().getTimeStamp();
        // Fields are joined with "||", for example "ID||TS||KEY"; the whole string is uppercased
        // and then hashed at the next step.
        String                      hashKey = CLPersistModelManager.getMpDeviceIdentifier(mContext)+"||"+timeStamp+"||"+CLPersistModelManager.getAuthorizationKey(mContext);
        NetworkManager              networkManager = NetworkManager.getInstance();
        try {
            hashKey = CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase());
            ResponseWS response = networkManager.welcomeMsg("mpGetWelcomeMessage",timeStamp, hashKey, culture, CLPersistModelManager.getMpDeviceIdentifier(mContext), appVersion);
            // These checks guard getWelcomeMessageInfo, which dereferences responseData; non-"200"
            // codes leave msg null.
            if (response != null && response.getResponseData() != null && response.getResponseCode() != null && response.getResponseCode().equals("200")) {
                msg = getWelcomeMessageInfo(response.getResponseCode(), response.getResponseData());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The two display-frequency fields go through testStringAndConvertToInt and all the others
     * through testAndGetString, and responseCode is copied into the model as well.
     */
    private CLModelWelcomeMessage getWelcomeMessageInfo(String responseCode, ResponseData responseData)
    {
        return new CLModelWelcomeMessage(
                StringUtility.getInstance().testAndGetString(responseCode),
                StringUtility.getInstance().testAndGetString(responseData.getHasWm()),
                StringUtility.getInstance().testAndGetString(responseData.getWmTitle()),
                StringUtility.getInstance().testAndGetString(responseData.getWmMessage()),
                StringUtility.getInstance().testAndGetString(responseData.getDismissBtnText()),
                StringUtility.getInstance().testStringAndConvertToInt(responseData.getWmDisplayEvery()),
                StringUtility.getInstance().testStringAndConvertToInt(responseData.getWmDisplayLaunch()),
                StringUtility.getInstance().testAndGetString(responseData.getWmId())
        );
    }

}
