/*
 * Gson model for the web-service envelope: a response code, a ResponseData payload, and a
 * description decoded as a flat string map. Gson fills the fields by their SerializedName keys
 * through the no-argument constructor. responseMessage has no getter.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResponseWS {

    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("response_data")
    private ResponseData responseData;
    @SerializedName("response_description")
    private Map<String, String> responseDescription;
    @SerializedName("response_message")
    private Object responseMessage;

    public ResponseWS() {
    }

    public String getResponseCode() {
        return responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public Map<String, String> getResponseDescription() {
        return responseDescription;
    }
}
