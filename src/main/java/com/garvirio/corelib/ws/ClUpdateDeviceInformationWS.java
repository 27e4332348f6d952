/*
 * Sends updated device information and additional parameters to the remote service, with this
 * class as its own Retrofit callback. mpUpdateDeviceInformationsWS rebuilds the device info,
 * snapshots the cached parameters and turns modifiedAdditional into form fields. It signs the
 * request with an MD5 of the device identifier, timestamp and authorization key and calls
 * updateDeviceInfo on an AsyncTask. onResponse uses the stored fields: on "200" it persists device
 * info and the snapshot and clears the cache. On "401" it clears the device identifier and push
 * info and re-registers. Failures are logged.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CLModelFactoryManager;
import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Call updateDeviceInformationWS
 */

public class ClUpdateDeviceInformationWS extends MpRetrofitCallBack {


    /**
     * The singleton holds the context, device info and parameter snapshot between the background
     * send and the callback, so a newer call replaces what an older pending response will use.
     */
    private static ClUpdateDeviceInformationWS mInstance = null;
    private Context mContext;
    private CLModelDeviceInfo mDevice;
    private List<CLModelParamAdditionel> paramAdditional;
    private String listParam= "" ;

    public static ClUpdateDeviceInformationWS getInstance() {
        if (mInstance == null) {
            mInstance = new ClUpdateDeviceInformationWS();
        }
        return mInstance;
    }

    /**
     * modifiedAdditional is what gets sent. On success, the cached list read below is what gets
     * persisted.
     */
    public void mpUpdateDeviceInformationsWS(final Context context, final List<CLModelParamAdditionel> modifiedAdditional){

        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    mContext =context;
                    mDevice = CLModelFactoryManager.createDeviceInfo(mContext);
                    // Snapshot of the cache taken at send time. onResponse saves this list, not
                    // modifiedAdditional.
                    paramAdditional =CLCacheModelManager.getAdditionnelParam(mContext);
                    Map<String,String> params = new HashMap<>();
                    // A parameter with key "lang" and value "fr" becomes the field
                    // "push_additional_params[lang]" = "fr"; a null or empty list sends an empty
                    // map.
                    if (modifiedAdditional!=null && modifiedAdditional.size()>0){
                        for (CLModelParamAdditionel param : modifiedAdditional){
                            String key ="push_additional_params["+param.getKey_param()+"]";
                            params.put(key,param.getValue_param());
                        }
                    }else {
                        listParam ="";
                    }
                    String timeStamp = CLUtilities.getInstance().getTimeStamp();
                    // The hash input is device identifier, timestamp and authorization key, for
                    // example "DEV||TS||KEY", uppercased before MD5.
                    String hashKey = CLPersistModelManager.getMpDeviceIdentifier(mContext)+"||"+timeStamp+"||"+CLPersistModelManager.getAuthorizationKey(context);
                    NetworkManager.getInstance().updateDeviceInfo("mpUpdateDeviceInformation",CLPersistModelManager.getMpDeviceIdentifier(mContext),timeStamp,CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase()),mDevice.toMap(),params,ClUpdateDeviceInformationWS.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }



    @Override
    public void onResponse(Call<ResponseWS> call, Response<ResponseWS> response) {
        super.onResponse(call, response);
        if (response.body()!=null && "200".equals(response.body().getResponseCode())){
            //save device informations
            CLPersistModelManager.saveDeviceInfo(mDevice, mContext);
            // The snapshot is persisted and the cache cleared only when the snapshot is non-empty;
            // otherwise only device info is saved.
            if (paramAdditional!=null && paramAdditional.size()>0){
                CLPersistModelManager.saveAdditionnelParam(paramAdditional,mContext);
                CLCacheModelManager.deleteAdditionnelParam(mContext);
            }

        }else if (response.body()!=null && "401".equals(response.body().getResponseCode())){
            // On "401" the stored identifier is deleted, the persisted push info is re-sent and
            // removed, and device registration restarts.
            CLPersistModelManager.deleteMpDeviceIdentifier(mContext);
            CLModelPushInfo pushInfo = CLPersistModelManager.getPushInfo(mContext);
            if (pushInfo!=null ){
                CLMainCoreLManager.clRegisterPushInformation(pushInfo,mContext);
            }
            CLPersistModelManager.deletePushInfo(mContext);
            CLMainCoreLManager.getInstance().clRegisterDevice(mContext);



        }

    }



    @Override
    public void onFailure(Call<ResponseWS> call, Throwable t) {
        super.onFailure(call, t);
        // Only logging happens here, with no retry, and the stored fields are left unchanged.
        Log.e("UpdateDeviceInformation","onFailure: " + t.getMessage());
    }




}
