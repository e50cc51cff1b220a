/*
 * Sends purchase-related HTTP calls to the backend's v3 API through a shared Volley queue and
 * turns each reply into callbacks on a listener the caller supplies. Each request method builds a
 * StringRequest whose getHeaders adds a Bearer token from the authentication manager, and whose
 * error handler maps HTTP status codes to messages. On a 401 without the sneak-peek-expired text,
 * the handler exchanges the current Facebook token for a new backend token and calls the same
 * method again with attempt plus one, until attempt reaches 2. Callers start with attempt 0.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.PurchaseVerificationModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton whose request methods are synchronized on the instance; the lock covers only building
 * and queuing a request, not the callbacks that run later.
 */
public class PurchasesManager {
    private static final Logger logger = LoggerFactory.getLogger(PurchasesManager.class);

    /**
     * Returns the object created in the field initializer below; _pm is assigned nowhere else in
     * this class, so every call gets the same instance.
     */
    public static PurchasesManager getInstance() {
        synchronized (_pm) {
            return _pm;
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance never sees it unset.
     */
    private static volatile PurchasesManager _pm = new PurchasesManager();
    private Map<String, PurchaseVerificationModel> skuStates;

    /**
     * Outcome of getPremiumPurchaseStatus: success only when the server status contains "Active";
     * failure for any other status, a parse error or an HTTP error; networkUnavailable when Volley
     * reports NoConnectionError.
     */
    public interface PremiumPurchaseStateResponseListener {
        void onPremiumPurchaseStateResponseListenerSuccess(PurchaseVerificationModel status);
        void onPremiumPurchaseStateResponseListenerFailure(PurchaseVerificationModel status);
        void networkUnavailable();
    }

    /**
     * Outcome of registerPurchase: success receives "ok", failure receives "error", a fixed parse
     * message or a message derived from the HTTP status.
     */
    public interface RegisterPurchaseResponseListener {
        void onRegisterPurchaseResponseListenerSuccess(String status);
        void onRegisterPurchaseResponseListenerrFailure(String status);
        void networkUnavailable();
    }

    /**
     * Outcome of upgradeDowngradePurchase, with the same success and failure strings as
     * RegisterPurchaseResponseListener.
     */
    public interface UpgradeDowngradePurchaseResponseListener {
        void onUpgradeDowngradePurchaseResponseListenerSuccess(String status);
        void onUpgradeDowngradePurchaseResponseListenerFailure(String status);
        void networkUnavailable();
    }

    /**
     * Outcome of updatePurchase; networkUnavailable may fire repeatedly, because that method
     * re-sends its request after each connection error.
     */
    public interface UpdatePurchaseResponseListener{
        void onUpdatePurchaseResponseListenerSuccess(String status);
        void onUpdatePurchaseResponseListenerFailure(String status);
        void networkUnavailable();
    }

    /**
     * Fetches the premium state of the account behind the current bearer token with a GET and
     * reports it as a PurchaseVerificationModel. attempt counts the token refreshes already made
     * for this lookup.
     */
    public synchronized void getPremiumPurchaseStatus(final PremiumPurchaseStateResponseListener listener, final int attempt) {

        logger.trace("getPremiumPurchaseStatus");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // The base URL comes from PartnerConfig; the endpoint path, with its trailing slash, is
        // appended to it here.
        String url = PartnerConfig.getInstance().getBaseURLv3();
        url += "/purchases/get_premium_status/";

        // StringRequest hands the raw body to onResponse, so the JSON is parsed by hand below.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A missing key or a wrong type in any of the three reads throws
                            // JSONException and lands in the catch below, so a reply without
                            // family_head counts as a failure even when its status is Active.
                            JSONObject jsonObject = new JSONObject(response);
                            String skuString = jsonObject.getString("sku");
                            String statusString = jsonObject.getString("status");
                            Boolean isFamilyHead = jsonObject.getBoolean("family_head");
                            Boolean status = false;

                            // Case-sensitive substring test: "Active" sets status true, while
                            // "Inactive" does not, because its a is lowercase; any other value
                            // containing "Active" also counts as active.
                            if (statusString.contains("Active"))
                                status = true;

                            // Both callbacks get the parsed flags and sku, so a listener can still
                            // read sku and family_head when the subscription is not active.
                            PurchaseVerificationModel model = new PurchaseVerificationModel(status, isFamilyHead, skuString);

                            // With a null listener the parsed result is dropped and the request is
                            // still made.
                            if (listener != null) {
                                if (status)
                                    listener.onPremiumPurchaseStateResponseListenerSuccess(model);
                                else
                                    listener.onPremiumPurchaseStateResponseListenerFailure(model);
                            }

                        } catch (JSONException jsonException) {
                            // Parse errors go to analytics and the log with the raw body, then
                            // reach the listener as a failure with an all-false model and a null
                            // sku.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response);

                            if (listener != null)
                                listener.onPremiumPurchaseStateResponseListenerFailure(new PurchaseVerificationModel(false, false, null));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError ends handling here: the listener hears
                        // networkUnavailable and gets no failure callback.
                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }
                        String errorMessage = null;
                        // networkResponse is null when no HTTP reply arrived, for example on a
                        // timeout; then none of the status logic runs and the failure callback at
                        // the end fires.
                        NetworkResponse networkResponse = error.networkResponse;
                        errorMessage = error.toString();
                        if (networkResponse != null) {
                            // 404 and 400 go straight to the failure callback, 401 goes to the
                            // token refresh, and any other code only rebuilds errorMessage, which
                            // this method does not pass to the listener.
                            if (networkResponse.statusCode != 404 && networkResponse.statusCode != 400) {
                                if (networkResponse.statusCode == 401) {
                                    String dataResponse = new String(networkResponse.data);
                                    // When the body holds the sneak-peek-expired text the handler
                                    // logs and returns, so there is no retry and no listener
                                    // callback.
                                    if (dataResponse.contains("Your sneak peek period has expired.")) {
                                        logger.error("sneak peek expired");
                                        return;
                                    }
                                    // Limits refreshes: a call with 0 that keeps getting 401
                                    // refreshes and retries as 1, then as 2, and the third 401
                                    // falls through to the failure callback, so at most three
                                    // requests go out.
                                    if (attempt < 2) {
                                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                        // Only a non-empty Facebook token can be exchanged;
                                        // without one the handler logs and falls through to the
                                        // failure callback.
                                        if (accessToken != null && !accessToken.getToken().isEmpty()) {
                                            // Refresh the access token and retry the request
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                @Override
                                                public void OnAuthenticationFailure(String failureMessage) {
                                                    // A failed exchange is only logged, and the listener
                                                    // gets no callback for this request.
                                                    logger.error("refreshToken: failed to refresh - " + failureMessage);
                                                }

                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel response) {
                                                    // The retry is a new request whose getHeaders reads
                                                    // the token again, so whatever token the
                                                    // authentication manager holds after the exchange is
                                                    // the one that is sent.
                                                    getPremiumPurchaseStatus(listener, attempt + 1);
                                                }
                                            });
                                            // Returning keeps the failure callback from firing
                                            // while the refresh is in flight; the result comes
                                            // from the retried call instead.
                                            return;
                                        } else {
                                            logger.error("refreshToken: Access token is empty");
                                        }
                                    }
                                } else {
                                    errorMessage = networkResponse.statusCode + ":" + new String(networkResponse.data);
                                }
                            }
                        }
                        // Every path that gets here reports the same all-false model with a null
                        // sku, whatever the status code was.
                        if (listener != null)
                            listener.onPremiumPurchaseStateResponseListenerFailure(new PurchaseVerificationModel(false, false, null));
                    }
                })
        {
            // Volley asks for the headers when it sends the request, so the Authorization value
            // reflects the token at send time, not when the method was called.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // The retry policy comes from RequestManager, so Volley's own timeout retries are separate
        // from the attempt counter used for 401 handling.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // add returns at once; the listeners run later, when Volley delivers the result, after
        // this method has released its lock.
        queue.add(request);
    }

    /**
     * Registers a Google Play purchase with the backend by POSTing its product id and purchase
     * token as form fields. attempt follows the same 401 refresh rule as getPremiumPurchaseStatus,
     * starting at 0.
     */
    public synchronized void registerPurchase(final String productId, final String purchaseToken, final RegisterPurchaseResponseListener listener, final int attempt) {

        logger.trace("verifyPurchase");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3();
        url += "/purchases/google";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("message");

                            if (listener != null) {
                                // Exact match ignoring case: "success" or "SUCCESS" passes, but
                                // "success: stored" fails and the listener gets "error".
                                if (result.equalsIgnoreCase("success"))
                                    listener.onRegisterPurchaseResponseListenerSuccess("ok");
                                else
                                    listener.onRegisterPurchaseResponseListenerrFailure("error");
                            }

                        } catch (JSONException jsonException) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response);

                            // The listener gets the fixed text shown here, not the parse
                            // exception's message.
                            if (listener != null)
                                listener.onRegisterPurchaseResponseListenerrFailure("Can't get version");

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A connection error reaches the listener only as networkUnavailable; no
                        // failure callback follows.
                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }
                        String errorMessage = null;
                        NetworkResponse networkResponse = error.networkResponse;
                        // Starts as Volley's error description; the branches below replace it
                        // whenever an HTTP reply exists, except for a 401 that falls through.
                        errorMessage = error.toString();

                        // Known codes become short messages: 404 "Can't find product", 400
                        // "Missing data", 406 "Unacceptable purchase token"; any other code except
                        // 401 becomes code and body, so a 500 with body "oops" gives "500:oops".
                        if (networkResponse != null) {
                            if (networkResponse.statusCode == 404)
                                errorMessage = "Can't find product";
                            else if (networkResponse.statusCode == 400)
                                errorMessage = "Missing data";
                            else if (networkResponse.statusCode == 406)
                                errorMessage = "Unacceptable purchase token";
                            else if (networkResponse.statusCode == 401) {
                                String dataResponse = new String(networkResponse.data);
                                // An expired sneak peek is only logged; the method returns without
                                // a retry or any listener callback.
                                if (dataResponse.contains("Your sneak peek period has expired.")) {
                                    logger.error("sneak peek expired");
                                    return;
                                }
                                // Attempts 0 and 1 may refresh and retry; at attempt 2 a 401 falls
                                // through to the failure callback with Volley's error description.
                                if (attempt < 2) {
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    if (accessToken != null && !accessToken.getToken().isEmpty()) {
                                        // Refresh the access token and retry the request
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String failureMessage) {
                                                logger.error("refreshToken: failed to refresh - " + failureMessage);
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel response) {
                                                // Passes the same product id and token again, so the
                                                // retried request carries an identical body with a
                                                // fresh header.
                                                registerPurchase(productId, purchaseToken, listener, attempt + 1);
                                            }
                                        });
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            } else {
                                errorMessage = networkResponse.statusCode + ":" + new String(networkResponse.data);
                            }

                            // Runs for every HTTP error that reaches this point, including a 401
                            // that could not refresh, and logs the body beside the product id.
                            logger.error(new String(networkResponse.data) + "Product ID :" + productId);
                        }

                        // errorMessage is a mapped message, "code:body", or Volley's error
                        // description when no HTTP reply arrived.
                        if (listener != null)
                            listener.onRegisterPurchaseResponseListenerrFailure(errorMessage);
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            // Volley form-encodes these pairs into the POST body; the keys here are camelCase,
            // while update_purchase uses snake_case keys.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("productId", productId);
                params.put("purchaseToken", purchaseToken);
                return params;
            }

        };

        // Uses the shared retry policy, like the other requests.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Sends product id, order id and payload to the update_purchase endpoint. Unlike the other
     * methods, a connection error here both notifies the listener and sends the same request
     * again.
     */
    public synchronized void updatePurchase(final String productId, final String orderId, final String payload, final UpdatePurchaseResponseListener listener, final int attempt){

        logger.trace("updatePurchase");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3();
        url += "/purchases/google/update_purchase/";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("message");

                            if (listener != null) {
                                // Looser than registerPurchase: the lowercased message only has to
                                // contain "success", so "Purchase updated successfully" passes.
                                if (result.toLowerCase().contains("success"))
                                    listener.onUpdatePurchaseResponseListenerSuccess("ok");
                                else
                                    listener.onUpdatePurchaseResponseListenerFailure("error");
                            }

                        } catch (JSONException jsonException) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response);

                            // The listener gets this fixed text, not the exception's message.
                            if (listener != null)
                                listener.onUpdatePurchaseResponseListenerFailure("Can't update purchase");

                        }
                    }
                },

              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // After networkUnavailable the request is queued again at once with attempt
                    // unchanged, so each further connection error repeats both the notification
                    // and the re-send; only the 401 path increases attempt.
                    if (error instanceof NoConnectionError) {
                        listener.networkUnavailable();
                        updatePurchase(productId, orderId, payload, listener, attempt);
                        return;
                    }
                    String errorMessage = null;
                    NetworkResponse networkResponse = error.networkResponse;
                    // Starts as the raw response body when an HTTP reply exists, or as Volley's
                    // error description otherwise; a 401 that falls through keeps the body as its
                    // message.
                    errorMessage = networkResponse != null ? new String(networkResponse.data) : error.toString();

                    if (networkResponse != null) {
                        // Same mapping as registerPurchase: 404, 400 and 406 get short messages,
                        // 401 tries a refresh, and other codes become "code:body".
                        if (networkResponse.statusCode == 404)
                            errorMessage = "Can't find product";
                        else if (networkResponse.statusCode == 400)
                            errorMessage = "Missing data";
                        else if (networkResponse.statusCode == 406)
                            errorMessage = "Unacceptable purchase token";
                        else if (networkResponse.statusCode == 401) {
                            String dataResponse = new String(networkResponse.data);
                            if (dataResponse.contains("Your sneak peek period has expired.")) {
                                logger.error("sneak peek expired");
                                return;
                            }
                            // The same limit of two refreshes applies; the connection-error
                            // re-send above does not count toward it.
                            if (attempt < 2) {
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                if (accessToken != null && !accessToken.getToken().isEmpty()) {
                                    // Refresh the access token and retry the request
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String failureMessage) {
                                            logger.error("refreshToken: failed to refresh - " + failureMessage);
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel response) {
                                            // The retry passes all three form values again,
                                            // together with the increased attempt.
                                            updatePurchase(productId, orderId, payload, listener, attempt + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        } else {
                            errorMessage = networkResponse.statusCode + ":" + new String(networkResponse.data);
                        }

                        // Logs the server body with the product id before the failure callback.
                        logger.error(new String(networkResponse.data) + "Product ID :" + productId);
                    }

                    if (listener != null)
                        listener.onUpdatePurchaseResponseListenerFailure(errorMessage);
                }
            })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            // Keys are snake_case and sent exactly as written; Volley encodes them into the POST
            // body.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", productId);
                params.put("order_id", orderId);
                params.put("payload", payload);
                return params;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Tells the backend that the subscription under purchaseToken moves from oldProductId to
     * newProductId; the reply and error handling match registerPurchase.
     */
    public synchronized void upgradeDowngradePurchase(final String newProductId, final String oldProductId, final String purchaseToken, final UpgradeDowngradePurchaseResponseListener listener, final int attempt) {

        logger.trace("verifyPurchase");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3();
        url += "/purchases/google_upgrade";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("message");

                            if (listener != null) {
                                // Same exact, case-insensitive "success" check as
                                // registerPurchase.
                                if (result.equalsIgnoreCase("success"))
                                    listener.onUpgradeDowngradePurchaseResponseListenerSuccess("ok");
                                else
                                    listener.onUpgradeDowngradePurchaseResponseListenerFailure("error");
                            }

                        } catch (JSONException jsonException) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response);

                            // Parse failures reach the listener with the fixed text shown.
                            if (listener != null)
                                listener.onUpgradeDowngradePurchaseResponseListenerFailure("Can't get version");

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }
                        String errorMessage = null;
                        NetworkResponse networkResponse = error.networkResponse;
                        errorMessage = error.toString();

                        if (networkResponse != null) {
                            // Status mapping matches registerPurchase, so listeners of both get
                            // the same messages for 404, 400 and 406.
                            if (networkResponse.statusCode == 404)
                                errorMessage = "Can't find product";
                            else if (networkResponse.statusCode == 400)
                                errorMessage = "Missing data";
                            else if (networkResponse.statusCode == 406)
                                errorMessage = "Unacceptable purchase token";
                            else if (networkResponse.statusCode == 401) {
                                String dataResponse = new String(networkResponse.data);
                                if (dataResponse.contains("Your sneak peek period has expired.")) {
                                    logger.error("sneak peek expired");
                                    return;
                                }
                                // A 401 refreshes at most twice; the third 401 falls through with
                                // Volley's error description.
                                if (attempt < 2) {
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    if (accessToken != null && !accessToken.getToken().isEmpty()) {
                                        // Refresh the access token and retry the request
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String failureMessage) {
                                                logger.error("refreshToken: failed to refresh - " + failureMessage);
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel response) {
                                                // The retry keeps both product ids and the token
                                                // unchanged, so only the Authorization header
                                                // differs.
                                                upgradeDowngradePurchase(newProductId, oldProductId, purchaseToken, listener, attempt + 1);
                                            }
                                        });
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            } else {
                                errorMessage = networkResponse.statusCode + ":" + new String(networkResponse.data);
                            }

                            // Logs both product ids so an upgrade can be told apart from a
                            // downgrade in the log.
                            logger.error(new String(networkResponse.data) + "Old Product ID :" + oldProductId + " New Product ID :" + newProductId);
                        }

                        if (listener != null)
                            listener.onUpgradeDowngradePurchaseResponseListenerFailure(errorMessage);
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            // Both ids and the token go as form fields; old_productId and new_productId are sent
            // with exactly this spelling.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("old_productId", oldProductId);
                params.put("new_productId", newProductId);
                params.put("purchaseToken", purchaseToken);
                return params;
            }

        };

        // The shared retry policy is set before queuing, as in the other methods.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }
}
