/*
 * Mutable holder for eleven device and app strings, filled through setters and then serialized.
 * toString renders all eleven as one ampersand-joined key=value line, and toMap gives the same
 * keys as a map. deviceParamToMap gives a five-key subset. All three turn null fields into empty
 * strings. The fields have package access, so code in the same package can read them without the
 * accessors.
 */
package com.garvirio.corelib.model;

import java.util.HashMap;
import java.util.Map;

public class CLModelDeviceInfo {
    String device_identifier;
    String app_identifier;
    String app_version;
    String os;
    String os_version;
    String device_model;
    String device_manufacture;
    String device_region;
    String device_timezone;
    String screen_resolution;
    String screen_dpi;

    public String getDevice_identifier() {
        return device_identifier;
    }

    public void setDevice_identifier(String device_identifier) {
        this.device_identifier = device_identifier;
    }

    /**
     * This getter and setApp_identifer are spelled identifer but read and write app_identifier.
     * The timzone accessors below map to device_timezone in the same way.
     */
    public String getApp_identifer() {
        return app_identifier;
    }

    public void setApp_identifer(String app_identifer) {
        this.app_identifier = app_identifer;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_manufacture() {
        return device_manufacture;
    }

    public void setDevice_manufacture(String device_manufacture) {
        this.device_manufacture = device_manufacture;
    }

    public String getDevice_region() {
        return device_region;
    }

    public void setDevice_region(String device_region) {
        this.device_region = device_region;
    }

    public String getDevice_timzone() {
        return device_timezone;
    }

    public void setDevice_timzone(String device_timzone) {
        this.device_timezone = device_timzone;
    }

    public String getScreen_resolution() {
        return screen_resolution;
    }

    public void setScreen_resolution(String screen_resolution) {
        this.screen_resolution = screen_resolution;
    }

    public String getScreen_dpi() {
        return screen_dpi;
    }

    public void setScreen_dpi(String screen_dpi) {
        this.screen_dpi = screen_dpi;
    }

    /**
     * Compares all eleven fields. Calling equals on a null getter result throws, and the catch
     * turns that into false, so any null field on obj gives false. A null field on this side also
     * gives false, so an instance with any null field is not equal even to itself.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return obj instanceof CLModelDeviceInfo
                    && ((CLModelDeviceInfo) obj).getApp_identifer().equals(this.app_identifier)
                    && ((CLModelDeviceInfo) obj).getApp_version().equals(this.app_version)
                    && ((CLModelDeviceInfo) obj).getDevice_identifier().equals(this.device_identifier)
                    && ((CLModelDeviceInfo) obj).getDevice_manufacture().equals(this.device_manufacture)
                    && ((CLModelDeviceInfo) obj).getDevice_model().equals(this.device_model)
                    && ((CLModelDeviceInfo) obj).getDevice_region().equals(this.device_region)
                    && ((CLModelDeviceInfo) obj).getDevice_timzone().equals(this.device_timezone)
                    && ((CLModelDeviceInfo) obj).getOs().equals(this.os)
                    && ((CLModelDeviceInfo) obj).getOs_version().equals(this.os_version)
                    && ((CLModelDeviceInfo) obj).getScreen_dpi().equals(this.screen_dpi)
                    && ((CLModelDeviceInfo) obj).getScreen_resolution().equals(this.screen_resolution)
                    ;

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Keys appear in a fixed order, and values are appended without URL encoding. Example: with
     * only os="android" and os_version="14" set, the result is
     * app_identifier=&app_version=&device_identifier=&device_manufacture=&device_model=&device_region=&device_timezone=&os=android&os_version=14&screen_dpi=&screen_resolution=.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("app_identifier=").append(app_identifier==null?"":app_identifier).
                append("&app_version=").append(app_version==null?"":app_version).
                append("&device_identifier=").append(device_identifier==null?"":device_identifier).
                append("&device_manufacture=").append(device_manufacture==null?"":device_manufacture).
                append("&device_model=").append(device_model==null?"":device_model).
                append("&device_region=").append(device_region==null?"":device_region).
                append("&device_timezone=").append(device_timezone==null?"":device_timezone).
                append("&os=").append(os==null?"":os).
                append("&os_version=").append(os_version==null?"":os_version).
                append("&screen_dpi=").append(screen_dpi==null?"":screen_dpi).
                append("&screen_resolution=").append(screen_resolution==null?"":screen_resolution);
        return sb.toString();
    }
    /**
     * Builds a new HashMap on each call, so entry order is not kept and callers may change the map
     * freely. All eleven keys are always present.
     */
    public Map<String,String> toMap(){
        Map<String,String> deviceInfo = new HashMap<>();
        deviceInfo.put("app_identifier",app_identifier==null?"":app_identifier);
        deviceInfo.put("app_version",app_version==null?"":app_version);
        deviceInfo.put("device_identifier",device_identifier==null?"":device_identifier);
        deviceInfo.put("device_manufacture",device_manufacture==null?"":device_manufacture);
        deviceInfo.put("device_model",device_model==null?"":device_model);
        deviceInfo.put("device_region",device_region==null?"":device_region);
        deviceInfo.put("device_timezone",device_timezone==null?"":device_timezone);
        deviceInfo.put("os",os==null?"":os);
        deviceInfo.put("os_version",os_version==null?"":os_version);
        deviceInfo.put("screen_dpi",screen_dpi==null?"":screen_dpi);
        deviceInfo.put("screen_resolution",screen_resolution==null?"":screen_resolution);
        return deviceInfo;
    }

    /**
     * Includes only device_identifier, app_version, os_version, device_region and device_timezone,
     * with nulls turned into empty strings. The app identifier, OS name, model, manufacturer and
     * screen fields are left out.
     */
    public Map<String,String> deviceParamToMap(){
        Map<String,String> deviceParamInfo = new HashMap<>();
        deviceParamInfo.put("device_identifier",device_identifier==null?"":device_identifier);
        deviceParamInfo.put("app_version",app_version==null?"":app_version);
        deviceParamInfo.put("os_version",os_version==null?"":os_version);
        deviceParamInfo.put("device_region",device_region==null?"":device_region);
        deviceParamInfo.put("device_timezone",device_timezone==null?"": device_timezone);
        return deviceParamInfo;
    }
}
