// Stand-in for Realm written for this project: the field accessors that OfflineCustomPlaylistModel declares for the store.
package io.realm;

import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.RealmString;

/**
 * Pairs a realmGet$ and realmSet$ accessor for each stored field, including RealmList fields that
 * hold linked models.
 */
public interface OfflineCustomPlaylistModelRealmProxyInterface {
    RealmList<RealmString> realmGet$covers();

    void realmSet$covers(RealmList<RealmString> value);

    long realmGet$dateDownloaded();

    void realmSet$dateDownloaded(long value);

    boolean realmGet$downloaded();

    void realmSet$downloaded(boolean value);

    int realmGet$id();

    void realmSet$id(int value);

    long realmGet$modifiedDate();

    void realmSet$modifiedDate(long value);

    String realmGet$name();

    void realmSet$name(String value);

    int realmGet$order();

    void realmSet$order(int value);

    int realmGet$playlistId();

    void realmSet$playlistId(int value);

    RealmList<OfflineTrackModel> realmGet$tracks();

    void realmSet$tracks(RealmList<OfflineTrackModel> value);

    int realmGet$user();

    void realmSet$user(int value);

    int realmGet$songCount();

    void realmSet$songCount(int value);

    boolean realmGet$isPrivate();

    void realmSet$isPrivate(boolean value);
}
