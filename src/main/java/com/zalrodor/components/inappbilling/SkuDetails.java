package com.zalrodor.components.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store listing of one product, as the billing service describes it.
 */
public class SkuDetails {
    String sku;
    String price;
    String description;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
        description = o.optString("description");
    }

    /** The formatted price with its currency, e.g. "$4.99". */
    public String getPrice() { return price; }
    public String getDescription() { return description; }
}
