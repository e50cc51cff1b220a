/*
 * Stores an artist as a Realm record keyed by guid, with an Arabic and an English name, and
 * getName picks one of them from the application language preference. The public getters and
 * setters do not touch the fields directly; they go through the realmGet$/realmSet$ accessors, so
 * a RealmObjectProxy subclass can override those accessors and serve the reads and writes itself.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import io.realm.OfflineArtistModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class OfflineArtistModel extends RealmObject implements OfflineArtistModelRealmProxyInterface {

    @PrimaryKey
    private String guid;
    private String nameAr;
    private String nameEn;

    public OfflineArtistModel() {
        // Only a proxy instance has an object context to inject; a plain unmanaged instance skips
        // this step and just uses its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getGuid() {
        return realmGet$guid();
    }

    public String getName() {
        // The language preference is read again on every call, so a change of application language
        // affects the next call without any stored data being rewritten.
        boolean AR = Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage());
        return AR ? getNameAr() : getNameEn();
    }

    public String getNameAr() {
        return realmGet$nameAr();
    }

    public String getNameEn() {
        return realmGet$nameEn();
    }

    @Override
    public String realmGet$guid() {
        return guid;
    }

    @Override
    public String realmGet$nameAr() {
        return nameAr;
    }

    @Override
    public String realmGet$nameEn() {
        return nameEn;
    }

    @Override
    public void realmSet$guid(String guid) {
        this.guid = guid;
    }

    @Override
    public void realmSet$nameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    @Override
    public void realmSet$nameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setGuid(String guid) {
        realmSet$guid(guid);
    }

    public void setNameAr(String nameAr) {
        realmSet$nameAr(nameAr);
    }

    public void setNameEn(String nameEn) {
        realmSet$nameEn(nameEn);
    }
}
