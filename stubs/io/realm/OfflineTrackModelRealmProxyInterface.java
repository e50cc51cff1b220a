// Stand-in for Realm written for this project: the field accessors that OfflineTrackModel declares for the store.
package io.realm;

import com.zalrodor.components.models.OfflineArtistModel;

/**
 * Pairs a realmGet$ and realmSet$ accessor for each stored field, including one RealmList of
 * linked artist models.
 */
public interface OfflineTrackModelRealmProxyInterface {
    String realmGet$nameEn();

    void realmSet$nameEn(String value);

    String realmGet$nameAr();

    void realmSet$nameAr(String value);

    String realmGet$coverImage();

    void realmSet$coverImage(String value);

    String realmGet$id();

    void realmSet$id(String value);

    String realmGet$guid();

    void realmSet$guid(String value);

    String realmGet$albumGuid();

    void realmSet$albumGuid(String value);

    int realmGet$order();

    void realmSet$order(int value);

    RealmList<OfflineArtistModel> realmGet$artists();

    void realmSet$artists(RealmList<OfflineArtistModel> value);

    String realmGet$albumNameEn();

    void realmSet$albumNameEn(String value);

    String realmGet$albumNameAr();

    void realmSet$albumNameAr(String value);

    boolean realmGet$isAd();

    void realmSet$isAd(boolean value);

    String realmGet$streamingURL();

    void realmSet$streamingURL(String value);

    boolean realmGet$downloaded();

    void realmSet$downloaded(boolean value);

    long realmGet$dateDownloaded();

    void realmSet$dateDownloaded(long value);

    String realmGet$trackType();

    void realmSet$trackType(String value);
}
