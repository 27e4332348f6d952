/*
 * Serializable pair of a push campaign identifier and its timestamp, turned into indexed form
 * fields so that several campaigns can be sent together. Equality depends on the identifier alone,
 * so two records that differ only in timestamp compare equal.
 */
package com.garvirio.corelib.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CLModelNotificationInfo implements Serializable {
    String push_compaign_identifier;
    String timestamp_compaign;

    public CLModelNotificationInfo(String push_compaign_identifier, String timestamp_compaign) {
        this.push_compaign_identifier = push_compaign_identifier;
        this.timestamp_compaign = timestamp_compaign;
    }

    public String getPush_compaign_identifier() {
        return push_compaign_identifier;
    }

    public void setPush_compaign_identifier(String push_compaign_identifier) {
        this.push_compaign_identifier = push_compaign_identifier;
    }

    public String getTimestamp_compaign() {
        return timestamp_compaign;
    }

    public void setTimestamp_compaign(String timestamp_compaign) {
        this.timestamp_compaign = timestamp_compaign;
    }

    @Override
    public boolean equals(Object obj) {
        // The identifier of obj must be non-null, because equals is called on it here and nothing
        // catches the exception.
        return obj instanceof CLModelNotificationInfo
                && ((CLModelNotificationInfo)obj).getPush_compaign_identifier().equals(this.push_compaign_identifier);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("push_compaign_identifier=").append(push_compaign_identifier==null?"":push_compaign_identifier).
                append("&timestamp_compaign=").append(timestamp_compaign==null?"":timestamp_compaign);
        return sb.toString();
    }

    /**
     * index places this campaign in an array-style key. For index 2 the keys are
     * campaigns[2][campaign_id] and campaigns[2][timestamp], so giving each campaign its own index
     * keeps its keys apart from the others'.
     */
    public Map<String,String> toMap(int index){
        Map<String,String> notifInfo = new HashMap<>();
        notifInfo.put("campaigns[" + index + "][campaign_id]",push_compaign_identifier==null?"":push_compaign_identifier);
        notifInfo.put("campaigns[" + index + "][timestamp]",timestamp_compaign==null?"":timestamp_compaign);

        return notifInfo;
    }

    /**
     * Returns the field's name as a constant string, not its value.
     */
    public String getFieldpush_compaign_identifier(){
        return "push_compaign_identifier";
    }

}
