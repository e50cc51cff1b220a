// Stand-in for Crashlytics (crash reporting): keeps the user identity that crash reports would carry,
// and logs it. Nothing leaves the device.
package com.crashlytics.android;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crashlytics {
    private static final Logger logger = LoggerFactory.getLogger(Crashlytics.class);
    private static String userIdentifier;
    private static String userName;

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        logger.info("crash reports user: " + userIdentifier + " (" + userName + ")");
    }

    public static synchronized void setUserName(String name) {
        userName = name;
        logger.info("crash reports user: " + userIdentifier + " (" + userName + ")");
    }
}
