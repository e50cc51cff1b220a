// Stand-in for Realm written for this project: the store's log, written through slf4j.
package io.realm.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

public final class RealmLog {
    private static final Logger logger = LoggerFactory.getLogger(RealmLog.class);

    private RealmLog() {
    }

    public static void debug(String message, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(Locale.US, message, args));
        }
    }
}
