/*
 * Holds update details as four strings. The has_update and bloquant values are kept as text rather
 * than booleans. Equality covers all four fields, and toString renders them as a key=value line.
 */
package com.garvirio.corelib.model;

public class CLModelUpdateInfo {
    String has_update;
    String last_version;
    String last_version_url;
    String bloquant;

    /**
     * Arguments are stored as given. bloquant comes last here, although toString prints it before
     * the URL.
     */
    public CLModelUpdateInfo(String has_update, String last_version, String last_version_url, String bloquant) {
        this.has_update = has_update;
        this.last_version = last_version;
        this.last_version_url = last_version_url;
        this.bloquant = bloquant;
    }

    /**
     * All four getters of obj must return non-null, because equals is called on each result
     * without a catch. Null fields on this side only give false.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CLModelUpdateInfo) {
            CLModelUpdateInfo cc = (CLModelUpdateInfo) obj;
            if(cc.getHas_update().equals(this.has_update)
                    && cc.getLast_version().equals(this.last_version)
                    && cc.getBloquant().equals(this.bloquant)
                    && cc.getLast_version_url().equals(this.last_version_url))
                return true;
            else
                return false;
        }
        else return false;
    }

    /**
     * The order here is has_update, last_version, bloquant, last_version_url, which differs from
     * the constructor's order. Example: constructor arguments "1", "2.3", "u", "0" give
     * has_update=1&last_version=2.3&bloquant=0&last_version_url=u.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("has_update=").append(has_update==null?"":has_update).
                append("&last_version=").append(last_version==null?"":last_version).
                append("&bloquant=").append(bloquant==null?"":bloquant).
                append("&last_version_url=").append(last_version_url==null?"":last_version_url);
        return sb.toString();
    }

    public String getHas_update() {
        return has_update;
    }

    public void setHas_update(String has_update) {
        this.has_update = has_update;
    }

    public String getLast_version() {
        return last_version;
    }

    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }

    public String getLast_version_url() {
        return last_version_url;
    }

    public void setLast_version_url(String last_version_url) {
        this.last_version_url = last_version_url;
    }

    public String getBloquant() {
        return bloquant;
    }

    public void setBloquant(String bloquant) {
        this.bloquant = bloquant;
    }
}
