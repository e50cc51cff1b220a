package com.zalrodor.zalrodor;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application class. It keeps the application context for the managers, which have no
 * context of their own, and sets up the image library once per process.
 */
public class PartnerApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // SimpleDraweeView in the layouts needs Fresco before the first layout is inflated.
        Fresco.initialize(this);
    }

    /**
     * Null until the application has been created.
     */
    public static Context getContext() {
        return context;
    }
}
