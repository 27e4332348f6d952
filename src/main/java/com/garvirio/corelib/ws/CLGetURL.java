/*
 * Turns a push reference into a URL through the mpGetUrl endpoint. mpGetUrlWSAsync builds the
 * request in an AsyncTask from a timestamp, the device id and a hash, and NetworkManager sends it.
 * onPostExecute then gives the result to the listener. CLConfiguration.URLWS must already be set,
 * because the endpoint name is added to its end.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLConfiguration;
import com.garvirio.corelib.util.CLUtilities;

import java.io.IOException;

/**
 * Resolves a push reference (a non-URL "av" value) to its URL with mpGetUrl.
 */
public class CLGetURL {
    private static CLGetURL mInstance;

    public static CLGetURL getInstance() {
        if (mInstance == null) {
            mInstance = new CLGetURL();
        }
        return mInstance;
    }

    /** Same as mpGetUrlWSAsync (the name PushActivity uses). */
    public void mpGetUrlWS(Context context, String reference, CLIResponseHttp listener) {
        mpGetUrlWSAsync(context, reference, listener);
    }

    /**
     * Asks off the main thread; the listener gets the URL, or the failure, on the main thread.
     */
    public void mpGetUrlWSAsync(final Context context, final String reference, final CLIResponseHttp listener) {
        new AsyncTask<Void, Void, ResponseWS>() {
            private String error = "";

            @Override
            protected ResponseWS doInBackground(Void... voids) {
                String timeStamp = CLUtilities.getInstance().getTimeStamp();
                String mpId = CLPersistModelManager.getMpDeviceIdentifier(context);
                // Joins the device id, reference, timestamp and authorization key with "||". The
                // whole string is upper-cased before the MD5 in the call below.
                String hashKey = mpId + "||" + reference + "||" + timeStamp + "||" + CLPersistModelManager.getAuthorizationKey(context);
                try {
                    return NetworkManager.getInstance().getUrl(CLConfiguration.URLWS + "mpGetUrl", timeStamp,
                            CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase()), mpId, reference);
                } catch (IOException e) {
                    error = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseWS response) {
                if (response != null && "200".equals(response.getResponseCode()) && response.getResponseData() != null
                        && response.getResponseData().getUrl() != null) {
                    listener.onSuccess(response.getResponseData().getUrl());
                } else {
                    // A null response means an IOException happened, so the code is "network" and
                    // error holds the exception text. Otherwise the code comes from the reply and
                    // error stays "", e.g. a "200" reply with no URL lands here with code "200".
                    listener.onFailed(response == null ? "network" : String.valueOf(response.getResponseCode()), error);
                }
            }
        }.execute();
    }
}
