// Stand-in for Realm written for this project: the field accessors that OfflineArtistModel declares for the store.
package io.realm;

public interface OfflineArtistModelRealmProxyInterface {
    String realmGet$guid();

    void realmSet$guid(String value);

    String realmGet$nameAr();

    void realmSet$nameAr(String value);

    String realmGet$nameEn();

    void realmSet$nameEn(String value);
}
