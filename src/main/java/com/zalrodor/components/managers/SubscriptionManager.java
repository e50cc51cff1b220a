/*
 * Wraps an in-app billing helper for subscription SKUs. initSubscription must run first and
 * succeed, because every other billing call reports "In-app Billing not initialized" while the
 * static helper is null. populateSKUs builds the list of current and retired SKUs that the
 * inventory queries use. Results are cached in three instance maps keyed by SKU, holding ownership
 * state, price text and SKU details. Purchases and upgrades carry a payload derived from the SKU
 * and the stored Facebook user id, which checkSubscriptionState recomputes to tell a matching
 * purchase from one made under another payload.
 */
package com.zalrodor.components.managers;

import android.app.Activity;

import com.zalrodor.components.inappbilling.IabHelper;
import com.zalrodor.components.inappbilling.IabResult;
import com.zalrodor.components.inappbilling.Inventory;
import com.zalrodor.components.inappbilling.Purchase;
import com.zalrodor.components.inappbilling.SkuDetails;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionManager {
    /**
     * Subscription type codes; none of them is read inside this class.
     */
    public static final int SUBSCRIPTION_TYPE_NOT_SUBSCRIBED = -1;
    public static final int SUBSCRIPTION_TYPE_FREE = 1;
    public static final int SUBSCRIPTION_TYPE_PREMIUM = 2;
    public static final int SUBSCRIPTION_TYPE_SNEAK_PEEK = 3;
    public static final int SUBSCRIPTION_TYPE_PREMIUM_FAMILY_MEMBER = 4;

    /**
     * Current SKUs come with one individual and one family variant per period, and populateSKUs
     * always includes all ten.
     */
    public static final String ITEM_SUBSCRIPTION_PREMIUM_ONE_MONTH_SKU = "com.zalrodor.individual_one_month5";
    public static final String ITEM_SUBSCRIPTION_PREMIUM_ONE_MONTH_FAMILY_SKU = "com.zalrodor.family_one_month5";

    public static final String ITEM_SUBSCRIPTION_PREMIUM_THREE_MONTHS_SKU = "com.zalrodor.individual_three_month";
    public static final String ITEM_SUBSCRIPTION_PREMIUM_THREE_MONTHS_FAMILY_SKU = "com.zalrodor.family_three_month";

    public static final String ITEM_SUBSCRIPTION_PREMIUM_SIX_MONTHS_SKU = "com.zalrodor.individual_six_month3";
    public static final String ITEM_SUBSCRIPTION_PREMIUM_SIX_MONTHS_FAMILY_SKU = "com.zalrodor.family_six_month3";

    public static final String ITEM_SUBSCRIPTION_PREMIUM_ONE_YEAR_SKU = "com.zalrodor.individual_one_year5";
    public static final String ITEM_SUBSCRIPTION_PREMIUM_ONE_YEAR_FAMILY_SKU = "com.zalrodor.family_one_year5";

    public static final String ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_SKU = "com.zalrodor.individual_one_week5";
    public static final String ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_FAMILY_SKU = "com.zalrodor.family_one_week5";

    /**
     * Retired SKUs are queried only when populateSKUs(true) is requested, so purchases of them
     * still show up in state checks and SKU details.
     */
    public static final String[] ITEM_SUBSCRIPTION_PREMIUM_OLD_SKUS_INDIVIDUAL = {
            "com.zalrodor.individual_one_month2",
            "com.zalrodor.individual_six_month",
            "com.zalrodor.individual_yearly2",
            "com.zalrodor.individual_one_month3",
            "com.zalrodor.individual_yearly3",
            "com.zalrodor.individual_one_month4",
            "com.zalrodor.individual_one_year4",
            "com.zalrodor.individual_one_week4"
    };

    public static final String[] ITEM_SUBSCRIPTION_PREMIUM_OLD_SKUS_FAMILY = {
            "com.zalrodor.family_one_month",
            "com.zalrodor.family_six_month",
            "com.zalrodor.family_yearly",
            "com.zalrodor.family_monthly3",
            "com.zalrodor.family_yearly3",
            "com.zalrodor.family_one_month4",
            "com.zalrodor.family_one_week4",
            "com.zalrodor.family_one_year4"
    };

    private static final Logger logger = LoggerFactory
            .getLogger(SubscriptionManager.class);
    /**
     * Eager singleton from the static block, so getInstance never returns null.
     */
    private static volatile SubscriptionManager _ssm;
    /**
     * The helper is static and shared by every caller. Each initSubscription replaces it, and it
     * is set to null when setup fails.
     */
    private static IabHelper mHelper;

    /**
     * Uses the codes listed in checkSubscriptionState. The purchase flows also set 1 for a bought
     * SKU and 0 for the SKU replaced in an upgrade, and getSkuStates returns this live map.
     */
    Map<String, Integer> skuStates = new HashMap<>();
    /**
     * Holds price text, filled only for SKUs that had a purchase object in a state check.
     */
    Map<String, String> skuPrices = new HashMap<>();
    /**
     * Filled by getSKUDetails; entries from earlier calls stay in the map and are overwritten per
     * SKU.
     */
    Map<String, SkuDetails> skuDetails = new HashMap<>();

    /**
     * The payload is the decimal String.hashCode of "sku,userId", so the same SKU and user id
     * always give the same value and verifyPayload can recompute it. If the stored user id
     * changes, the same purchase no longer matches.
     */
    private String createPayload(String sku) {
        String textToHash = sku + ","
                + Managers.getPreferencesManager().getFacebookUserId();
        int hashCode = textToHash.hashCode();

        return String.valueOf(hashCode);
    }

    static {
        _ssm = new SubscriptionManager();
    }

    public static SubscriptionManager getInstance() {
        synchronized (_ssm) {
            return _ssm;
        }
    }


    /**
     * With includeOldSkus true, the list holds 26 SKUs: the 10 current ones, then 8 retired
     * individual, then 8 retired family. With false, it holds only the 10 current ones.
     */
    public ArrayList<String> populateSKUs(boolean includeOldSkus) {
        ArrayList<String> skus = new ArrayList<>();

        skus.add(ITEM_SUBSCRIPTION_PREMIUM_ONE_MONTH_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_THREE_MONTHS_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_SIX_MONTHS_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_ONE_YEAR_SKU);

        skus.add(ITEM_SUBSCRIPTION_PREMIUM_ONE_MONTH_FAMILY_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_THREE_MONTHS_FAMILY_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_SIX_MONTHS_FAMILY_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_ONE_YEAR_FAMILY_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_FAMILY_SKU);
        skus.add(ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_SKU);

        if (includeOldSkus) {
            skus.addAll(Arrays.asList(ITEM_SUBSCRIPTION_PREMIUM_OLD_SKUS_INDIVIDUAL));
            skus.addAll(Arrays.asList(ITEM_SUBSCRIPTION_PREMIUM_OLD_SKUS_FAMILY));
        }

        return skus;
    }

    /**
     * True only for the two current weekly SKUs and two retired weekly SKUs; every other SKU,
     * retired ones included, gives false. A null sku throws.
     */
    public boolean isWeeklySubscription(String sku) {
        return (sku.equals("com.zalrodor.family_one_week4") ||
                sku.equals("com.zalrodor.individual_one_week4") ||
                sku.equals(ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_SKU) ||
                sku.equals(ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_FAMILY_SKU));
    }

    /**
     * True for any retired family SKU or any of the five current family SKUs. Individual SKUs give
     * false.
     */
    public boolean isFamilyPlan(String sku) {
        boolean isFamilyPlan = false;

        for (String fp : ITEM_SUBSCRIPTION_PREMIUM_OLD_SKUS_FAMILY) {
            if (sku.equals(fp))
                isFamilyPlan = true;
        }

        if (sku.equals(ITEM_SUBSCRIPTION_PREMIUM_ONE_MONTH_FAMILY_SKU) ||
                sku.equals(ITEM_SUBSCRIPTION_PREMIUM_THREE_MONTHS_FAMILY_SKU) ||
                sku.equals(ITEM_SUBSCRIPTION_PREMIUM_SIX_MONTHS_FAMILY_SKU) ||
                sku.equals(ITEM_SUBSCRIPTION_PREMIUM_ONE_WEEK_FAMILY_SKU) ||
                sku.equals(ITEM_SUBSCRIPTION_PREMIUM_ONE_YEAR_FAMILY_SKU))
            return true;

        return isFamilyPlan;
    }


    public interface SubscriptionInitListener {
        void OnSuccess(String result);

        void OnFailure(String errorMessage);
    }

    /**
     * Each call builds a new helper from the license key and starts its setup. The listener hears
     * once when setup ends, and after a failure the helper is dropped, so later calls fail at
     * once.
     */
    public void initSubscription(Activity activity, final SubscriptionInitListener listener) {
        String key = PartnerConfig.getIabLicenseKey();
        mHelper = new IabHelper(activity, key);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    logger.info("In-app Billing setup failed: " + result);
                    listener.OnFailure(result.toString());
                    mHelper = null;
                } else {
                    logger.info("In-app Billing is set up OK");
                    listener.OnSuccess(result.toString());
                }
            }
        });
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    public interface SubscriptionPurchaseListener {
        void OnSuccess(Purchase purchase);

        void OnFailure(String errorMessage);
    }

    public interface SubscriptionSKUDetailsListener {
        void OnSuccess(Map<String, SkuDetails> skuList);

        void OnFailure(String errorMessage);
    }


    public Map<String, Integer> getSkuStates() {
        return skuStates;
    }

    /**
     * Fails at once if setup never succeeded. On success the SKU is marked 1 in skuStates before
     * OnSuccess runs. If the returned purchase is for a different SKU, no callback is made.
     */
    public void purchaseSubscription(final Activity activity, final String sku, final SubscriptionPurchaseListener listener) {
        if (mHelper == null) {
            logger.info("In-app Billing not initialized");
            listener.OnFailure("In-app Billing not initialized");
            return;
        }

        mHelper.flagEndAsync();

        mHelper.launchSubscriptionPurchaseFlow(activity, sku, 1001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    listener.OnFailure(result.getMessage());
                    return;
                }

                logger.info("Item purchased : " + purchase.getSku());

                if (purchase.getSku().equals(sku)) {
                    skuStates.put(sku, 1);
                    synchronized (mHelper) {
                        listener.OnSuccess(purchase);
                    }
                }
            }
        }, createPayload(sku));
    }

    /**
     * Replaces oldSKU with newSKU as a "subs" purchase, passing the old SKU in a one-element list.
     * On success newSKU becomes 1 and oldSKU 0 in skuStates.
     */
    public void upgradeDowngradeSubscription(final Activity activity,
                                             final String oldSKU,
                                             final String newSKU,
                                             final SubscriptionPurchaseListener listener) {
        if (mHelper == null) {
            logger.info("In-app Billing not initialized");
            listener.OnFailure("In-app Billing not initialized");
            return;
        }

        ArrayList<String> oldSkus = new ArrayList<String>();
        oldSkus.add(oldSKU);

        // Uses the same request code as purchaseSubscription. The payload is built from the new
        // SKU, so a later verifyPayload matches it under newSKU.
        mHelper.launchPurchaseFlow(activity, newSKU, "subs", oldSkus, 1001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    listener.OnFailure(result.getMessage());
                    return;
                }

                logger.info("Item purchased : " + purchase.getSku());

                if (purchase.getSku().equals(newSKU)) {
                    skuStates.put(newSKU, 1);
                    skuStates.put(oldSKU, 0);

                    if (listener != null) {
                        listener.OnSuccess(purchase);
                    }
                }
            }
        }, createPayload(newSKU));
    }

    /**
     * Queries all 26 SKUs. It fails at once when the helper is missing, not set up, or busy with
     * another async call, and in the last two cases it passes a generic localized error text.
     */
    public void getSKUDetails(final SubscriptionSKUDetailsListener listener) {
        final ArrayList<String> skus = populateSKUs(true);

        if (mHelper == null) {
            logger.info("In-app Billing not initialized");
            listener.OnFailure("In-app Billing not initialized");
            return;
        }

        // Called before the busy check below, so isAsyncInProgress reflects the helper state after
        // this call.
        mHelper.flagEndAsync();

        if (!mHelper.isSetupDone() || mHelper.isAsyncInProgress()) {
            listener.OnFailure(PartnerApplication.getContext().getString(R.string.an_unknown_error_has_occurred));
            return;
        }

        mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isSuccess()) {
                    for (String sku : skus) {
                        SkuDetails skuDetail = inventory.getSkuDetails(sku);

                        // Every queried SKU gets an entry set to whatever the inventory returns
                        // for it, and the whole shared map is passed to the listener.
                        skuDetails.put(sku, skuDetail);
                    }

                    listener.OnSuccess(skuDetails);
                } else {
                    listener.OnFailure(result.getMessage());
                }
            }
        });
    }

    public interface SubscriptionQueryInventoryListener {
        void OnSuccess(Purchase purchase);

        void OnFailure(String errorMessage);
    }

    public interface SubscriptionStateListener {
        void OnSuccess(Map<String, Integer> states, Map<String, String> prices);

        void OnFailure(String errorMessage);
    }

    /**
     * Recomputes the payload from the purchase's SKU and the currently stored user id and compares
     * the two; a null payload throws.
     */
    boolean verifyPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        String sku = purchase.getSku();

        return payload.equals(createPayload(sku));
    }

    /**
     * True only after a successful setup, since a failed setup sets the helper back to null.
     */
    public boolean isSubscriptionIntialized() {
        return (mHelper != null);
    }

    /**
     * Needs a set-up, idle helper. It then queries all 26 SKUs, fills skuStates and skuPrices, and
     * hands both shared maps to the listener. For example, a SKU in purchase state 0 whose payload
     * matches gives 1, and the same purchase after the stored user id changes gives 2.
     */
    public synchronized void checkSubscriptionState(final SubscriptionStateListener listener) {
        if (mHelper == null) {
            logger.info("In-app Billing not initialized");
            listener.OnFailure("In-app Billing not initialized");
            return;
        }

        final ArrayList<String> skus = populateSKUs(true);

        if (!mHelper.isSetupDone() || mHelper.isAsyncInProgress()) {
            listener.OnFailure(PartnerApplication.getContext().getString(R.string.an_unknown_error_has_occurred));
            return;
        }

        mHelper.queryInventoryAsync(true,
                skus,
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            for (String sku : skus) {
                                Purchase purchase = inventory.getPurchase(sku);

                                // 1: own purchase, 2: purchase under another payload, 0: not purchased
                                if (purchase != null && purchase.getPurchaseState() == 0) {
                                    if (verifyPayload(purchase)) {
                                        skuStates.put(sku, 1);
                                    } else
                                        skuStates.put(sku, 2);
                                } else {
                                    skuStates.put(sku, 0);
                                }

                                // A price is looked up only when a purchase object exists,
                                // whatever its state. Unowned SKUs keep any price left from an
                                // earlier check.
                                if (purchase != null) {
                                    SkuDetails skuDetail = inventory.getSkuDetails(sku);
                                    String price = skuDetail.getPrice();
                                    skuPrices.put(sku, price);
                                }
                            }

                            listener.OnSuccess(skuStates, skuPrices);
                        } else {
                            listener.OnFailure(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Queries only the given SKU, and OnSuccess needs a purchase in state 0. A successful query
     * without such a purchase calls OnFailure with the query's own result message, while a failed
     * query gives the fixed text.
     */
    public void getPurchaseDetails(final String sku, final SubscriptionQueryInventoryListener listener) {
        if (mHelper == null) {
            logger.info("In-app Billing not initialized");
            listener.OnFailure("In-app Billing not initialized");
            return;
        }

        final ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);

        if (!mHelper.isSetupDone() || mHelper.isAsyncInProgress()) {
            listener.OnFailure(PartnerApplication.getContext().getString(R.string.an_unknown_error_has_occurred));
            return;
        }

        mHelper.queryInventoryAsync(true,
                skus,
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            Purchase purchase = inventory.getPurchase(sku);

                            if (purchase != null && purchase.getPurchaseState() == 0) {
                                listener.OnSuccess(purchase);
                            } else {
                                listener.OnFailure(result.getMessage());
                            }
                        } else {
                            listener.OnFailure("Can't get purchase details");
                        }

                    }
                });
    }

}
