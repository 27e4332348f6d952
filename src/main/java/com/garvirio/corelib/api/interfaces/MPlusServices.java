/*
 * Declares the push-services web-service calls for Retrofit, which builds the implementation. Each
 * method only returns a Call, and nothing is sent until the caller executes or enqueues it. Every
 * call carries a timestamp and a hash field. All calls except getUrl take the endpoint name as the
 * path segment, so one method shape serves any endpoint name the caller passes. Replies are read
 * into ResponseWS, except registerOpenedNotif, which reads ResponseWsOpennedNotif.
 */
package com.garvirio.corelib.api.interfaces;

import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.api.models.ResponseWsOpennedNotif;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The push-services web service: form-encoded POSTs to the base URL + endpoint name.
 */
public interface MPlusServices {

    @FormUrlEncoded
    @POST("{endpoint}")
    Call<ResponseWS> registerDevice(@Path("endpoint") String endpoint,
            @Field("timestamp") String timestamp, @Field("hash") String hash,
            @Field("app_identifier") String appIdentifier, @Field("app_version") String appVersion,
            @Field("device_identifier") String deviceIdentifier,
            @Field("device_manufacture") String manufacture, @Field("device_model") String model,
            @Field("device_region") String region, @Field("device_timezone") String timezone,
            @Field("os") String os, @Field("os_version") String osVersion,
            @Field("screen_dpi") String screenDpi, @Field("screen_resolution") String resolution,
            @Field("additional_params") String additionalParams);

    /**
     * Each pushInfo entry becomes its own form field, and Retrofit rejects a null map, key or
     * value with an IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("{endpoint}")
    Call<ResponseWS> registerPushInfo(@Path("endpoint") String endpoint,
            @Field("mp_device_identifier") String mpDeviceIdentifier,
            @Field("timestamp") String timestamp, @Field("hash") String hash,
            @FieldMap Map<String, String> pushInfo);

    @FormUrlEncoded
    @POST("{endpoint}")
    Call<ResponseWsOpennedNotif> registerOpenedNotif(@Path("endpoint") String endpoint,
            @Field("mp_device_identifier") String mpDeviceIdentifier,
            @Field("timestamp") String timestamp, @Field("hash") String hash,
            @FieldMap Map<String, String> campaigns, @Field("push_identifier") String pushIdentifier);

    @FormUrlEncoded
    @POST("{endpoint}")
    Call<ResponseWS> checkForUpdate(@Path("endpoint") String endpoint,
            @Field("timestamp") String timestamp, @Field("hash") String hash,
            @Field("culture") String culture, @Field("mp_device_identifier") String mpDeviceIdentifier,
            @Field("app_version") String appVersion);

    @FormUrlEncoded
    @POST("{endpoint}")
    Call<ResponseWS> getWelcomeMsg(@Path("endpoint") String endpoint,
            @Field("timestamp") String timestamp, @Field("hash") String hash,
            @Field("culture") String culture, @Field("mp_device_identifier") String mpDeviceIdentifier,
            @Field("app_version") String appVersion);

    /**
     * Entries of both maps go into the same form body, so a key present in both maps is sent
     * twice.
     */
    @FormUrlEncoded
    @POST("{endpoint}")
    Call<ResponseWS> getUpdateDeviceInfo(@Path("endpoint") String endpoint,
            @Field("mp_device_identifier") String mpDeviceIdentifier,
            @Field("timestamp") String timestamp, @Field("hash") String hash,
            @FieldMap Map<String, String> deviceInfo, @FieldMap Map<String, String> additionalParams);

    @FormUrlEncoded
    @POST
    Call<ResponseWS> getUrl(@Url String url, @Field("timestamp") String timestamp,
            @Field("hash") String hash, @Field("mp_device_identifier") String mpDeviceIdentifier,
            @Field("reference") String reference);
}
