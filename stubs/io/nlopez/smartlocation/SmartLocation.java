// Stand-in for SmartLocation (io.nlopez.smartlocation): continuous location updates and provider state,
// built on Android's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartLocation {
    private static final Logger logger = LoggerFactory.getLogger(SmartLocation.class);

    private final LocationManager locationManager;

    private SmartLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(locationManager);
    }

    public static class LocationControl {
        /** Updates started through any SmartLocation, so that stop() from a later with(...) ends them. */
        private static final List<LocationListener> started = new ArrayList<>();

        private final LocationManager locationManager;

        LocationControl(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        /** Gives the newest last-known fix at once, then every update of the enabled providers. */
        public void start(final OnLocationUpdatedListener listener) {
            LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }
            };
            Location newest = null;
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime()))
                        newest = last;
                    // Each enabled platform provider is asked for every update, with no minimum
                    // time or distance. By default the library goes through the fused provider of
                    // Google Play services and throttles updates by its location parameters.
                    locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                logger.warn("location permission missing: " + e.getMessage());
            }
            synchronized (started) {
                started.add(updates);
            }
            if (newest != null)
                listener.onLocationUpdated(newest);
        }

        public void stop() {
            synchronized (started) {
                for (LocationListener updates : started)
                    locationManager.removeUpdates(updates);
                started.clear();
            }
        }

        public LocationState state() {
            return new LocationState(locationManager);
        }
    }

    public static class LocationState {
        private final LocationManager locationManager;

        LocationState(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        /** Location services count as on when the GPS or the network provider is enabled. */
        public boolean locationServicesEnabled() {
            // This is the same check as isAnyProviderAvailable here, while the library reads the
            // system's location mode setting instead.
            return isAnyProviderAvailable();
        }

        public boolean isAnyProviderAvailable() {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
