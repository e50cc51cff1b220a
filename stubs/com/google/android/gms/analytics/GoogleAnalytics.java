// Stand-in for Google Analytics (com.google.android.gms.analytics): keeps the hits trackers send in a
// local queue and, on dispatch, logs them and drops them from the queue. Nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GoogleAnalytics {
    private static final Logger logger = LoggerFactory.getLogger(GoogleAnalytics.class);
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> localHits = new ArrayList<>();
    private boolean dryRun;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics(context);
        return instance;
    }

    /** In a dry run hits are dropped as they are sent. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /** A tracker set up from the XML resource holding its configuration (ga_trackingId). */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, context, configResId);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : localHits)
            logger.info("hit dispatched: " + hit);
        localHits.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        if (dryRun)
            logger.debug("dry run, hit dropped: " + hit);
        else
            localHits.add(hit);
    }
}
