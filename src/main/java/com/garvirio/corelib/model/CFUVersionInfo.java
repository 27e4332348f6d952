/*
 * Holds the details of an available app version, which cannot be changed after construction:
 * whether an update exists, its URL, whether it blocks, a title, a description, two button texts,
 * two int display settings and the version string. Instances come from the constructor or from the
 * nested Builder, which starts every field at a placeholder so that unset strings are "-1" rather
 * than null. equals and hashCode cover the same ten fields, so instances behave consistently as
 * map keys and set members. toString renders them as one ampersand-joined key=value line.
 */
package com.garvirio.corelib.model;

import android.util.Log;

import java.util.Objects;

public class CFUVersionInfo {

    private boolean hasUpdate;
    private String lastVersionUrl;
    private boolean willBlock;
    private String versionTitle;
    private String versionDescription;
    private String acceptBtnText;
    private String cancelBtnText;
    private int displayLaunch;
    private int displayEvery;
    private String version;



    /**
     * Argument order must match the way build passes them, and the title parameter fills
     * versionTitle. Values are stored as given, including null.
     */
    public CFUVersionInfo(boolean hasUpdate, String lastVersionUrl , boolean willBlock , String title , String versionDescription,String acceptBtnText , String cancelBtnText,int displayLaunch,int displayEvery,String version) {
        this.hasUpdate = hasUpdate;
        this.lastVersionUrl = lastVersionUrl;
        this.willBlock = willBlock;
        this.versionTitle = title;
        this.versionDescription = versionDescription;
        this.acceptBtnText = acceptBtnText;
        this.cancelBtnText = cancelBtnText;
        this.displayLaunch = displayLaunch;
        this.displayEvery = displayEvery;
        this.version = version;
    }


    /**
     * The string fields of obj must be non-null, because equals is called on them. A null string
     * on this side only makes the result false. Booleans and ints are compared with ==.
     */
    @Override
    public boolean equals(Object obj) {

        if(obj instanceof CFUVersionInfo ) {
            CFUVersionInfo cc  = (CFUVersionInfo) obj;

            if(cc.hasUpdate() == this.hasUpdate && cc.getLastVersionUrl().equals(this.lastVersionUrl) && cc.isWillBlock() == this.willBlock && cc.getVersion().equals(this.version) && cc.getVersionTitle().equals(this.versionTitle) && cc.getVersionDescription().equals(this.versionDescription) && cc.getAcceptBtnText().equals(this.acceptBtnText) && cc.getCancelBtnText().equals(this.cancelBtnText) && cc.getDisplayEvery() == this.displayEvery && cc.getDisplayLaunch() == this.displayLaunch)
                return true;
            else
                return false;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal objects get equal hashes;
        // Objects.hash accepts null fields.
        return Objects.hash(hasUpdate, lastVersionUrl, willBlock, version, versionTitle, versionDescription, acceptBtnText, cancelBtnText, displayEvery, displayLaunch);
    }

    /**
     * Values are appended without URL encoding, and nulls print as empty. Example: new
     * Builder().hasUpdate(true).version("2.0").build() gives
     * hasUpdate=true&lastVersionUrl=-1&willBlock=false&versionTitle=-1&versionDescription=-1&acceptBtnText=-1&cancelBtnText=-1&displayLaunch=-1&displayEvery=-1&version=2.0.
     * If anything throws, the message is logged and "" is returned.
     */
    @Override
    public String toString() {
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("hasUpdate=").append(hasUpdate).
                    append("&lastVersionUrl=").append(lastVersionUrl==null?"":lastVersionUrl).
                    append("&willBlock=").append(willBlock).
                    append("&versionTitle=").append(versionTitle==null?"":versionTitle).
                    append("&versionDescription=").append(versionDescription==null?"":versionDescription).
                    append("&acceptBtnText=").append(acceptBtnText==null?"":acceptBtnText).
                    append("&cancelBtnText=").append(cancelBtnText==null?"":cancelBtnText).
                    append("&displayLaunch=").append(displayLaunch).
                    append("&displayEvery=").append(displayEvery).
                    append("&version=").append(version==null?"":version);
            return sb.toString();
        }catch (Exception e){
            Log.e("CFUVersionInfo","toString: "+e.getMessage());
            return "";
        }
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public String getLastVersionUrl() {
        return lastVersionUrl;
    }

    public boolean isWillBlock() {
        return willBlock;
    }

    public String getVersionTitle() {
        return versionTitle;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getAcceptBtnText() {
        return acceptBtnText;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public int getDisplayLaunch() {
        return displayLaunch;
    }

    public int getDisplayEvery() {
        return displayEvery;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Each setter stores its value and returns this for chaining. build may be called more than
     * once, and each call makes a new instance from the current values. Unset fields stay at
     * false, -1 or the string "-1".
     */
    public static class Builder{
        private boolean hasUpdate = false;
        private String lastVersionUrl = "-1";
        private boolean willBlock = false;
        private String versionTitle = "-1";
        private String versionDescription = "-1";
        private String acceptBtnText = "-1";
        private String cancelBtnText = "-1";
        private int displayLaunch = -1;
        private int displayEvery = -1;
        private String version = "-1";

        public Builder hasUpdate(boolean hasUpdate) {
            this.hasUpdate = hasUpdate;
            return this;
        }

        public Builder lastVersionUrl(String lastVersionUrl) {
            this.lastVersionUrl = lastVersionUrl;
            return this;
        }

        public Builder willBlock(boolean willBlock) {
            this.willBlock = willBlock;
            return this;
        }

        public Builder versionTitle(String versionTitle) {
            this.versionTitle = versionTitle;
            return this;
        }

        public Builder versionDescription(String versionDescription) {
            this.versionDescription = versionDescription;
            return this;
        }

        public Builder acceptBtnText(String acceptBtnText) {
            this.acceptBtnText = acceptBtnText;
            return this;
        }

        public Builder cancelBtnText(String cancelBtnText) {
            this.cancelBtnText = cancelBtnText;
            return this;
        }

        public Builder displayLaunch(int displayLaunch) {
            this.displayLaunch = displayLaunch;
            return this;
        }

        public Builder displayEvery(int displayEvery) {
            this.displayEvery = displayEvery;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Passes the fields in the constructor's parameter order. Swapping two String arguments
         * here would store values in the wrong fields without any error.
         */
        public CFUVersionInfo build(){
            return new CFUVersionInfo(hasUpdate ,  lastVersionUrl , willBlock , versionTitle , versionDescription,acceptBtnText ,  cancelBtnText,displayLaunch,displayEvery,  version);
        }
    }
}
