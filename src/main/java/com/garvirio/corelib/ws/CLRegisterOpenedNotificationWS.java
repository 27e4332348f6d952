/*
 * Reports opened notifications to the remote service from a background AsyncTask.
 * mpRegisterOpenedNotificationWS signs the request with an MD5 of the device identifier, push
 * identifier, timestamp and authorization key, and flattens the list into indexed form fields. On
 * a "200" response it persists each notification that the returned status map marks "1", then
 * clears all cached notification info. On "401" it drops the stored device identifier, re-sends
 * and deletes the stored push info, and registers the device again. Network failures and other
 * codes change nothing.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWsOpennedNotif;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * call web service register opened notification
 */

public class CLRegisterOpenedNotificationWS extends MpRetrofitCallBack {


    public static void  mpRegisterOpenedNotificationWS(Context context, List<CLModelNotificationInfo> notificationOpened){

        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String timestamp = CLUtilities.getInstance().getTimeStamp();
                    // The persisted push info is dereferenced here, so if it is null an exception
                    // is thrown, logged by the catch below, and no request is sent.
                    String hashKey = CLPersistModelManager.getMpDeviceIdentifier(context)+"||"+ CLPersistModelManager.getPushInfo(context).getPush_identifier()+"||"+timestamp+"||"+CLPersistModelManager.getAuthorizationKey(context);


                    Map<String,String> listParam = new HashMap<>();
                    // Two items give the keys campaigns[0][campaign_id], campaigns[0][timestamp],
                    // campaigns[1][campaign_id] and campaigns[1][timestamp]; an empty list sends
                    // no campaign fields.
                    for (int i=0;i<notificationOpened.size();i++){
                        listParam.put("campaigns["+i+"]"+"[campaign_id]", notificationOpened.get(i).getPush_compaign_identifier());
                        listParam.put("campaigns["+i+"]"+"[timestamp]",notificationOpened.get(i).getTimestamp_compaign());
                    }
                    NetworkManager.getInstance().registerOpenedNotif("mpRegisterOpenedNotifications",CLPersistModelManager.getMpDeviceIdentifier(context), timestamp, CLUtilities.getInstance().stringToMD5(hashKey.toUpperCase()), listParam,CLPersistModelManager.getPushInfo(context).getPush_identifier(), new Callback<ResponseWsOpennedNotif>() {
                        @Override
                        public void onResponse(Call<ResponseWsOpennedNotif> call, Response<ResponseWsOpennedNotif> response) {
                            if (response.body()!=null && response.body().getResponseCode()!=null && response.body().getResponseData()!=null && response.body().getResponseCode().equals("200")){
                                //persist the notifications the server acknowledged, then clear the cache
                                Map<String,String> map = response.body().getResponseData().getNotificationStatusData();
                                for (CLModelNotificationInfo notificationInfo : notificationOpened){
                                    // A notification is persisted only when its campaign id maps
                                    // to exactly "1"; a null map, a null item, a null id or a
                                    // missing entry is skipped.
                                    if (map!=null && notificationInfo !=null && notificationInfo.getPush_compaign_identifier()!=null && map.get(notificationInfo.getPush_compaign_identifier())!=null && map.get(notificationInfo.getPush_compaign_identifier()).equals("1")){
                                        CLPersistModelManager.saveNotificationInfo(notificationInfo,context);
                                    }
                                }

                                // The whole notification cache is cleared after the loop,
                                // including entries the server did not mark "1".
                                CLCacheModelManager.deleteALLNotificationInfo(context);




                            }else if (response.body()!=null && "401".equals(response.body().getResponseCode())){
                                // The order matters: the identifier is removed first, the
                                // persisted push info is read and re-sent before being deleted,
                                // and then device registration restarts.
                                CLPersistModelManager.deleteMpDeviceIdentifier(context);
                                CLModelPushInfo pushInfo = CLPersistModelManager.getPushInfo(context);
                                if (pushInfo!=null){
                                    CLMainCoreLManager.clRegisterPushInformation(pushInfo,context);
                                }
                                CLPersistModelManager.deletePushInfo(context);
                                CLMainCoreLManager.getInstance().clRegisterDevice(context);



                            }

                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {

                        }
                    });



                }catch (Exception e){
                    Log.e("CLOpenedNotificationWS", "error : " + e.getMessage());
                }

                return null;
            }
        }.execute();
    }
}
