/*
 * Upgrades the Realm schema by adding an int field named order to the offline track, album and
 * station models when migrating from version 0.
 */
package com.zalrodor.components.util;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class CustomRealmMigration implements RealmMigration { 
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
 
        // version 0 -> add the "order" field to the offline models
        if (oldVersion == 0) {
            // Only version 0 is handled, and newVersion is not read, so any other starting version
            // passes through unchanged.
            schema.get("OfflineTrackModel").addField("order", int.class);
            schema.get("OfflineAlbumModel").addField("order", int.class);
            schema.get("OfflineStationModel").addField("order",int.class);
        }
    }
}
