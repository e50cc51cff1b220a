// Stand-in for the Google Play billing service (the store behind IInAppBillingService). It answers
// unpaid: it owns no purchases, lists its subscriptions with plain prices and refuses every purchase
// attempt.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final Logger logger = LoggerFactory.getLogger(BillingServiceStandIn.class);

    // Billing response codes of the v3 API
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    /** At most this many product ids per getSkuDetails call, as on the real store. */
    private static final int MAX_SKUS_PER_QUERY = 20;

    /**
     * List prices (USD) by the billing period named in the product id; family plans cost twice as much.
     * "three_month" and "six_month" come before "month" so they match first.
     */
    private static final String[][] PERIOD_PRICES = {
            {"week", "1.49"}, {"three_month", "13.99"}, {"six_month", "26.99"}, {"month", "4.99"}, {"year", "49.99"}};

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean knownType = "subs".equals(type) || "inapp".equals(type);
        return apiVersion >= 3 && apiVersion <= 5 && knownType ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.size() > MAX_SKUS_PER_QUERY) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String price = priceOf(sku);
            if (price == null)
                continue; // not sold here: left out, like an unknown product id
            try {
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", type);
                o.put("price", "$" + price);
                o.put("price_amount_micros", Math.round(Double.parseDouble(price) * 1000000));
                o.put("price_currency_code", "USD");
                o.put("title", sku);
                o.put("description", (sku.contains("family") ? "Family plan" : "Individual plan") + ", " + price + " USD");
                details.add(o.toString());
            } catch (Exception e) {
                logger.error("getSkuDetails", e);
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return refusePurchase(sku);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku,
                                            String type, String developerPayload) {
        return refusePurchase(sku);
    }

    /** The store owns no purchase of this user. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    /** No purchase goes through here: the answer never holds a buy intent. */
    private Bundle refusePurchase(String sku) {
        logger.info("purchase of " + sku + " refused");
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    private static String priceOf(String sku) {
        String id = sku.toLowerCase(Locale.US);
        for (String[] periodPrice : PERIOD_PRICES) {
            if (id.contains(periodPrice[0])) {
                double price = Double.parseDouble(periodPrice[1]) * (id.contains("family") ? 2 : 1);
                return String.format(Locale.US, "%.2f", price);
            }
        }
        return null;
    }
}
