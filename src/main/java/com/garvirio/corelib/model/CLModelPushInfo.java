/*
 * Mutable pair of a push identifier and its environment, serialized either as a key=value line or
 * as a two-entry map.
 */
package com.garvirio.corelib.model;

import java.util.HashMap;
import java.util.Map;

public class CLModelPushInfo {
    private String push_identifier;
    private String push_environnement;

    public CLModelPushInfo(String push_identifier, String push_environnement) {
        this.push_identifier = push_identifier;
        this.push_environnement = push_environnement;
    }

    public String getPush_identifier() {
        return push_identifier;
    }

    public void setPush_identifier(String push_identifier) {
        this.push_identifier = push_identifier;
    }

    public String getPush_environnement() {
        return push_environnement;
    }

    public void setPush_environnement(String push_environnement) {
        this.push_environnement = push_environnement;
    }

    /**
     * A null field on obj makes equals throw, and the catch turns that into false. A null field on
     * this side also gives false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return obj instanceof CLModelPushInfo
                    && ((CLModelPushInfo)obj).getPush_identifier().equals(this.push_identifier)
                    && ((CLModelPushInfo)obj).getPush_environnement().equals(this.push_environnement)
                    ;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The output key is push_environment, spelled differently from the field, and toMap uses the
     * same key. Example: push_identifier=abc&push_environment=prod.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("push_identifier=").append(push_identifier==null?"":push_identifier).
                append("&push_environment=").append(push_environnement==null?"":push_environnement);
        return sb.toString();
    }

    /**
     * Builds a new HashMap on each call, with both keys always present and nulls mapped to empty
     * strings.
     */
    public Map<String,String> toMap(){
        Map<String,String> pushInfo = new HashMap<>();
        pushInfo.put("push_identifier",push_identifier==null?"":push_identifier);
        pushInfo.put("push_environment",push_environnement==null?"":push_environnement);
        return pushInfo;
    }
}
