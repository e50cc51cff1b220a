// Stand-in for SmartLocation's OnLocationUpdatedListener: hears each location fix.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
