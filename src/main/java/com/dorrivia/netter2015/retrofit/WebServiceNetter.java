/*
 * Sends URL-encoded POST requests to the app's web service through one Retrofit interface, built
 * on first use and then shared. Each request starts from fields(), which merges the stored account
 * identity, device id and app version with any caller fields. verifyPurchase also adds the
 * purchase JSON and its signature, and flags the callback so CallbackWrapper parses the reply as a
 * ValidationResponse instead of a LoginResponse.
 */
package com.dorrivia.netter2015.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrivia.netter2015.BuildConfig;
import com.dorrivia.netter2015.inapp.Purchase;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's web service (base BuildConfig.ENDPOINT, or the "netter.endpoint" setting): the login of
 * the signed-in account and the verification of a Play purchase. Both send the account's identity
 * from the preferences and answer a plist.
 */
public class WebServiceNetter {

    /**
     * Each method posts its map as form fields to a path relative to the base URL, and returns the
     * raw body so CallbackWrapper can parse the plist itself.
     */
    interface Api {
        @FormUrlEncoded
        @POST("login")
        Call<ResponseBody> login(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("verifyPurchase")
        Call<ResponseBody> verifyPurchase(@FieldMap Map<String, String> fields);
    }

    private static WebServiceNetter instance;
    private final Api api;

    private WebServiceNetter() {
        // The base URL is read only when the single instance is built. Callbacks are posted to the
        // main looper, so onSuccess and onError may touch views.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("netter.endpoint", BuildConfig.ENDPOINT))
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(Api.class);
    }

    public static synchronized WebServiceNetter getInstance(Context context) {
        if (instance == null) {
            instance = new WebServiceNetter();
        }
        return instance;
    }

    /** @param extraFields more request fields, or null */
    public void login(Context context, Map<String, String> extraFields, CallbackWrapper<ResponseBody> callback) {
        api.login(fields(context, extraFields)).enqueue(callback);
    }

    /** @param extraFields more request fields, or null */
    public void verifyPurchase(Context context, Purchase purchase, Map<String, String> extraFields, CallbackWrapper<ResponseBody> callback) {
        Map<String, String> fields = fields(context, extraFields);
        // These puts run after fields() has merged the caller's extras, so an extra named
        // "purchase" or "signature" is always replaced.
        fields.put("purchase", purchase.getOriginalJson());
        fields.put("signature", purchase.getSignature());
        // This must be set before enqueue, because onResponse reads it to choose the parser. The
        // flag stays set on this callback object.
        callback.validation = true;
        api.verifyPurchase(fields).enqueue(callback);
    }

    private static Map<String, String> fields(Context context, Map<String, String> extraFields) {
        PreferenceUtilities preferences = PreferenceUtilities.getInstance();
        Map<String, String> fields = new HashMap<>();
        fields.put("email", preferences.getStringFromPreference(context, "user_email"));
        fields.put("access_token", preferences.getStringFromPreference(context, "access_Token"));
        fields.put("id_token", preferences.getStringFromPreference(context, "IDToken"));
        fields.put("device_id", String.valueOf(Utils.getDeviceId(context)));
        fields.put("version", BuildConfig.VERSION_NAME);
        if (extraFields != null) {
            // Extras go in after the defaults, so they win. For example, extras {"email": "a@b"}
            // send email=a@b rather than the stored address.
            fields.putAll(extraFields);
        }
        return fields;
    }
}
