package com.zalrodor.components.managers;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class that encapsulates access to the GAnalytics tracker and set type of events.
 */

public class GoogleAnalyticsManager {

    private static final Logger logger = LoggerFactory.getLogger(GoogleAnalyticsManager.class);
    /**
     * The instance is created when the class loads, so getInstance never returns null.
     */
    private static volatile GoogleAnalyticsManager _gam = new GoogleAnalyticsManager();
    /**
     * Kept false so hits are actually sent. Setting it true makes Google Analytics drop them.
     */
    private static final boolean GA_IS_DRY_RUN = false;

    public static GoogleAnalyticsManager getInstance() {
        synchronized (_gam) {
            return _gam;
        }
    }

    // Encapsulate the tracker
    Tracker tracker = null;

    /**
     * Getting language of the APP in order to make the dashboard report it appropriately
     * @return language ISO as stringed code (e.g. en, ar-eg)
     */
    private String getLanguage() {
        // Only the first two letters of the stored language are kept, so "en_US" becomes "en". A
        // value shorter than two characters makes substring throw.
        String language = Managers.getPreferencesManager().getApplicationLanguage().toString().toLowerCase();
        language = language.substring(0, 2);

        // when it comes to AR we add audience information as well
        if (language.equals("ar")) {
            // "ar" is the only language given a region suffix, so it is reported as "ar-eg".
            language = language + "-eg";  // adding egypt
        }

        return language;
    }

    private void manualDispatch() {
        // Queued hits are pushed right away only when offline mode is off. Otherwise they stay in
        // the library's local store.
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled())
            GoogleAnalytics.getInstance(PartnerApplication.getContext().getApplicationContext()).dispatchLocalHits();

    }

    /*
     * Lazily creates the tracker and tags it with the Facebook user id when known
     */
    synchronized Tracker getTracker() {
        // Synchronized so concurrent first calls build only one tracker. The Facebook user id is
        // read only at that point, and it is set only when it is non-null.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(PartnerApplication.getContext());
            analytics.setDryRun(GA_IS_DRY_RUN);
            tracker = analytics.newTracker(R.xml.app_tracker);
            tracker.enableAdvertisingIdCollection(true);
            String userId = Managers.getPreferencesManager().getFacebookUserId();
            if (userId != null)
                tracker.set("&uid", userId);
        }

        return tracker;
    }

    /**
     * Report GAnalytics a new event
     * @param category event category
     * @param action event action
     * @param label event label
     */
    public void trackEvent(String category, String action, String label) {
        Tracker t = getTracker();
        // The language is set on the shared tracker before every hit, so a language change shows
        // up from the next hit on.
        t.setLanguage(getLanguage());
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        manualDispatch();
    }

    /**
     * Report GAnalytics a new exception
     * @param ex exception description
     */
    public void trackException(String ex) {
        Tracker t = getTracker();
        t.setLanguage(getLanguage());
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ex)
                .build());
        manualDispatch();
    }

    /**
     * Report GAnalytics a new screen access
     * @param screen screen name
     */
    public void trackScreen(String screen) {
        Tracker t = getTracker();
        t.setLanguage(getLanguage());
        // The screen name stays set on the tracker, so hits sent afterwards by the other methods
        // carry it too.
        t.setScreenName(screen);
        t.send(new HitBuilders.ScreenViewBuilder()
                .build());
        manualDispatch();
    }

    /**
     * Report GAnalytics a new sharing event
     * @param network social network
     * @param action social action
     * @param target action target
     */
    public void trackSocial(String network, String action, String target) {
        Tracker t = getTracker();
        t.setLanguage(getLanguage());
        t.send(new HitBuilders.SocialBuilder()
                .setNetwork(network)
                .setAction(action)
                .setTarget(target)
                .build());
        manualDispatch();
    }

    /**
     * Report GAnalytics a new timing event
     * @param category timing category
     * @param value timing value
     * @param variable timing variable
     * @param label timing label
     */
    public void trackTime(String category, int value, String variable, String label) {
        Tracker t = getTracker();
        t.setLanguage(getLanguage());
        t.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(value)
                .setVariable(variable)
                .setLabel(label)
                .build());
        manualDispatch();
    }
}
