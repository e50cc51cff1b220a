/*
 * Wraps the Play billing service's binder in a setup-then-operate lifecycle. startSetup binds the
 * service, and its connection callback checks subscription support at API 3, records whether API 5
 * plan changes work and sets setupDone. After that, checkReady gates every operation on setup and
 * on one in-flight flag, which flagStartAsync sets and flagEndAsync clears. queryInventoryAsync
 * makes its binder calls on the caller's thread and posts the result to the main looper.
 * launchPurchaseFlow stores a listener and request code that handleActivityResult later consumes,
 * and each purchase passes verifySignature before it becomes a Purchase.
 */
package com.zalrodor.components.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to the Google Play billing service (in-app billing API v3, v5 for plan changes) through its
 * binder interface. The app sells subscriptions only, so setup needs subscription support and owned
 * items and product details are queried as subscriptions.
 * The licence key given to the constructor is the app's base64 RSA public key. Every purchase the
 * service reports must carry a signature that this key verifies, or it does not count: without a
 * key no purchase verifies.
 */
public class IabHelper {
    private static final Logger logger = LoggerFactory.getLogger(IabHelper.class);

    /**
     * Item type sent with the support checks, owned-item queries and product-details queries;
     * launchPurchaseFlow instead takes the type from its caller.
     */
    private static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Key read by getResponseCode, both from service bundles and from the extras of the purchase
     * result intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** Product ids per getSkuDetails call allowed by the service. */
    private static final int SKU_QUERY_LIMIT = 20;

    // Response codes of the billing service: 0 to 8, see getResponseDesc
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * startSetup reports this code with the same message both when the bind fails and when the
     * connected binder yields no service interface.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Response codes of this helper
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_NOT_SET_UP = -1007;
    private static final int IABHELPER_ASYNC_IN_PROGRESS = -1008;
    /**
     * The helper codes run consecutively down from -1001 to -1009, and getResponseDesc maps them
     * by offset, so a new code must take -1010 and have its text appended to HELPER_RESPONSES.
     */
    private static final int IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -1009;

    /**
     * Indexed directly by the service code, so the order must match codes 0 to 8; for example, 7
     * gives "Item already owned".
     */
    private static final String[] SERVICE_RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};
    /**
     * Indexed by -1001 minus the code; for example, -1003 gives index 2, "Purchase signature
     * verification failed".
     */
    private static final String[] HELPER_RESPONSES = {"Remote exception", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User canceled",
            "Unknown purchase response", "Billing not set up", "Another billing operation in progress",
            "Subscription updates not available"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is null unless result is a success. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        /** inventory is null unless result is a success. */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so queryInventoryAsync's listener runs on the UI thread whatever
     * thread made the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and null again after a disconnect; checkReady treats null
     * as not set up, so operations then fail with -1007 even though setupDone stays true.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set only after the API 3 subscription check passes; nothing in this class sets it back to
     * false.
     */
    private boolean setupDone = false;
    /**
     * Decides whether launchPurchaseFlow may replace old subscriptions; it is false when API 5
     * support was not confirmed.
     */
    private boolean subscriptionUpdateSupported = false;
    /**
     * A one-operation lock; asyncOperation names the holder for the message that checkReady
     * builds.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    // The purchase waiting for its activity result
    private int purchaseRequestCode;
    /**
     * Non-null only while a buy intent has been started and its result not yet taken;
     * handleActivityResult uses it as the in-flight marker.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the helper, which holds the service connection, does
        // not keep the caller's activity.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and checks that it sells subscriptions. The listener hears the
     * outcome on the main thread once the service is connected, or at once when it cannot be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A new connection is made on each call, and it replaces the one in the field.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone is left true; later calls are refused by checkReady because service is
                // null.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    // Subscriptions must be supported at API 3; otherwise the service's own code
                    // reaches the listener and setupDone stays false.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Subscriptions are not available."));
                        return;
                    }
                    // API 5 support is optional: a non-OK answer only turns off replacements. A
                    // RemoteException in either check fails the whole setup.
                    subscriptionUpdateSupported =
                            service.isBillingSupported(5, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener is called, so the listener can start an operation at
                // once.
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires for services
        // on newer Android versions.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // A SecurityException is logged and handled like a refused bind.
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logger.error("Binding the billing service failed", e);
        }
        // In this case the listener runs synchronously on the caller's thread, before startSetup
        // returns.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /** Ends the running operation, so another one may start. */
    public void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Queries the owned subscriptions and, when querySkuDetails is set, the store details of moreSkus.
     * The listener hears the result later on the main thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        IabResult result = checkReady();
        Inventory inventory = null;
        // Remembers whether this call took the lock, so that the posted runnable clears only a
        // lock it owns and a refused call never ends another operation.
        final boolean started = result == null;
        if (started) {
            flagStartAsync("refresh inventory");
            try {
                // The binder calls run synchronously on the calling thread; only the callback is
                // deferred.
                inventory = queryInventory(querySkuDetails, moreSkus);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (IabException e) {
                result = e.getResult();
            }
        }

        final IabResult finalResult = result;
        final Inventory finalInventory = inventory;
        // The lock stays set until this runnable runs, so an operation started in between is
        // refused with -1008.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started)
                    flagEndAsync();
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, null, requestCode, listener, extraData);
    }

    /**
     * Asks the service for the buy intent of sku (replacing the subscriptions oldSkus when given) and
     * starts it. The outcome comes through handleActivityResult, or at once when the service refuses.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // A null or empty oldSkus means a plain purchase.
        boolean replacing = oldSkus != null && !oldSkus.isEmpty();
        IabResult failure = checkReady();
        // Checked only after checkReady passes, so a helper that is not set up reports -1007
        // first.
        if (failure == null && replacing && !subscriptionUpdateSupported)
            failure = new IabResult(IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE, null);
        if (failure != null) {
            listener.onIabPurchaseFinished(failure, null);
            return;
        }

        flagStartAsync("launchPurchaseFlow");
        try {
            String packageName = context.getPackageName();
            // Replacements use API 5 and plain purchases use API 3, which match the levels that
            // startSetup checked.
            Bundle buyBundle = replacing
                    ? service.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku, itemType, extraData)
                    : service.getBuyIntent(3, packageName, sku, itemType, extraData);
            int response = getResponseCode(buyBundle);
            PendingIntent buyIntent = buyBundle.getParcelable("BUY_INTENT");
            // An OK code with no intent is reported as -1002 rather than 0, so the listener never
            // sees success without a purchase.
            if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
                logger.info("Unable to buy item " + sku + ", " + getResponseDesc(response));
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(
                        response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item"), null);
                return;
            }
            // Stored before the intent starts, and the lock stays held until handleActivityResult
            // or the catch below releases it.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // No result will arrive, so the pending listener is dropped; the RemoteException path
            // below needs no such step because the listener is stored only after the service
            // answers.
            purchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the buy intent started by launchPurchaseFlow. Returns false when the result
     * is not for a purchase in flight.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code returns false and leaves the pending purchase in place, so the
        // activity can handle its other results.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The pending listener and the lock are cleared before the listener runs, so the listener
        // may start a new operation.
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // A null intent is checked before the result code, so even a cancel with no data reports
        // -1002 rather than -1005.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result");
        } else if (resultCode == Activity.RESULT_OK) {
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // The service's code is checked before the data, so, for example, code 7 reaches the
            // listener as 7 with a null purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing.");
            } else if (!verifySignature(purchaseData, signature)) {
                // A purchase that fails verification gives -1003 and no Purchase object.
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, null);
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, null);
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, null);
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** "code:description" for a response code of the service (0 to 8) or of this helper (negative). */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < SERVICE_RESPONSES.length)
            return code + ":" + SERVICE_RESPONSES[code];
        // Example: -1008 gives -1001 - (-1008) = 7, which yields "-1008:Another billing operation
        // in progress"; -2000 gives index 999 and "Unknown response".
        int helperIndex = IABHELPER_REMOTE_EXCEPTION - code;
        if (helperIndex >= 0 && helperIndex < HELPER_RESPONSES.length)
            return code + ":" + HELPER_RESPONSES[helperIndex];
        return code + ":Unknown response";
    }

    /** Null when an operation may start, otherwise the reason it may not. */
    private IabResult checkReady() {
        // Setup is checked before the lock, so before setup a call reports -1007 even while an
        // operation runs.
        if (!setupDone || service == null)
            return new IabResult(IABHELPER_NOT_SET_UP, null);
        if (asyncInProgress)
            return new IabResult(IABHELPER_ASYNC_IN_PROGRESS, "Cannot start while " + asyncOperation + " runs.");
        return null;
    }

    private void flagStartAsync(String operation) {
        // No check happens here; callers must have had null from checkReady first.
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            // Owned purchases are always queried; product details are queried only when the flag
            // is set and the list is non-null.
            queryPurchases(inventory);
            if (querySkuDetails && moreSkus != null)
                querySkuDetails(inventory, moreSkus);
        } catch (RemoteException e) {
            // Binder and JSON failures are turned into IabException with this helper's codes, so
            // queryInventoryAsync gets a single failure type.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory) throws RemoteException, JSONException, IabException {
        // A null token asks for the first page.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_SUBS, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are paired by index, so their sizes must match.
            if (purchaseData == null || signatures == null || purchaseData.size() != signatures.size())
                throw new IabException(IABHELPER_BAD_RESPONSE, "Owned items answer is incomplete.");
            for (int i = 0; i < purchaseData.size(); i++) {
                // A purchase that fails verification is skipped rather than failing the query, so
                // the inventory can come back with fewer purchases than the service reported.
                if (verifySignature(purchaseData.get(i), signatures.get(i)))
                    inventory.addPurchase(new Purchase(purchaseData.get(i)));
                else
                    logger.warn("Purchase signature not verified, purchase left out: " + purchaseData.get(i));
            }
            // The loop goes on while the service returns a non-empty token; a null or empty token
            // ends it.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
    }

    private void querySkuDetails(Inventory inventory, List<String> skus)
            throws RemoteException, JSONException, IabException {
        // The SKUs are sent in chunks of 20; for example, 45 SKUs make three calls covering 0 to
        // 19, 20 to 39 and 40 to 44.
        for (int from = 0; from < skus.size(); from += SKU_QUERY_LIMIT) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(from, Math.min(from + SKU_QUERY_LIMIT, skus.size()))));
            Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_SUBS, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error querying product details.");
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            if (detailsList == null)
                throw new IabException(IABHELPER_BAD_RESPONSE, "Product details answer has no details list.");
            // Details are keyed by SKU in Inventory, so a repeated SKU overwrites the earlier
            // entry.
            for (String json : detailsList)
                inventory.addSkuDetails(new SkuDetails(json));
        }
    }

    /** A missing code means OK, as the service leaves it out on success. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is read as one with no code.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null)
            return BILLING_RESPONSE_RESULT_OK;
        // Any numeric type is accepted; a value of another type gives -1002.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** True only when the licence key verifies the SHA1withRSA signature of the purchase data. */
    private boolean verifySignature(String signedData, String signature) {
        // An empty key, empty data or an empty signature returns false before any crypto runs.
        if (TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The UTF-8 bytes must match the exact string the service signed.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logger.error("Purchase signature could not be checked", e);
            return false;
        }
    }
}
