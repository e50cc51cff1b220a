/*
 * Parses one purchase's JSON into plain fields that the billing helper reads, and into the map key
 * that Inventory uses.
 */
package com.zalrodor.components.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it in its signed JSON data.
 */
public class Purchase {
    String sku;
    String orderId;
    String developerPayload;
    String token;
    int purchaseState;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString turns a missing field into an empty string rather than throwing; only text
        // that is not a JSON object throws.
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
        // A missing purchaseState reads as 0.
        purchaseState = o.optInt("purchaseState");
    }

    public String getSku() { return sku; }
    public String getOrderId() { return orderId; }
    public String getDeveloperPayload() { return developerPayload; }
    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() { return purchaseState; }
    public String getToken() { return token; }
}
