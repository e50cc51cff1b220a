// Stand-in for the Google Analytics Tracker: hit parameters set on the tracker, added to every hit it
// sends to the stand-in GoogleAnalytics queue.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;

public class Tracker {
    private static final Logger logger = LoggerFactory.getLogger(Tracker.class);

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, Context context, int configResId) {
        this.analytics = analytics;
        // The configuration names the property hits go to: <string name="ga_trackingId">...</string>
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            // Only ga_trackingId is read from the configuration. Any other tracker settings in the
            // file, such as sampling or automatic activity tracking, are ignored here, while the
            // library applies them.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                    params.put("&tid", parser.nextText());
            }
        } catch (Exception e) {
            logger.warn("tracker configuration unreadable: " + e);
        }
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setLanguage(String language) {
        set("&ul", language);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<>(params);
        full.putAll(hit);
        analytics.queue(full);
    }
}
