/*
 * Shows a network-error layout and, once given a listener, polls on a background thread every two
 * seconds. Each poll first asks ConnectivityManager for an active, connected network. If there is
 * one, it sends a GET to the partner base URL's /ping on the slow Volley queue to test real
 * reachability. Results reach the NetworkAvailableListener as restored or lost callbacks, and
 * polling ends once both restored flags are true. checkForNetworkAvailability must come first to
 * set the listener. Detaching interrupts the thread and reattaching restarts it.
 */
package com.zalrodor.components.controls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrodor.components.managers.RequestManager;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

public class NetworkUnavailable extends LinearLayout {

    /**
     * Seconds between polls; Thread.sleep gets sleep_time * 1000, so 2 means 2000 ms.
     */
    private static int sleep_time = 2;
    private Boolean mIsInternetRestored = false;
    private Boolean mIsNetworkRestored = false;
    /**
     * Static, so all instances share this flag. It is set while any ping is pending and cleared
     * only in the Volley response or error callback, which makes the poll loop skip passes until
     * then.
     */
    private static Boolean mIsInternetCheckingRunning = false;
    private static Boolean mIsNetworkCheckingRunning = false;
    private NetworkAvailableListener mListener;
    private static long mResponseTime = 0;
    private Thread mPollingThread;
    /**
     * Set only when detaching interrupts a live poll, so onAttachedToWindow knows whether to
     * restart.
     */
    private boolean mResumePolling = false;


    public NetworkUnavailable(Context context) {
        super(context);
        initControl();
    }

    public NetworkUnavailable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public NetworkUnavailable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    private void initControl(){
        View view = View.inflate(getContext(), R.layout.network_error_message_layout, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns at once while an earlier ping is still pending, so only one is in flight. Success
     * sets mIsInternetRestored and failure clears it, and each then calls the listener.
     */
    private  synchronized void checkInternetConnection(){
        if (mIsInternetCheckingRunning)
            return;

        mIsInternetCheckingRunning = true;
        mResponseTime = System.currentTimeMillis();
        RequestQueue rq = RequestManager.getInstance().getSlowQueue();
        StringRequest pingRequest = new StringRequest(Request.Method.GET, PartnerConfig.getInstance().getBaseURLv3() + "/ping",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mIsInternetRestored = true;
                    mIsInternetCheckingRunning = false;
                    mListener.onInternetConnectionRestored();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mIsInternetCheckingRunning = false;
                    mIsInternetRestored = false;
                    mListener.onInternetConnectionLost();
                }
            }) {
            // Headers are replaced to ask for JSON; the ping sends no body.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        pingRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Caching is off so every poll reaches the server instead of reusing an earlier reply.
        pingRequest.setShouldCache(false);
        rq.add(pingRequest);
    }

    /**
     * Connected only when an active network exists and is both available and connected. Any
     * exception counts as not connected.
     */
    private Boolean checkNetworkConnection(Context context){
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null) && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }catch (Exception E){
            return false;
        }
    }

    /**
     * Runs on the polling thread, so the network callbacks arrive there rather than on the UI
     * thread. The ping is only tried after the device reports a connected network. With no
     * network, only onNetworkConnectionLost is reported.
     */
    private synchronized void checkAllNetworkConnections(){
        mIsNetworkCheckingRunning = true;
        if (checkNetworkConnection(getContext())){
            mIsNetworkRestored = true;
            mListener.onNetworkConnectionRestored();
            checkInternetConnection();
        }
        else{
            mIsNetworkRestored = false;
            mListener.onNetworkConnectionLost();
        }
        // Cleared right after the synchronous check; a pending ping is still guarded by its own
        // flag.
        mIsNetworkCheckingRunning = false;
    }

    /**
     * Each call resets the restored flags, stops any earlier polling thread and starts a new one.
     * The first check happens only after one full sleep.
     */
    private void startNetworkCheck(){
        mIsInternetRestored = false;
        mIsNetworkRestored = false;
        if (mPollingThread != null)
            mPollingThread.interrupt();
        // Because the ping answers asynchronously, both flags are usually true only on a later
        // pass. Example: the 2 s pass finds the network and pings, the ping succeeds, then the 4 s
        // pass runs the checks again and ends the loop. An interrupt only stops the loop while it
        // sleeps.
        mPollingThread = new Thread(new Runnable(){
            Boolean running = true;
            @Override
            public void run() {
                while (running){
                    try {
                        Thread.sleep(sleep_time * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (mIsInternetCheckingRunning || mIsNetworkCheckingRunning){
                        Log.i("NetworkUnavailble","skip checking process, already running");
                    }else{
                        checkAllNetworkConnections();
                    }
                    if (mIsInternetRestored && mIsNetworkRestored){
                        running = false;
                    }
                }
            }
        });
        mPollingThread.start();
    }

    /**
     * The interrupt wakes the sleeping loop so it returns. The resume flag is set only if a thread
     * was still alive, so a poll that had already finished is not restarted.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPollingThread != null && mPollingThread.isAlive()) {
            mPollingThread.interrupt();
            mResumePolling = true;
        }
        mPollingThread = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts from reset flags only if detaching stopped a live poll and a listener is set.
        if (mResumePolling && mListener != null) {
            mResumePolling = false;
            startNetworkCheck();
        }
    }

    /**
     * Calling again replaces the listener and restarts polling with both flags reset.
     */
    public void checkForNetworkAvailability(NetworkAvailableListener listener){
        mListener = listener;
        startNetworkCheck();
    }

    /**
     * Network callbacks fire on each poll pass; internet callbacks fire from the ping result.
     */
    public interface NetworkAvailableListener{
        void onNetworkConnectionRestored();
        void onNetworkConnectionLost();
        void onInternetConnectionRestored();
        void onInternetConnectionLost();
    }
}
