// Stand-in for Realm written for this project: the field accessors that OfflineStationModel declares for the store.
package io.realm;

import com.zalrodor.components.models.OfflineTrackModel;

/**
 * Pairs a realmGet$ and realmSet$ accessor for each stored field, including one RealmList of
 * linked track models.
 */
public interface OfflineStationModelRealmProxyInterface {
    String realmGet$coverImage();

    void realmSet$coverImage(String value);

    long realmGet$dateDownloaded();

    void realmSet$dateDownloaded(long value);

    boolean realmGet$downloaded();

    void realmSet$downloaded(boolean value);

    String realmGet$guid();

    void realmSet$guid(String value);

    String realmGet$id();

    void realmSet$id(String value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$nameAr();

    void realmSet$nameAr(String value);

    String realmGet$nameEn();

    void realmSet$nameEn(String value);

    int realmGet$order();

    void realmSet$order(int value);

    boolean realmGet$skippable();

    void realmSet$skippable(boolean value);

    int realmGet$stationId();

    void realmSet$stationId(int value);

    String realmGet$totalDuration();

    void realmSet$totalDuration(String value);

    RealmList<OfflineTrackModel> realmGet$tracks();

    void realmSet$tracks(RealmList<OfflineTrackModel> value);
}
