/*
 * Fetches a country record from the backend's v3 /country/ endpoint, optionally for a named
 * country, and parses the JSON into a CountryModel. The latest parsed model is kept in an instance
 * field that getCountryModel returns. Results reach an optional listener: success with the model,
 * failure with a message, or networkUnavailable when Volley reports no connection. The field is
 * null until the first successful parse and is replaced by each later one.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrodor.components.models.CountryModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryManager {
    private final static Logger logger = LoggerFactory.getLogger(CountryManager.class);
    private static volatile CountryManager _cm = new CountryManager();

    /**
     * Last successfully parsed country; it is written in the Volley response callback and read
     * without locking by getCountryModel.
     */
    private CountryModel countryModel;

    public static CountryManager getInstance() {
        synchronized (_cm) {
            return _cm;
        }
    }

    public interface CountryResponseListener {
        void onCountryResponseListenerSuccess(CountryModel country);
        void onCountryResponseListenerFailure(String failure);
        void networkUnavailable();
    }

    /**
     * The listener may be null; the request still runs and only updates countryModel.
     */
    public synchronized void getCountry(final String country, final CountryResponseListener listener) {
        logger.trace("getCountry");
        RequestQueue reqQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/country/";
        // With a null or empty country, no query parameter is sent. Otherwise the value is
        // appended as given, without URL encoding.
        if (country != null && !country.isEmpty()) {
            url += "?country=" + country;
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // Copies the weekends array into ints, so [5, 6] becomes {5, 6}. A missing
                    // array or a non-numeric entry throws JSONException and goes to the failure
                    // branch.
                    JSONArray weekendArray = jsonResponse.getJSONArray("weekends");
                    int[] weekends = new int[weekendArray.length()];
                    for (int i=0; i<weekendArray.length(); i++) {
                        weekends[i] = weekendArray.getInt(i);
                    }

                    // Every field is read before the assignment, so a missing or mistyped key
                    // leaves the previous countryModel unchanged.
                    countryModel = new CountryModel(jsonResponse.getInt("id"),
                                                    jsonResponse.getString("iso2"),
                                                    jsonResponse.getString("short_name"),
                                                    jsonResponse.getString("long_name"),
                                                    jsonResponse.getString("iso3"),
                                                    jsonResponse.getString("numcode"),
                                                    jsonResponse.getString("un_member"),
                                                    jsonResponse.getString("calling_code"),
                                                    jsonResponse.getString("cctld"),
                                                    jsonResponse.getBoolean("blocked"),
                                                    jsonResponse.getBoolean("allow_premium"),
                                                    jsonResponse.getBoolean("allow_free"),
                                                    weekends,
                            jsonResponse.getBoolean("allow_sneak_peek"));
                    if (listener != null) {
                        listener.onCountryResponseListenerSuccess(countryModel);
                    }
                } catch (JSONException je) {
                    // A parse failure is reported to analytics, logged with the raw body and
                    // passed to the listener as a fixed message.
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());
                    if (listener != null) {
                        listener.onCountryResponseListenerFailure("Can't get country");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A no-connection error gets its own callback and skips the failure message.
                if(error instanceof NoConnectionError) {
                    if (listener != null) {
                        listener.networkUnavailable();
                    }
                    return;
                }

                NetworkResponse response = error.networkResponse;
                String failure = error.toString();
                if (response != null) {
                    // Status and body are joined by a space, for example "404 Not found"; with no
                    // response, the Volley error's toString is used.
                    failure = response.statusCode + " " + new String(response.data);
                }
                if (listener != null) {
                    listener.onCountryResponseListenerFailure(failure);
                }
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
        // Caching is off, so each call gets the server's current country data.
        request.setShouldCache(false);
        reqQueue.add(request);
    }

    /**
     * Returns null until a getCountry call has parsed a response.
     */
    public CountryModel getCountryModel(){
        return countryModel;
    }
}
