/*
 * Holds process-wide Volley request queues and the cookie store behind them. The main queue and
 * the slow queue are each built lazily on first request. Each build installs a fresh CookieManager
 * as the process default CookieHandler. When the config allows invalid SSL certificates, each
 * build also replaces the default HttpsURLConnection socket factory with one backed by the
 * platform trust managers. resetQueue clears caches and cookies and stops both queues, so the next
 * getter call builds new ones.
 */
package com.zalrodor.components.managers;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestManager {
    private static final Logger logger = LoggerFactory.getLogger(RequestManager.class);
    /**
     * Built eagerly when the class loads, so getInstance needs no null check before returning it.
     */
    private static volatile RequestManager _rm = new RequestManager();
    private static RequestQueue mRequestQueue;
    private static RequestQueue mSlowQueue;
    private static ImageLoader mImageLoader;
    /**
     * Points at the CookieManager made by whichever queue getter last built a queue; resetQueue
     * clears only that one.
     */
    private CookieManager manager;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        synchronized (_rm) {
            return _rm;
        }
    }

    /**
     * Builds an SSL context from the default trust managers, where a null KeyStore selects the
     * platform store, and makes its socket factory the default for later HttpsURLConnection
     * connections. A throw before the last step leaves the previous default in place.
     */
    private void installDefaultTrustManagers() {
        try {
            // Use the platform's default trust managers to validate certificate chains
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    public CookieManager getManager() {
        return manager;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        }
        // Only on first build: a new CookieManager becomes the process default CookieHandler, so
        // cookies from HttpURLConnection-based responses are stored in it and sent back.
        manager = new CookieManager();
        CookieHandler.setDefault(manager);

        mRequestQueue = Volley.newRequestQueue(PartnerApplication.getContext());
        if (PartnerConfig.isInvalidSSLCertificateAllowed()) {
            installDefaultTrustManagers();
        }
        return mRequestQueue;
    }

    public RetryPolicy getRetryPolicy() {
        // Returns a fresh object on each call because a Volley retry policy keeps per-request
        // counters. The timeout is 0 ms with one retry and multiplier 1, so the timeout stays 0
        // after backoff (0 + 0×1).
        return new DefaultRetryPolicy(0, 1, 1f);
    }

    public RequestQueue getSlowQueue() {
        if (mSlowQueue != null) {
            return mSlowQueue;
        }
        // Replaces the manager made by getRequestQueue if that ran first, so cookies stored under
        // the main queue are no longer in the default handler.
        manager = new CookieManager();
        CookieHandler.setDefault(manager);

        mSlowQueue = Volley.newRequestQueue(PartnerApplication.getContext());
        if (PartnerConfig.isInvalidSSLCertificateAllowed()) {
            installDefaultTrustManagers();
        }
        return mSlowQueue;
    }


    public void resetQueue() {
        try {
            if (mRequestQueue != null) {
                mRequestQueue.getCache().clear();
            }
            if (mSlowQueue != null) {
                mSlowQueue.getCache().clear();
            }

            if (manager != null) {
                manager.getCookieStore().removeAll();
            }
        } catch (Exception e) {
            logger.error("Exception while resetting queue", e);
        }
        // Stopping runs outside the try so both queues stop even if clearing a cache or the
        // cookies threw; nulling the fields makes the next getter build a new queue and a new
        // CookieManager.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        if (mSlowQueue != null) {
            mSlowQueue.stop();
        }
        mRequestQueue = null;
        mSlowQueue = null;
    }

}
