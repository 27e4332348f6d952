/*
 * Registers the device with the remote service in the background and persists the results on
 * success. mpRegisterDeviceWS runs an AsyncTask that marks registration as started in shared
 * preferences, builds device info, and reads the cached additional parameters. It signs the
 * request with an MD5 hash and sends it through NetworkManager.registerDevice with an inline
 * Retrofit callback. A "200" response with a non-empty mpDeviceIdentifier persists the identifier,
 * device info and parameters, clears the cache, notifies the delegate and calls clRegisterDevice.
 * Every other outcome reports failure, and both callback paths reset the started flag. Without
 * init, delegate notifications are skipped.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CLModelFactoryManager;
import com.garvirio.corelib.controller.CLRegisterDeviceDelegate;
import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CLRegisterDeviceWS {

    /**
     * These fields are written by the background task and read later by the callback, so the
     * callback sees whatever the most recent call stored.
     */
    private CLModelDeviceInfo mDevice;
    private List<CLModelParamAdditionel> mAdditionalParams;
    private Context mContext;
    private static CLRegisterDeviceWS mInstance = null;
    /**
     * Shared-preferences key for the flag that is set to true when registration starts and set
     * back to false when either callback runs.
     */
    private static final String KEY_DID_START_REGISTER_DEVICE = "registerDeviceStarted";

    private CLRegisterDeviceDelegate registerListener;

    public static CLRegisterDeviceWS getInstance() {
        if (mInstance == null) {
            mInstance = new CLRegisterDeviceWS();
        }
        return mInstance;
    }

    public void init(CLRegisterDeviceDelegate registerListener){
        this.registerListener = registerListener;
    }

    public void mpRegisterDeviceWS(final Context context) {
         new AsyncTask<Void,Void,Void>(){
             @Override
             protected Void doInBackground(Void... voids) {
                 try {
                     // The flag is raised before any other work, so other code can see a
                     // registration in progress for the whole network round trip.
                     CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,KEY_DID_START_REGISTER_DEVICE,true);
                     mContext = context;
                     mDevice = CLModelFactoryManager.createDeviceInfo(mContext);
                     mAdditionalParams = CLCacheModelManager.getAdditionnelParam(mContext);

                     List<String> pushAdditionalParams = new ArrayList<>();

                     if (mAdditionalParams != null && mAdditionalParams.size() > 0) {
                         for (CLModelParamAdditionel param : mAdditionalParams) {
                             pushAdditionalParams.add(param.toString());
                         }
                     }

                     String timestamp = CLUtilities.getInstance().getTimeStamp();
                     // The hash input is device identifier, app identifier, timestamp and
                     // authorization key in that order, for example "DEV||APP||TS||KEY",
                     // uppercased and then MD5-hashed in the call below.
                     String hashKey = mDevice.getDevice_identifier() + "||" + mDevice.getApp_identifer() + "||" + timestamp + "||" + CLPersistModelManager.getAuthorizationKey(context);
                     NetworkManager.getInstance().registerDevice("mpRegisterDevice", timestamp, CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase()), mDevice.getApp_identifer(), mDevice.getApp_version(), mDevice.getDevice_identifier(), mDevice.getDevice_manufacture(), mDevice.getDevice_model(), mDevice.getDevice_region(), mDevice.getDevice_timzone(), mDevice.getOs(), mDevice.getOs_version(), mDevice.getScreen_dpi(), mDevice.getScreen_resolution(), "", new Callback<ResponseWS>() {
                         @Override
                         public void onResponse(Call<ResponseWS> call, Response<ResponseWS> response) {
                             if (response.body() != null && "200".equals(response.body().getResponseCode())) {
                                 Log.e("refactor_", "onResponse: did register");
                                 //handle mpDeviceIdentifier
                                 if (response != null && response.body() != null && response.body().getResponseData() != null && response.body().getResponseData().getMpDeviceIdentifier() != null && !response.body().getResponseData().getMpDeviceIdentifier().isEmpty()) {
                                     CLPersistModelManager.saveMpDeviceIdentifier(mContext, response.body().getResponseData().getMpDeviceIdentifier());

                                     //save device informations
                                     CLPersistModelManager.saveDeviceInfo(mDevice, mContext);

                                     //save additional param if exist
                                     if (mAdditionalParams != null) {
                                         // The parameters are persisted before the cached copy is
                                         // deleted, so they stay stored at each point in this
                                         // sequence.
                                         CLPersistModelManager.saveAdditionnelParam(mAdditionalParams, mContext);
                                         CLCacheModelManager.deleteAdditionnelParam(mContext);
                                     }
                                     if (registerListener != null) {
                                         registerListener.onDeviceRegisterSuccess();
                                     }

                                     // clRegisterDevice is reached only after the new identifier
                                     // and device info have been saved.
                                     CLMainCoreLManager.getInstance().clRegisterDevice(mContext);


                                 } else {
                                     if (registerListener != null) {
                                         registerListener.onDeviceRegisterFail();
                                     }
                                 }

                             } else {
                                 if (registerListener != null) {
                                     registerListener.onDeviceRegisterFail();
                                 }
                             }
                             // The flag is cleared after both the success and the failure branches
                             // of onResponse.
                             CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,KEY_DID_START_REGISTER_DEVICE,false);
                         }

                         @Override
                         public void onFailure(Call<ResponseWS> call, Throwable t) {
                             // On a network failure the flag is cleared first, and then the
                             // delegate, if set, is told the registration failed.
                             CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context,KEY_DID_START_REGISTER_DEVICE,false);
                             if (registerListener != null) {
                                 registerListener.onDeviceRegisterFail();
                             }
                         }
                     });
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 return null;
             }
         }.execute();
    }
}
