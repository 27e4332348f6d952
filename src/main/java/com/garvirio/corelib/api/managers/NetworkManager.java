/*
 * Wraps a Retrofit-generated MPlusServices client in a lazily created singleton, so every call
 * shares one Retrofit instance built on CLConfiguration.URLWS with a Gson converter. Each method
 * passes its arguments unchanged to the matching service method. registerDevice, registerPushInfo,
 * registerOpenedNotif and updateDeviceInfo are enqueued asynchronously and report through the
 * caller's callback. checkForUpdate, welcomeMsg and getUrl run synchronously on the calling thread
 * and return the decoded response body.
 */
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

public class NetworkManager {
    private static NetworkManager networkInstance;
    /**
     * Read once when the class initializes; Retrofit rejects a base URL whose path does not end
     * with "/".
     */
    private static final String BASE_URL = CLConfiguration.URLWS;
    private static Retrofit retrofit;
    /**
     * Created when the instance is constructed, which also triggers building the shared Retrofit
     * on first use.
     */
    private final MPlusServices mPlusRetrofitService = getRetrofitInstance().create(MPlusServices.class);

    /**
     * Lazily creates the single instance on the first call and returns that same object
     * afterwards.
     */
    public static NetworkManager getInstance() {
        if( networkInstance == null ) {
            networkInstance = new NetworkManager();
        }
        return networkInstance;
    }

    /**
     * Built on the first call and cached in the static field, so later calls reuse the same base
     * URL and Gson converter.
     */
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
    public void registerDevice(String endpoint, String timestamp, String hash, String appIdentifier,
            String appVersion, String deviceIdentifier, String manufacture, String model,
            String region, String timezone, String os, String osVersion,
            String screenDpi, String resolution, String additionalParams, Callback<ResponseWS> callback) {
        // enqueue returns at once; the callback later receives either the parsed ResponseWS or the
        // failure.
        mPlusRetrofitService.registerDevice(endpoint, timestamp, hash, appIdentifier, appVersion, deviceIdentifier,
                manufacture, model, region, timezone, os, osVersion, screenDpi, resolution, additionalParams).enqueue(callback);
    }

    public void registerPushInfo(String endpoint, String mpDeviceIdentifier, String timestamp, String hash,
            Map<String, String> pushInfo, MpRetrofitCallBack callback) {
        mPlusRetrofitService.registerPushInfo(endpoint, mpDeviceIdentifier, timestamp, hash, pushInfo).enqueue(callback);
    }

    public void registerOpenedNotif(String endpoint, String mpDeviceIdentifier, String timestamp, String hash,
                                    Map<String, String> campaigns, String pushIdentifier, Callback<ResponseWsOpennedNotif> callback) {
        mPlusRetrofitService.registerOpenedNotif(endpoint, mpDeviceIdentifier, timestamp, hash, campaigns, pushIdentifier).enqueue(callback);
    }

    /**
     * execute blocks until the server answers, so it cannot run on Android's main thread. A
     * transport failure surfaces as IOException, and body() is null for a non-2xx status.
     */
    public ResponseWS checkForUpdate(String endpoint, String timestamp, String hash, String culture, String mpDeviceIdentifier, String appVersion) throws IOException {
        return mPlusRetrofitService.checkForUpdate(endpoint, timestamp, hash, culture, mpDeviceIdentifier, appVersion).execute().body();
    }

    /**
     * Same synchronous pattern as checkForUpdate, so the result is likewise null on a non-2xx
     * status.
     */
    public ResponseWS welcomeMsg(String endpoint, String timestamp, String hash, String culture, String mpDeviceIdentifier, String appVersion) throws IOException {
        return mPlusRetrofitService.getWelcomeMsg(endpoint, timestamp, hash, culture, mpDeviceIdentifier, appVersion).execute().body();
    }

    /** Update device info into M+ */
    public void updateDeviceInfo(String endpoint, String mpDeviceIdentifier,
            String timestamp, String hash,
            Map<String, String> deviceInfo, Map<String, String> additionalParams,
            MpRetrofitCallBack callback) {
        mPlusRetrofitService.getUpdateDeviceInfo(endpoint, mpDeviceIdentifier, timestamp, hash, deviceInfo, additionalParams).enqueue(callback);
    }

    /**
     * Synchronous like checkForUpdate; the url argument is handed to the service as given.
     */
    public ResponseWS getUrl(String url, String timestamp, String hash, String
            mpDeviceIdentifier, String reference) throws IOException {
        return mPlusRetrofitService.getUrl(url, timestamp, hash, mpDeviceIdentifier,
                reference).execute().body();
    }
}
