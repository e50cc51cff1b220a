/*
 * Holds one boxed Boolean allowed flag, which stays null until setIsAllowed is called.
 */
package com.zalrodor.components.models;

public class GeoFenceModel {
    public static final String KEY_ALLOWED = "allowed";

    private Boolean isAllowed;

    public Boolean getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(Boolean isAllowed) {
        this.isAllowed = isAllowed;
    }
}
