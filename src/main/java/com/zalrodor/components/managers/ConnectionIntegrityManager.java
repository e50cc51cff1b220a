/*
 * Checks whether two endpoints can be reached: the backend's /ping under the v3 base URL and the
 * Facebook home page, each with one Volley request on the main request queue. Results come back
 * only through the listener passed in. On success the listener receives a fixed label ("API" or
 * "Facebook") rather than the response body. Backend failures carry the HTTP status and body when
 * a response exists, otherwise "unknown error", while a Facebook failure carries only its label.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionIntegrityManager {
    private final static Logger logger = LoggerFactory.getLogger(ConnectionIntegrityManager.class);
    private static volatile ConnectionIntegrityManager _cim = new ConnectionIntegrityManager();

    public static ConnectionIntegrityManager getInstance() {
        synchronized (_cim) {
            return _cim;
        }
    }

    /**
     * Callback for checkAPI; the success argument is always the label "API", never the ping body.
     */
    public interface ConnectionIntegrityAPIResponseListener {
        void onConnectionIntegrityAPIResponseSuccess(String response);
        void onConnectionIntegrityAPIResponseFailure(String response);
    }

    /**
     * The listener is called without a null check, so it must be non-null. The method returns as
     * soon as the request is queued.
     */
    public synchronized void checkAPI(final ConnectionIntegrityAPIResponseListener listener) {
        logger.trace("checkAPI");
        RequestQueue reqQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/ping";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onConnectionIntegrityAPIResponseSuccess("API");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Used when Volley has no HTTP response, for example on a timeout or with no
                // connection.
                String failure = "unknown error";

                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Status and body are joined by a colon, for example "503:down"; the body is
                    // decoded with the platform default charset.
                    failure = String.valueOf(response.statusCode) + ":" + new String(response.data);
                }

                listener.onConnectionIntegrityAPIResponseFailure(failure);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // RequestManager's retry policy governs the timeouts and resends of this check.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        reqQueue.add(request);
    }

    /**
     * Callback for checkFacebook; both methods receive only the label "Facebook".
     */
    public interface ConnectionIntegrityFacebookResponseListener {
        void onConnectionIntegrityFacebookResponseSuccess(String response);
        void onConnectionIntegrityFacebookResponseFailure(String response);
    }

    /**
     * Any response counts as success and any Volley error as failure; the status and body are not
     * inspected.
     */
    public synchronized void checkFacebook(final ConnectionIntegrityFacebookResponseListener listener) {
        logger.trace("checkFacebook");
        RequestQueue reqQueue = RequestManager.getInstance().getRequestQueue();

        String url = "https://www.facebook.com";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onConnectionIntegrityFacebookResponseSuccess("Facebook");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike checkAPI, no status or body is passed on, so the listener can't tell one
                // kind of failure from another.
                listener.onConnectionIntegrityFacebookResponseFailure("Facebook");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        reqQueue.add(request);
    }
}
