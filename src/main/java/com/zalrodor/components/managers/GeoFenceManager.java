/*
 * Turns a place name into Address objects through the public Google Maps geocoding service, and
 * turns a latitude and longitude into a country code through OpenStreetMap's Nominatim reverse
 * lookup. Both calls go through the shared Volley queue and report to listeners. Neither sends an
 * app token or handles 401; errors split only into no connection and failure. findCountryComponent
 * picks the country entry inside each geocoding result.
 */
package com.zalrodor.components.managers;

import android.location.Address;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geo fence Manager Class.
 * Handles location lookups
 */
public class GeoFenceManager {
    //Implements a singleton pattern
    private static final Logger logger = LoggerFactory.getLogger(GeoFenceManager.class);
    /**
     * Built eagerly when the class loads. The default public constructor also allows separate
     * instances, which hold no state of their own.
     */
    private static volatile GeoFenceManager _lm = new GeoFenceManager();

    /**
     * Returns the eager instance; the lock orders this read with the synchronized request methods,
     * which lock the same object.
     */
    public static GeoFenceManager getInstance() {
        synchronized (_lm) {
            return _lm;
        }
    }

    /**
     * location must be non-null because replaceAll is called on it, and only its spaces are
     * escaped, so "New York" is sent as New%20York while other characters go in unchanged. The
     * request uses POST with no body.
     */
    public synchronized void getLocationInfo(String location, final LocationInfoPostRequestListener listener) {
        logger.trace("getLocationInfo");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = "https://maps.google.com/maps/api/geocode/json?address="
                + location.replaceAll(" ", "%20") + "&sensor=false";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Collects one Address per result that parses; an empty results array
                            // still leads to the success callback with an empty list.
                            List<Address> addresses = new ArrayList<Address>();
                            JSONObject jsonResponse = new JSONObject(response);

                            // A missing results member throws JSONException and ends in the
                            // failure callback with a fixed message.
                            JSONArray array = (JSONArray) jsonResponse.get("results");

                            for (int i = 0; i < array.length(); i++) {
                                // Each result has its own try, so a result missing geometry,
                                // location, formatted_address or address_components is printed and
                                // skipped while the rest are still returned.
                                try {
                                    Double lon = array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location")
                                            .getDouble("lng");
                                    Double lat = array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location")
                                            .getDouble("lat");
                                    String formatted_address = array.getJSONObject(i).getString("formatted_address");

                                    JSONArray address_components = array.getJSONObject(i).getJSONArray("address_components");
                                    // The country is read from the component typed country, else the
                                    // last address component. With no
                                    // components, length()-1 is -1, getJSONObject throws, and that
                                    // result is skipped.
                                    JSONObject country_component = findCountryComponent(address_components);
                                    String country_code = country_component.getString("short_name");
                                    String country_name = country_component.getString("long_name");

                                    Address addr = new Address(Locale.getDefault());

                                    addr.setLatitude(lat);
                                    addr.setLongitude(lon);
                                    addr.setCountryCode(country_code != null ? country_code : "");
                                    addr.setCountryName(country_name != null ? country_name : "");
                                    addr.setAddressLine(0, formatted_address != null ? formatted_address : "");

                                    addresses.add(addr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            if (listener != null) {
                                listener.onLocationInfoPostRequestSuccess(addresses);
                            }
                        } catch (JSONException ex) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onLocationInfoPostRequestFailure("Can't get location");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        // Unlike the family calls, there is no 401 handling: every error except
                        // NoConnectionError goes straight to the failure callback with the Volley
                        // error text.
                        String errorString = error.toString();
                        if (listener != null) {
                            listener.onLocationInfoPostRequestFailure(errorString);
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
        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(postRequest);
    }

    /**
     * Reverse-geocodes a coordinate pair and reports only the country code. latitude and longitude
     * are placed in the query as given, with no checking or escaping. Errors are handled as in
     * getLocationInfo.
     */
    public synchronized void getLocationInfoOpenStreet(String latitude, String longitude, final LocationInfoOpenStreetPostRequestListener listener) {
        logger.trace("createCustomPlaylist");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat="+latitude+"&lon="+longitude+"&zoom=0&addressdetails=1";

        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // Needs an address object holding country_code; a reply without either
                            // throws JSONException and ends in the failure callback.
                            JSONObject addressObject = jsonResponse.getJSONObject("address");
                            String country = addressObject.getString("country_code");

                            if (listener != null) {
                                // The listener receives the country_code string exactly as the
                                // reply gives it.
                                listener.onLocationInfoPostRequestSuccess(country);
                            }
                        } catch (JSONException ex) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onLocationInfoPostRequestFailure("Can't get location");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        String errorString = error.toString();
                        if (listener != null) {
                            listener.onLocationInfoPostRequestFailure(errorString);
                        }
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(postRequest);
    }


    /**
     * Scans the components from the last one back to the first and returns the first one whose
     * types array holds "country", so with several such components the one nearest the end wins.
     * Components with no types array are skipped. For components [locality, country], it returns
     * index 1 on the first step.
     */
    private static JSONObject findCountryComponent(JSONArray components) throws JSONException {
        for (int j = components.length() - 1; j >= 0; j--) {
            JSONObject component = components.getJSONObject(j);
            JSONArray types = component.optJSONArray("types");
            if (types != null) {
                for (int k = 0; k < types.length(); k++) {
                    if ("country".equals(types.optString(k))) {
                        return component;
                    }
                }
            }
        }
        return components.getJSONObject(components.length() - 1);
    }

    /**
     * Callbacks for getLocationInfo. Success may carry an empty list, and there is no sneak-peek
     * callback because these requests carry no app token and have no 401 handling.
     */
    public interface LocationInfoPostRequestListener {
        void onLocationInfoPostRequestSuccess(List<Address> addresses);
        void onLocationInfoPostRequestFailure(String message);
        void networkUnavailable();
    }

    /**
     * Callbacks for getLocationInfoOpenStreet; the success string is the country_code value alone.
     */
    public interface LocationInfoOpenStreetPostRequestListener {
        void onLocationInfoPostRequestSuccess(String info);
        void onLocationInfoPostRequestFailure(String message);
        void networkUnavailable();
    }
}
