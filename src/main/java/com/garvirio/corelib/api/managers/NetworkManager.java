package com.garvirio.corelib.api.managers;

import com.garvirio.corelib.api.interfaces.MPlusServices;
import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.api.models.ResponseWsOpennedNotif;
import com.garvirio.corelib.util.CLConfiguration;

import java.io.IOException;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created singleton holding one Retrofit client and one service proxy, so every request
 * shares the base URL from CLConfiguration.URLWS.
 */
public class NetworkManager {
    private static NetworkManager networkInstance;
    private static final String BASE_URL = CLConfiguration.URLWS;
    private static Retrofit retrofit;
    /**
     * Runs during construction, so the first getInstance() call also builds the shared Retrofit
     * client.
     */
    private final MPlusServices mPlusRetrofitService = getRetrofitInstance().create(MPlusServices.class);

    public static NetworkManager getInstance() {
        // Creates the instance on the first call and hands back the same object on later calls.
        if( networkInstance == null ) {
            networkInstance = new NetworkManager();
        }
        return networkInstance;
    }

    private static Retrofit getRetrofitInstance() {
        if( retrofit==null ) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /* Register device into M+ */
    public void registerDevice(String endpoint, String srvPartner, String param, String token,
            String version_os, String make, String model, String version_api,
            String version_sdk, String push_identifier, String country, String app_version,
            String os_version, String device_name, String push_platform, Callback<ResponseWS> callback) {
        // enqueue returns at once. The reply or the failure reaches the caller only through
        // callback.
        mPlusRetrofitService.registerDevice(endpoint, srvPartner, param, token, version_os, make,
                model, version_api, version_sdk, push_identifier, country, app_version, os_version, device_name, push_platform).enqueue(callback);
    }

    public void registerPushInfo(String endpoint, String srvPartner, String param, String json,
            Map<String, String> mapAddParam, MpRetrofitCallBack callback) {
        mPlusRetrofitService.registerPushInfo(endpoint, srvPartner, param, json, mapAddParam).enqueue(callback);
    }

    public void registerOpenedNotif(String endpoint, String resource, String srvPartner, String json,
                                    Map<String, String> mapAddParam, String push_platform, Callback<ResponseWsOpennedNotif> callback) {
        mPlusRetrofitService.registerOpenedNotif(endpoint, resource, srvPartner, json, mapAddParam, push_platform).enqueue(callback);
    }

    /**
     * execute() blocks the calling thread, so on Android this cannot run on the main thread.
     * body() is null for a non-2xx reply, and network failures surface as IOException.
     */
    public ResponseWS checkForUpdate(String endpoint, String srvPartner, String subscriber_identifier, String old_upt, String current_version, String push_platform) throws IOException {
        return mPlusRetrofitService.checkForUpdate(endpoint, srvPartner, subscriber_identifier, old_upt, current_version, push_platform).execute().body();
    }

    /**
     * Blocking like checkForUpdate. The result is null when the server replies with an error
     * status.
     */
    public ResponseWS welcomeMsg(String endpoint, String srvPartner, String subscriber_identifier, String mplusData, String current_version, String push_platform) throws IOException {
        return mPlusRetrofitService.getWelcomeMsg(endpoint, srvPartner, subscriber_identifier, mplusData, current_version, push_platform).execute().body();
    }

    /** Update device info into M+ */
    public void updateDeviceInfo(String endpoint, String srvPartner,
            String subscriber_identifier, String fridge_value,
            Map<String, String> mapAddParam, Map<String, String> extraJsonParams,
            MpRetrofitCallBack callback) {
        mPlusRetrofitService.getUpdateDeviceInfo(endpoint, srvPartner, subscriber_identifier, fridge_value, mapAddParam, extraJsonParams).enqueue(callback);
    }

    /**
     * Blocking call against a full url. The result is null on a non-2xx reply.
     */
    public ResponseWS getUrl(String url, String srvPartner, String subscriberIdentifier, String
            fridgeValue, String appversion) throws IOException {
        return mPlusRetrofitService.getUrl(url, srvPartner, subscriberIdentifier, fridgeValue,
                appversion).execute().body();
    }
}
