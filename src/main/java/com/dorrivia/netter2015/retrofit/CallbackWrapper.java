package com.dorrivia.netter2015.retrofit;

import android.content.Context;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.responses.BaseResponse;
import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.responses.ValidationResponse;
import com.dorrivia.netter2015.utils.Utils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of a call of WebServiceNetter, on the main thread: the plist reply parsed as a
 * LoginResponse or a ValidationResponse (by the call), or an error text (never null).
 */
public abstract class CallbackWrapper<T extends ResponseBody> implements Callback<T> {

    private final Context context;
    /** Set by WebServiceNetter: the reply is a purchase validation, not a login. */
    boolean validation;

    public CallbackWrapper(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(BaseResponse response);

    public abstract void onError(String errorMessage);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful() || response.body() == null) {
            onError("HTTP " + response.code() + " " + response.message());
            return;
        }
        BaseResponse parsed;
        try {
            byte[] bytes = response.body().bytes();
            parsed = validation ? ValidationResponse.createFromBytes(bytes) : LoginResponse.createFromBytes(bytes);
        } catch (Exception e) {
            onError(String.valueOf(e));
            return;
        }
        onSuccess(parsed);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!Utils.isDeviceConnectedToInternet(context)) {
            onError(context.getString(R.string.no_internet_connection));
        } else {
            onError(t.getMessage() != null ? t.getMessage() : t.toString());
        }
    }
}
