/*
 * Holds a fixed catalogue of passport models grouped by region, fetches from the server which
 * partner ids are ready, and maps those ids back onto the catalogue. getReadyPartners sends an
 * authenticated GET, writes each returned partner's premium flag into every matching model, and
 * hands the id list to a ReadyPartnerResponseListener. A caller can then pass those ids to
 * initReadyPassports, which collects matching models into the list that getReadyPassportModels
 * returns. On a 401 the request may exchange the current Facebook SDK token for a new access token
 * and call itself again with a higher retry count. One eagerly created shared instance holds both
 * lists, and models are changed in place, so every holder of a returned list sees premium updates.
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
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportManager {

    private static final String KEY_ID = "id";
    private static final String KEY_IS_PREMIUM = "is_premium";
    private static final String KEY_READY_PARTNERS = "ready_partners";

    private static final Logger logger = LoggerFactory.getLogger(PassportManager.class);
    /**
     * Created when the class loads, so getInstance never returns null; the synchronized block only
     * locks on this object and returns it unchanged.
     */
    private static volatile PassportManager instance = new PassportManager();

    /**
     * Filled once by the constructor and never cleared here; order matters because lookups return
     * the first match and initReadyPassports adds models in this order.
     */
    private ArrayList<PassportModel> passportModels = new ArrayList<>();
    /**
     * Filled only by initReadyPassports, which appends to it, and handed out as the same list
     * object by that method and by getReadyPassportModels.
     */
    private ArrayList<PassportModel> readyPassports = new ArrayList<>();

    /**
     * Callbacks for getReadyPartners; each finished request reaches at most one of them, and every
     * call site checks for a null listener first.
     */
    public interface ReadyPartnerResponseListener {
        void onReadyPartnerResponseListenerSuccess(ArrayList<Integer> partners);

        void onReadyPartnerResponseListenerFailure(String message);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    public static PassportManager getInstance() {
        synchronized (instance) {
            return instance;
        }
    }

    /**
     * Builds the catalogue in a fixed order. The Intellect and Holy Muslim entries repeat the same
     * pair of numbers in every region, so six separate objects share each pair.
     */
    public PassportManager() {
        // Arabia
        passportModels.add(new PassportModel(1, 8, "Arabia", "Young"));
        passportModels.add(new PassportModel(2, 3, "Arabia", "Popular"));
        passportModels.add(new PassportModel(3, 7, "Arabia", "Classic"));
        passportModels.add(new PassportModel(4, 11, "Arabia", "Shaaby"));
        passportModels.add(new PassportModel(5, 19, "Arabia", "Intellect"));
        passportModels.add(new PassportModel(6, 18, "Arabia", "Holy Muslim"));

        // Egypt
        passportModels.add(new PassportModel(9, 6, "Egypt", "Young"));
        passportModels.add(new PassportModel(10, 15, "Egypt", "Popular"));
        passportModels.add(new PassportModel(11, 16, "Egypt", "Classic"));
        passportModels.add(new PassportModel(12, 17, "Egypt", "Shaaby"));
        // A separate object with the same numbers as the Arabia Intellect entry: a premium update
        // by partner id reaches it, but a lookup by model id always stops at the earlier Arabia
        // copy.
        passportModels.add(new PassportModel(5, 19, "Egypt", "Intellect"));
        passportModels.add(new PassportModel(6, 18, "Egypt", "Holy Muslim"));
        passportModels.add(new PassportModel(15, 14, "Egypt", "Holy Christian"));

        // Horn of Africa
        passportModels.add(new PassportModel(17, 12, "Horn of Africa", "Young"));
        passportModels.add(new PassportModel(18, 42, "Horn of Africa", "Popular"));
        passportModels.add(new PassportModel(19, 41, "Horn of Africa", "Classic"));
        passportModels.add(new PassportModel(20, 45, "Horn of Africa", "Shaaby"));
        passportModels.add(new PassportModel(5, 19, "Horn of Africa", "Intellect"));
        passportModels.add(new PassportModel(6, 18, "Horn of Africa", "Holy Muslim"));

        // Iraq
        passportModels.add(new PassportModel(25, 23, "Iraq", "Young"));
        passportModels.add(new PassportModel(26, 36, "Iraq", "Popular"));
        passportModels.add(new PassportModel(27, 13, "Iraq", "Classic"));
        passportModels.add(new PassportModel(28, 37, "Iraq", "Shaaby"));
        passportModels.add(new PassportModel(5, 19, "Iraq", "Intellect"));
        passportModels.add(new PassportModel(6, 18, "Iraq", "Holy Muslim"));

        // Levant
        passportModels.add(new PassportModel(33, 9, "Levant", "Young"));
        passportModels.add(new PassportModel(34, 20, "Levant", "Popular"));
        passportModels.add(new PassportModel(35, 24, "Levant", "Classic"));
        passportModels.add(new PassportModel(36, 22, "Levant", "Shaaby"));
        passportModels.add(new PassportModel(5, 19, "Levant", "Intellect"));
        passportModels.add(new PassportModel(6, 18, "Levant", "Holy Muslim"));
        passportModels.add(new PassportModel(39, 2, "Levant", "Holy Christian"));

        // Maghreb
        passportModels.add(new PassportModel(41, 10, "Maghreb", "Young"));
        passportModels.add(new PassportModel(42, 28, "Maghreb", "Popular"));
        passportModels.add(new PassportModel(43, 29, "Maghreb", "Classic"));
        passportModels.add(new PassportModel(44, 26, "Maghreb", "Shaaby"));
        passportModels.add(new PassportModel(5, 19, "Maghreb", "Intellect"));
        passportModels.add(new PassportModel(6, 18, "Maghreb", "Holy Muslim"));
    }

    public ArrayList<String> getHolyIslamCountries() {
        return new ArrayList<>();
    }

    /**
     * Linear scan that returns the first model whose model id matches, or null when none does;
     * with repeated ids the earliest catalogue entry wins.
     */
    public PassportModel getPassportModelByModelId(int modelId) {
        for (PassportModel passportModel : passportModels) {
            if (passportModel.getModelId() == modelId) {
                return passportModel;
            }
        }

        return null;
    }

    /**
     * Returns the catalogue list itself, so changes made through the returned reference affect
     * every later lookup.
     */
    public ArrayList<PassportModel> getPassportModels() {
        return passportModels;
    }

    /**
     * Queues one ready-partners request and returns at once; results arrive later through the
     * listener. Callers start with retryCount 0, and the count only rises after a 401 leads to a
     * successful token refresh. Example: 0 gets a 401, refreshes, retries with 1; another 401
     * refreshes and retries with 2; a third 401 fails the check below and goes to
     * onReadyPartnerResponseListenerFailure.
     */
    public synchronized void getReadyPartners(final ReadyPartnerResponseListener readyPartnerResponseListener, final int retryCount) {
        logger.trace("getReadyPartners");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3()  + "/partner/ready";

        // Request a string response from the provided URL.
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // get an array of partners
                            JSONObject json = new JSONObject(response);
                            // getJSONArray throws when the key is missing or not an array, which
                            // sends the whole response to the failure callback.
                            JSONArray partnerArray = json.getJSONArray(KEY_READY_PARTNERS);

                            ArrayList<Integer> partners = new ArrayList<>();

                            // collect the returned partner ids and update their premium status
                            for (int i = 0; i < partnerArray.length(); i++) {
                                JSONObject partner = partnerArray.getJSONObject(i);
                                partners.add(partner.getInt(KEY_ID));
                                // A partner without an id or an is_premium boolean throws and ends
                                // the loop, but premium flags already written for earlier partners
                                // stay applied.
                                updatePassportModelsPremiumStatus(partner.getInt(KEY_ID), partner.getBoolean(KEY_IS_PREMIUM));
                            }

                            // return the new partners
                            if (readyPartnerResponseListener != null)
                                readyPartnerResponseListener.onReadyPartnerResponseListenerSuccess(partners);
                        } catch (final JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (readyPartnerResponseListener != null)
                                readyPartnerResponseListener.onReadyPartnerResponseListenerFailure("Can't get ready partners");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A missing connection gets its own callback and never leads to a token
                        // refresh.
                        if (error instanceof NoConnectionError) {
                            if (readyPartnerResponseListener != null)
                                readyPartnerResponseListener.networkUnavailable();
                            return;
                        }

                        // Captured before any branch so the final failure call reports Volley's
                        // error description.
                        String message = error.toString();

                        // check if it's an authentication error so we can refresh the token
                        if (error.networkResponse != null) {
                            // Only a 401 that carries a network response is examined further;
                            // other statuses fall through to the failure callback.
                            if (error.networkResponse.statusCode == 401) {

                                // Decodes the body with the platform default charset before
                                // searching it for the expiry text.
                                String data = new String(error.networkResponse.data);

                                // is it a sneak peek account that has expired?
                                if (data.contains("Your sneak peek period has expired.")) {
                                    // With no listener this branch does not return and falls
                                    // through to the final failure call, which is also skipped for
                                    // a null listener.
                                    if (readyPartnerResponseListener != null) {
                                        readyPartnerResponseListener.onSneakPeekExpired();
                                        return;
                                    }
                                } else if (retryCount < 2) {
                                    // refresh the access token with the current Facebook token, if any, then retry
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    // Without a non-empty SDK token no refresh is possible, so the
                                    // code logs and falls through to the failure callback.
                                    if (accessToken != null && !accessToken.getToken().isEmpty()) {
                                        // A failed refresh is logged and reported to the listener
                                        // as a failure.
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String error) {
                                                logger.error("refreshToken: failed to refresh - " + error);
                                                if (readyPartnerResponseListener != null)
                                                    readyPartnerResponseListener.onReadyPartnerResponseListenerFailure(error);
                                            }

                                            // The retry is a new request, so getHeaders runs again
                                            // and sends the token the refresh just stored.
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // retry the request with the refreshed access token
                                                getReadyPartners(readyPartnerResponseListener, retryCount + 1);
                                            }
                                        });
                                        // Returning leaves the listener untouched; the retried
                                        // request or the refresh failure reports later.
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }

                        // Reached for every error not handled above: other statuses, a 401 once
                        // retryCount has reached 2, or a 401 with no usable token.
                        if (readyPartnerResponseListener != null)
                            readyPartnerResponseListener.onReadyPartnerResponseListenerFailure(message);
                    }
                }
        ) {
            // Volley calls this as the request is sent, so the bearer token is read from the
            // authentication model at that moment, not when the request was built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        // add request to the queue
        getRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Volley resends under the shared retry policy before an error reaches the listener;
        // retryCount counts token refreshes, not these resends.
        queue.add(getRequest);
    }

    /**
     * Returns the list that initReadyPassports fills; it stays empty until that method has been
     * called with matching ids.
     */
    public ArrayList<PassportModel> getReadyPassportModels() {
        return readyPassports;
    }

    /**
     * For each catalogue model in order, appends one reference per matching entry in partners, and
     * a null list adds nothing. Example: an id shared by the six Intellect entries adds all six,
     * and passing that id twice adds each of them twice.
     */
    public ArrayList<PassportModel> initReadyPassports(ArrayList<Integer> partners) {
        // compare passport models to ready partners
        if (partners != null) {
            for (int i = 0; i < passportModels.size(); i++) {
                for (int j = 0; j < partners.size(); j++) {
                    // The Integer from the list is unboxed, so values are compared rather than
                    // object identity.
                    if (passportModels.get(i).getPartnerId() == partners.get(j)) {
                        readyPassports.add(passportModels.get(i));
                    }
                }
            }
        }

        return readyPassports;
    }

    /**
     * Sets the flag on every model with this partner id, not only the first, so all regional
     * copies of a shared partner stay in step; an unknown id changes nothing.
     */
    public void updatePassportModelsPremiumStatus(int partnerId, boolean isBoostsPremium) {
        for (PassportModel passportModel : passportModels) {
            if (passportModel.getPartnerId() == partnerId) {
                passportModel.setPremium(isBoostsPremium);
            }
        }
    }
}
