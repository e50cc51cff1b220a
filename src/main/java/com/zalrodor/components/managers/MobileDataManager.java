/*
 * Builds a snapshot of the device and posts it as JSON to the server's mobile_data endpoint
 * through the shared Volley queue. Callers first get a MobileDataModel from collectMobileData,
 * then pass it, with an IMEI given separately, to updateMobileData. Volley calls getBody and
 * getHeaders when it sends, so each attempt carries the access token the authentication manager
 * holds at that moment. A 401 while a Facebook token exists swaps that token for a new server
 * token and sends the same snapshot again; every other failure, and a failed swap, reaches the
 * listener, while success is only logged.
 */
package com.zalrodor.components.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.MobileDataLocationModel;
import com.zalrodor.components.models.MobileDataModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a snapshot of the device and sends it to the server's /mobile_data.
 */
public class MobileDataManager {
    private static final Logger logger = LoggerFactory.getLogger(MobileDataManager.class);
    /**
     * Created once when the class loads, so getInstance never builds one and every caller shares
     * it.
     */
    private static volatile MobileDataManager _mdm = new MobileDataManager();

    /**
     * Only failures are reported; a successful send is only logged and gives no callback.
     */
    public interface UpdateMobileDataListener {
        void onUpdateMobileDataListenerFailure(String errorMessage);
    }

    public static MobileDataManager getInstance() {
        synchronized (_mdm) {
            return _mdm;
        }
    }

    /**
     * The IMEI is read only when the phone-state permission is granted, and is null otherwise.
     * Service plan, locations and apps have no source on the device and stay empty.
     */
    public MobileDataModel collectMobileData(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        // Stays empty rather than null when the device has no telephony service.
        String operator = "";
        if (telephonyManager != null) {
            try {
                // Throws SecurityException without the phone-state permission; imei then stays
                // null and the operator is still read.
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                logger.info("collectMobileData: no permission to read the device id");
            }
            operator = telephonyManager.getNetworkOperatorName();
        }
        // The empty string and the two empty lists are the service plan, locations and apps, which
        // getBody sends as an empty string and two empty arrays; the time zone is an ID such as
        // Europe/London and the OS reads e.g. Android 10.
        return new MobileDataModel(imei, operator, Build.MODEL, TimeZone.getDefault().getID(), "",
                "Android " + Build.VERSION.RELEASE, new ArrayList<MobileDataLocationModel>(), new ArrayList<String>());
    }

    /**
     * Posts the snapshot as JSON under MobileDataModel's KEY_ names. retryCount counts token
     * refreshes after a 401, so callers start at 0.
     */
    public void updateMobileData(final String imei, final MobileDataModel mobileDataModel, final UpdateMobileDataListener listener, final int retryCount) {
        logger.trace("updateMobileData");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/mobile_data";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is ignored.
                        logger.info("updateMobileData: sent");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = error.toString();
                NetworkResponse networkResponse = error.networkResponse;
                // A 401 refreshes the token and sends again, at most twice.
                if (networkResponse != null && networkResponse.statusCode == 401 && retryCount < 2) {
                    // Worked count: a first 401 at retryCount 0 refreshes and resends with 1, a
                    // second resends with 2, and a third falls through to the listener. Without a
                    // non-empty Facebook token nothing is refreshed and the 401 is reported like
                    // any other error.
                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                            @Override
                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                // A new request is built, so its headers are read again when it is
                                // sent.
                                updateMobileData(imei, mobileDataModel, listener, retryCount + 1);
                            }

                            @Override
                            public void OnAuthenticationFailure(String error) {
                                logger.error("refreshToken: failed to refresh - " + error);
                                if (listener != null) {
                                    listener.onUpdateMobileDataListenerFailure(error);
                                }
                            }
                        });
                        // Returning here keeps the listener from also getting the 401 while the
                        // refresh is pending.
                        return;
                    } else {
                        logger.error("refreshToken: Access token is empty");
                    }
                }
                logger.info("updateMobileData error: " + errorMessage);
                if (listener != null) {
                    listener.onUpdateMobileDataListenerFailure(errorMessage);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The imei argument is sent, not any IMEI held inside the model.
                    jsonObject.put(MobileDataModel.KEY_MOBILE_IMEI, imei);
                    jsonObject.put(MobileDataModel.KEY_MOBILE_OPERATOR, mobileDataModel.getOperator());
                    jsonObject.put(MobileDataModel.KEY_MOBILE_MODEL, mobileDataModel.getModel());
                    jsonObject.put(MobileDataModel.KEY_MOBILE_TIMEZONE, mobileDataModel.getTimezone());
                    jsonObject.put(MobileDataModel.KEY_MOBILE_SERVICE_PLAN, mobileDataModel.getServicePlan());
                    jsonObject.put(MobileDataModel.KEY_MOBILE_OS, mobileDataModel.getOs());
                    // Gson writes the locations as a JSON string, which is parsed back so the body
                    // nests a real array rather than a quoted string.
                    jsonObject.put(MobileDataModel.KEY_MOBILE_LOCATION, new JSONArray(new Gson().toJson(mobileDataModel.getLocations())));
                    jsonObject.put(MobileDataModel.KEY_MOBILE_APPS, new JSONArray(mobileDataModel.getApps()));
                } catch (JSONException e) {
                    // On a JSONException the body still goes out with whatever keys were put
                    // before it.
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // Read each time Volley builds the headers, so a resend after a refresh carries
                // the new token.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        // Timeout and retry settings come from RequestManager.
        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Queued asynchronously, so this method returns before any response and the callbacks
        // arrive later.
        queue.add(postRequest);
    }
}
