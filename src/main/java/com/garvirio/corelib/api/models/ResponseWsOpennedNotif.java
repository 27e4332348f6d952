/*
 * Same envelope as ResponseWS, used for opened-notification calls. The difference is that
 * response_description is parsed as a nested ResponseDescription object rather than a flat map, so
 * its status messages sit one level deeper.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

public class ResponseWsOpennedNotif {

    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("response_data")
    private ResponseData responseData;
    @SerializedName("response_description")
    private ResponseDescription responseDescription;
    @SerializedName("response_message")
    private Object responseMessage;

    public ResponseWsOpennedNotif() {
    }

    public String getResponseCode() {
        return responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public ResponseDescription getResponseDescription() {
        return responseDescription;
    }
}
