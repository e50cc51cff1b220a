package com.zalrodor.host;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.soloader.SoLoader;
import com.zalrodor.zalrodor.PartnerApplication;

import org.robolectric.Shadows;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * The host's part, done before the app's own Application starts: what a device and its store app
 * give and Robolectric does not (native libraries, the device keystore, the billing service, a
 * location fix), and the stand-in backend the app's settings point at.
 */
public class HostApplication extends PartnerApplication {
    public static final double LATITUDE = 25.20;
    public static final double LONGITUDE = 55.27;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AndroidKeyStoreProvider.install();
        Host.backend("start");
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn());
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Host.locate(this, LATITUDE, LONGITUDE);
        super.onCreate();
    }
}
