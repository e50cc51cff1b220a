/*
 * Records one history entry as a guid and a long created value, both set by the constructor.
 */
package com.zalrodor.components.models;

public class TrackHistoryModel {

    private long created;
    private String guid;

    public TrackHistoryModel(long created, String guid) {
        this.created = created;
        this.guid = guid;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Only created and guid map to fields; count, next, previous, links and records name keys with
     * no field in this class.
     */
    public static final String KEY_CREATED = "created";
    public static final String KEY_COUNT = "count";
    public static final String KEY_GUID = "guid";
    public static final String KEY_NEXT = "next";
    public static final String KEY_PREVIOUS = "previous";
    public static final String KEY_LINKS = "links";
    public static final String KEY_RECORDS = "records";

}
