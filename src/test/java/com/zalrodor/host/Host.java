package com.zalrodor.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/**
 * Helpers of the host: the stand-in backend runs once per JVM, outside Robolectric's sandbox, and
 * the main looper is run while the app waits for the network.
 */
public final class Host {
    private Host() {
    }

    /** Calls a static no-arg method of the stand-in backend, loaded by the JVM's own class loader. */
    public static Object backend(String method) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("standin.backend.BackendServer");
            return server.getMethod(method).invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend: " + method, e);
        }
    }

    /** Gives the device a new location fix (newer than any before), as a GPS receiver would. */
    public static void locate(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the last answer. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
