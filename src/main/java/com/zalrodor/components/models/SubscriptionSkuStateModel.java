/*
 * Pairs a subscription SKU string with one of three int states: NOT_SUBSCRIBED (0), SUBSCRIBED (1)
 * or UNVERIFIED (2). Neither the constructor nor setState checks the value, so any int is kept.
 */
package com.zalrodor.components.models;

public class SubscriptionSkuStateModel {

    public static final int NOT_SUBSCRIBED = 0;
    public static final int SUBSCRIBED = 1;
    public static final int UNVERIFIED = 2;

    private String sku;
    private int state;

    public SubscriptionSkuStateModel(String sku, int state) {
        this.sku = sku;
        this.state = state;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
