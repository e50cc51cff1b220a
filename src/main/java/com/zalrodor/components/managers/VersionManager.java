/*
 * Asks the server for the minimum supported Android build and reports, through a callback, whether
 * the installed build is older than that minimum. appNeedsUpdate builds a GET request for the v3
 * base URL plus "/version", attaches fixed headers and the shared retry policy, and hands the
 * request to the shared RequestManager queue. The answer never comes back as a return value. It
 * arrives later on the Volley response listener or the error listener. A single instance, created
 * when the class loads, is handed out by getInstance.
 */
package com.zalrodor.components.managers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionManager
{
    private static final Logger logger = LoggerFactory.getLogger(VersionManager.class);
    /**
     * Created eagerly when the class loads and never reassigned in this class, so it is non-null
     * from the first getInstance call onward.
     */
    private static volatile VersionManager _vm = new VersionManager();
    public interface AppNeedsUpdateResponseListener {
        void onAppNeedsUpdateResponseListenerFailure(String errorMessage);
        void onAppNeedsUpdateResponseListenerSuccess(boolean shouldUpdate);
    }

    static public VersionManager getInstance()
    {
        // Because _vm is set at class load, the lock object here is never null and the block
        // cannot throw on entry. The lock only guards reading the reference.
        synchronized (_vm) {
            return _vm;
        }
    }

    /**
     * The lock covers only building and enqueueing the request. The listeners run later, outside
     * it. A null updateListener is tolerated on the success, JSON-failure and network-error paths,
     * and the outcome is then dropped.
     */
    public synchronized void appNeedsUpdate(final AppNeedsUpdateResponseListener updateListener) {
        logger.trace("appNeedsUpdate");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/version";

        final StringRequest sr = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Expects a body shaped like {"Version": {"Android": "<code>"}}. If the
                        // "Version" object is absent or the body is not JSON, a JSONException is
                        // thrown and handled by the parse-failure branch below.
                        JSONObject versionObj = jsonObject.getJSONObject("Version");

                        int serverVersionCode;
                        try {
                            // A missing "Android" key or text that is not an integer lands in the
                            // catch below, not in the JSONException branch.
                            serverVersionCode = Integer.parseInt(versionObj.getString("Android"));
                        }
                        catch (Exception e) {
                            logger.error("Couldn't determine supported version");
                            // Any real device version code is below Integer.MAX_VALUE, so an
                            // unreadable server value makes the comparison report that an update
                            // is needed. For example, 42 < 2147483647 gives true.
                            serverVersionCode = Integer.MAX_VALUE;
                        }

                        PackageManager manager = PartnerApplication.getContext().getPackageManager();
                        PackageInfo info = manager.getPackageInfo(PartnerApplication.getContext().getPackageName(), 0);
                        // The integer build number of the installed package, which is compared
                        // with the server value.
                        int deviceVersionCode = info.versionCode;

                        if (updateListener != null) {
                            // A strict less-than decides the result. Device 41 against server 42
                            // gives true. Device 42 against server 42 gives false, as does a
                            // device build newer than the server value.
                            updateListener.onAppNeedsUpdateResponseListenerSuccess(deviceVersionCode < serverVersionCode);
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, or lacks "Version", is sent to analytics
                        // and logged with the raw response before the failure callback.
                        Managers.getAnalyticsManager().trackException("Failed to parse response");
                        logger.error("failed to parse response " + response);
                        if (updateListener != null) {
                            updateListener.onAppNeedsUpdateResponseListenerFailure("Can't get version");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        updateListener.onAppNeedsUpdateResponseListenerFailure("Can't get version, package not found");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // HTTP and network failures reach the listener as the VolleyError's toString
                    // text rather than a fixed message.
                    String errorMsg = error.toString();

                    if (updateListener != null) {
                        updateListener.onAppNeedsUpdateResponseListenerFailure(errorMsg);
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on each call, with the same two fixed headers every time.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // The retry policy is set before the request is added to the queue, so the queue
        // dispatches it with the shared RequestManager settings.
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }
}
