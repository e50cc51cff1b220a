/*
 * Looks up the device's public IP address by sending a GET to the ipify service and reading the
 * "ip" field of its JSON reply. It hands either the address or an error text to a
 * GetPublicIPResponseListener. The request goes on the shared Volley queue under the shared retry
 * policy, and getPublicIP returns before any listener call.
 */
package com.zalrodor.components.managers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicIPManager {

    private static final Logger logger = LoggerFactory.getLogger(PublicIPManager.class);

    //Thread safe singleton
    private static volatile PublicIPManager _pim = new PublicIPManager();

    public static PublicIPManager getInstance() {
        synchronized (_pim) {
            return _pim;
        }
    }
    
    /**
     * When a listener is given, exactly one of the two methods is called per request.
     */
    public interface GetPublicIPResponseListener{
        void onGetPublicIPResponseListenerSuccess(String publicIPAddress);
        void onGetPublicIPResponseListenerFailure(String errorMsg);
    }
    
    //get public ip address
    public synchronized void getPublicIP(final GetPublicIPResponseListener getPublicIPResponseListener, final int attempt){
        //Get the request queue
        RequestQueue volleyRequestQueue = RequestManager.getInstance().getRequestQueue();

        // format=json makes the service answer with a JSON object, which JsonObjectRequest needs
        // in order to parse the body.
        String url = "https://api.ipify.org/?format=json";

        //Build request
        JsonObjectRequest getPublicIPJsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception while reading the field, such as a missing "ip" key, is
                        // reported as a failure with a fixed message.
                        try {
                            //{"ip":"#.#.#.#"}
                            String ip = response.getString("ip");
                            if(getPublicIPResponseListener != null)
                                getPublicIPResponseListener.onGetPublicIPResponseListenerSuccess(ip);
                        }
                        catch (Exception e){
                            if(getPublicIPResponseListener != null) {
                                getPublicIPResponseListener.onGetPublicIPResponseListenerFailure("couldn't get ip");
                                return;
                            }
                        }
                    }
                },
                //error listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The failure text is the error's toString, which includes the Volley
                        // error class name as well as any message.
                        String content = error.toString();

                        if(getPublicIPResponseListener != null)
                            getPublicIPResponseListener.onGetPublicIPResponseListenerFailure(content);

                    }

                })


        {
            //Declare a JSON body content type

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Timeouts and resends on failure follow the shared policy from RequestManager.
        getPublicIPJsonObjRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        volleyRequestQueue.add(getPublicIPJsonObjRequest);
    }
    
}
