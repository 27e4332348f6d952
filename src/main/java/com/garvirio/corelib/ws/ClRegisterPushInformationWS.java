/*
 * Sends push information to the remote service, with this class acting as its own Retrofit
 * callback. mpRegisterPushInformationWS stores the push model and context in the singleton's
 * fields. It then signs the push map and sends it on an AsyncTask through
 * NetworkManager.registerPushInfo, passing this instance as the callback. onResponse reads those
 * fields: on "200" it persists the push info, clears the cached copy and calls clRegisterDevice.
 * On "401" it clears the device identifier and push info and re-registers. Failures are only
 * logged.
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
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Call mpRegisterPushInformation
 */

public class ClRegisterPushInformationWS extends MpRetrofitCallBack {


    ///////Fields

    private Context mContext;
    private static ClRegisterPushInformationWS mInstance=null;
    private CLModelPushInfo mPush;


    public static ClRegisterPushInformationWS getInstance() {
        if (mInstance == null) {
            mInstance = new ClRegisterPushInformationWS();
        }
        return mInstance;
    }



    public void mpRegisterPushInformationWS(final Context context, final CLModelPushInfo push){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The fields are set before the request so onResponse can read them; a later
                    // call replaces them for any pending response.
                    mPush = push;
                    mContext = context;
                    String hashKey;
                    String timestamp = CLUtilities.getInstance().getTimeStamp();
                    // The hash input is device identifier, push identifier, timestamp and
                    // authorization key, for example "DEV||PUSH||TS||KEY", uppercased and then
                    // MD5-hashed.
                    hashKey = (CLPersistModelManager.getMpDeviceIdentifier(context)+"||"+push.getPush_identifier()+"||"+timestamp+"||"+CLPersistModelManager.getAuthorizationKey(context));
                    NetworkManager.getInstance().registerPushInfo("mpRegisterPushInformation",CLPersistModelManager.getMpDeviceIdentifier(context),timestamp,CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase()),push.toMap(), ClRegisterPushInformationWS.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }


    //////callBack

    @Override
    public void onResponse(Call<ResponseWS> call, Response<ResponseWS> response) {
        // The base MpRetrofitCallBack handling runs before the response code is examined.
        super.onResponse(call, response);
        if (response.body()!=null && "200".equals(response.body().getResponseCode())){
            CLPersistModelManager.savePushInfo(mPush,mContext);
            CLCacheModelManager.deletePushInfo(mContext);
            CLMainCoreLManager.getInstance().clRegisterDevice(mContext);


        }else if (response.body()!=null && "401".equals(response.body().getResponseCode())){
            // On "401" the stored identifier is deleted, the persisted push info is re-sent and
            // then removed, and device registration restarts.
            CLPersistModelManager.deleteMpDeviceIdentifier(mContext);
            CLModelPushInfo pushInfo = CLPersistModelManager.getPushInfo(mContext);
            if (pushInfo!=null){
                CLMainCoreLManager.clRegisterPushInformation(pushInfo,mContext);
            }
            CLPersistModelManager.deletePushInfo(mContext);
            CLMainCoreLManager.getInstance().clRegisterDevice(mContext);



        }

    }

    @Override
    public void onFailure(Call<ResponseWS> call, Throwable t) {
        super.onFailure(call, t);
        Log.e("PushInformationWS", "onFailure: " + t.getMessage());

    }



}
