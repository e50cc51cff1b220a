// Stand-in for the Google Play billing service (the store behind IInAppBillingService). It answers
// unpaid: it owns no purchases, lists its subscriptions with plain prices and refuses every purchase
// attempt. Only test code may record a paid purchase (recordPurchaseForTest); no main code calls it.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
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
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** At most this many product ids per getSkuDetails call, as on the real store. */
    private static final int MAX_SKUS_PER_QUERY = 20;

    /**
     * List prices (USD) by the billing period named in the product id; family plans cost twice as much.
     * "three_month" and "six_month" come before "month" so they match first.
     */
    private static final String[][] PERIOD_PRICES = {
            {"week", "1.49"}, {"three_month", "13.99"}, {"six_month", "26.99"}, {"month", "4.99"}, {"year", "49.99"}};

    private final List<String[]> purchases = new ArrayList<>(); // {sku, developerPayload, orderId, token, time}
    private KeyPair signingKeys;

    /** Test code only: records that the user has paid for the subscription sku. */
    public synchronized void recordPurchaseForTest(String sku, String developerPayload) {
        int n = purchases.size() + 1;
        purchases.add(new String[]{sku, developerPayload, "GPA.standin-" + n, "standin-token-" + n + "-" + sku,
                String.valueOf(System.currentTimeMillis())});
    }

    /** Test code only: the store's public key (base64 X.509) that verifies the signatures of its purchase data. */
    public synchronized String getPublicKeyForTest() throws Exception {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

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

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        Bundle answer = new Bundle();
        try {
            // Every recorded purchase is a subscription.
            for (String[] p : "subs".equals(type) ? purchases : new ArrayList<String[]>()) {
                JSONObject o = new JSONObject();
                o.put("orderId", p[2]);
                o.put("packageName", packageName);
                o.put("productId", p[0]);
                o.put("purchaseTime", Long.parseLong(p[4]));
                o.put("purchaseState", 0);
                o.put("developerPayload", p[1]);
                o.put("purchaseToken", p[3]);
                o.put("autoRenewing", true);
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keys().getPrivate());
                signer.update(o.toString().getBytes("UTF-8"));
                skus.add(p[0]);
                data.add(o.toString());
                signatures.add(Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            logger.error("getPurchases", e);
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** No purchase goes through here: the answer never holds a buy intent. */
    private synchronized Bundle refusePurchase(String sku) {
        int code = RESULT_ITEM_UNAVAILABLE;
        for (String[] p : purchases) {
            if (p[0].equals(sku))
                code = RESULT_ITEM_ALREADY_OWNED;
        }
        logger.info("purchase of " + sku + " refused with response " + code);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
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

    private KeyPair keys() throws Exception {
        if (signingKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKeys = generator.generateKeyPair();
        }
        return signingKeys;
    }
}
