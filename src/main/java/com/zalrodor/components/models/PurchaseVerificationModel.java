/*
 * Carries the result of a purchase check: two flags and an SKU string, given together to the
 * constructor and each replaceable by a setter. Only the two flags have KEY_ constants; the sku
 * has none.
 */
package com.zalrodor.components.models;

public class PurchaseVerificationModel {

    public static final String KEY_STATUS = "status";
    public static final String KEY_FAMILY_HEAD = "family_head";

    private boolean status;
    private boolean family_head;
    private String sku;

    public PurchaseVerificationModel(boolean status, boolean family_head, String sku) {
        this.status = status;
        this.family_head = family_head;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public boolean isFamily_head() {
        return family_head;
    }

    public boolean isStatus() {
        return status;
    }

    public void setFamily_head(boolean family_head) {
        this.family_head = family_head;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
