package com.zalrodor.zalrodor;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.zalrodor.components.util.CustomRealmMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application class. It keeps the application context for the managers, which have no
 * context of their own, and sets up the image library and the offline store once per process.
 */
public class PartnerApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // SimpleDraweeView in the layouts needs Fresco before the first layout is inflated. Its memory
        // chunks and its transcoder are the Java ones rather than the native ones.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());

        // The offline downloads' store, at schema version 1 (the offline models' "order" field).
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(1).migration(new CustomRealmMigration()).build());
    }

    /**
     * Null until the application has been created.
     */
    public static Context getContext() {
        return context;
    }
}
