/*
 * Holds the response_data object that Gson reads from a reply, and Gson sets only the keys it
 * finds. Flags and counts arrive as strings, and readers convert them. CFUHandler.toVersionInfo
 * treats only "1" as true for has_update and bloquant. It turns display_launch and display_every
 * into ints through StringUtility.
 */
package com.garvirio.corelib.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The response_data object of a reply; each service fills only its own keys, the rest stay null.
 */
public class ResponseData {

    /* mpRegisterDevice */
    @SerializedName("mp_device_identifier")
    private String mpDeviceIdentifier;

    /* mpRegisterOpenedNotifications: campaign id -> "1" when recorded */
    @SerializedName("notification_status_data")
    private Map<String, String> notificationStatusData;

    /* mpGetWelcomeMessage */
    @SerializedName("has_wm")
    private String hasWm;
    @SerializedName("wm_id")
    private String wmId;
    @SerializedName("wm_title")
    private String wmTitle;
    @SerializedName("wm_message")
    private String wmMessage;
    @SerializedName("dismiss_btn_text")
    private String dismissBtnText;
    /**
     * These two counts are kept as strings, like the update counts; CLModelWelcomeMessage holds
     * them as ints.
     */
    @SerializedName("wm_display_every")
    private String wmDisplayEvery;
    @SerializedName("wm_display_launch")
    private String wmDisplayLaunch;

    /* mpCheckForUpdate */
    @SerializedName("has_update")
    private String hasUpdate;
    /**
     * CFUHandler.isDue compares this value with the version saved when the popup last showed, and
     * a different value makes the popup due at once.
     */
    @SerializedName("last_version")
    private String lastVersion;
    /**
     * When the accept button is tapped, this value is passed to Uri.parse and opened with an
     * ACTION_VIEW intent.
     */
    @SerializedName("last_version_url")
    private String lastVersionUrl;
    /**
     * A value of "1" makes the update popup blocking: it has no cancel button, and it stays up
     * after accepting.
     */
    @SerializedName("bloquant")
    private String bloquant;
    @SerializedName("cfu_title")
    private String cfuTitle;
    @SerializedName("cfu_description")
    private String cfuDescription;
    @SerializedName("accept_btn_text")
    private String acceptBtnText;
    @SerializedName("cancel_btn_text")
    private String cancelBtnText;
    /**
     * Launches after which a version already shown is due again; isDue compares it with the launch
     * count in CFUPersistence.
     */
    @SerializedName("display_launch")
    private String displayLaunch;
    /**
     * Days after which a version already shown is due again; isDue applies this rule only when the
     * value is above 0.
     */
    @SerializedName("display_every")
    private String displayEvery;

    /* mpGetUrl */
    @SerializedName("url")
    private String url;

    public String getMpDeviceIdentifier() {
        return mpDeviceIdentifier;
    }

    /**
     * Returns the map Gson built, not a copy, so a caller's changes alter this object.
     */
    public Map<String, String> getNotificationStatusData() {
        return notificationStatusData;
    }

    public String getHasWm() {
        return hasWm;
    }

    public String getWmId() {
        return wmId;
    }

    public String getWmTitle() {
        return wmTitle;
    }

    public String getWmMessage() {
        return wmMessage;
    }

    public String getDismissBtnText() {
        return dismissBtnText;
    }

    public String getWmDisplayEvery() {
        return wmDisplayEvery;
    }

    public String getWmDisplayLaunch() {
        return wmDisplayLaunch;
    }

    public String getHasUpdate() {
        return hasUpdate;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getLastVersionUrl() {
        return lastVersionUrl;
    }

    public String getBloquant() {
        return bloquant;
    }

    public String getCfuTitle() {
        return cfuTitle;
    }

    public String getCfuDescription() {
        return cfuDescription;
    }

    public String getAcceptBtnText() {
        return acceptBtnText;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public String getDisplayLaunch() {
        return displayLaunch;
    }

    public String getDisplayEvery() {
        return displayEvery;
    }

    public String getUrl() {
        return url;
    }
}
