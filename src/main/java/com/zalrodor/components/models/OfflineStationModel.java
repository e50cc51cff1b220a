/*
 * Stores a station for offline use as a Realm record: three name fields, a cover image, duration
 * text, a skip flag, order, download state and a list of OfflineTrackModel tracks. The string
 * primary key id is filled only by setGuid, which copies guid into it, so setGuid must run before
 * the record is saved. stationId is a separate numeric field and plays no part in the key. Public
 * getters and setters go through the realmGet$/realmSet$ accessors, so a RealmObjectProxy subclass
 * can override them and supply its own storage.
 */
package com.zalrodor.components.models;

import io.realm.OfflineStationModelRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class OfflineStationModel extends RealmObject implements OfflineStationModelRealmProxyInterface {

    private String coverImage;
    private long dateDownloaded;
    private boolean downloaded;
    private String guid;
    @PrimaryKey
    private String id;
    /**
     * name is stored on its own and is never derived from nameAr or nameEn; each of the three
     * fields is written by its own setter.
     */
    private String name;
    private String nameAr;
    private String nameEn;
    private int order;
    private boolean skippable;
    private int stationId;
    /**
     * The duration is kept as the text passed to setTotalDuration; nothing here parses or checks
     * it.
     */
    private String totalDuration;
    private RealmList<OfflineTrackModel> tracks;

    public OfflineStationModel() {
        // A proxy instance gets its object context injected before any field is written; an
        // unmanaged instance skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // dateDownloaded starts at -1 and keeps that value until setDateDownloaded stores another
        // one.
        realmSet$dateDownloaded(-1L);
    }

    /**
     * Copies guid into the primary key. With guid "abc" the id becomes "abc", and a null guid
     * gives a null id.
     */
    private void setId() {
        realmSet$id(realmGet$guid());
    }

    public String getCoverImage() {
        return realmGet$coverImage();
    }

    public long getDateDownloaded() {
        return realmGet$dateDownloaded();
    }

    public String getGuid() {
        return realmGet$guid();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getNameAr() {
        return realmGet$nameAr();
    }

    public String getNameEn() {
        return realmGet$nameEn();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public int getStationId() {
        return realmGet$stationId();
    }

    public String getTotalDuration() {
        return realmGet$totalDuration();
    }

    /**
     * Returns the RealmList held by realmGet$tracks itself, so adding to or removing from it
     * changes this station's tracks.
     */
    public RealmList<OfflineTrackModel> getTracks() {
        return realmGet$tracks();
    }

    public boolean isDownloaded() {
       return realmGet$downloaded();
    }

    public boolean isSkippable() {
        return realmGet$skippable();
    }

    @Override
    public String realmGet$coverImage() {
        return coverImage;
    }

    @Override
    public long realmGet$dateDownloaded() {
        return dateDownloaded;
    }

    @Override
    public boolean realmGet$downloaded() {
        return downloaded;
    }

    @Override
    public String realmGet$guid() {
        return guid;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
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
    public int realmGet$order() {
        return order;
    }

    @Override
    public boolean realmGet$skippable() {
        return skippable;
    }

    @Override
    public int realmGet$stationId() {
        return stationId;
    }

    @Override
    public String realmGet$totalDuration() {
        return totalDuration;
    }

    @Override
    public RealmList realmGet$tracks() {
        return tracks;
    }

    @Override
    public void realmSet$coverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    @Override
    public void realmSet$dateDownloaded(long dateDownloaded) {
        this.dateDownloaded = dateDownloaded;
    }

    @Override
    public void realmSet$downloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public void realmSet$guid(String guid) {
        this.guid = guid;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$nameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    @Override
    public void realmSet$nameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$skippable(boolean skippable) {
        this.skippable = skippable;
    }

    @Override
    public void realmSet$stationId(int stationId) {
        this.stationId = stationId;
    }

    @Override
    public void realmSet$totalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public void realmSet$tracks(RealmList tracks) {
        this.tracks = tracks;
    }

    public void setCoverImage(String coverImage) {
        realmSet$coverImage(coverImage);
    }

    public void setDateDownloaded(long dateDownloaded) {
        realmSet$dateDownloaded(dateDownloaded);
    }

    public void setDownloaded(boolean downloaded) {
        realmSet$downloaded(downloaded);
    }

    /**
     * Setting guid also resynchronizes id, so the key always follows the last guid written through
     * this setter.
     */
    public void setGuid(String guid) {
        realmSet$guid(guid);
        setId();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setNameAr(String nameAr) {
        realmSet$nameAr(nameAr);
    }

    public void setNameEn(String nameEn) {
        realmSet$nameEn(nameEn);
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    public void setSkippable(boolean skippable) {
        realmSet$skippable(skippable);
    }

    /**
     * stationId is stored separately and leaves id untouched; only setGuid changes the key.
     */
    public void setStationId(int stationId) {
        realmSet$stationId(stationId);
    }

    public void setTotalDuration(String totalDuration) {
        realmSet$totalDuration(totalDuration);
    }

    public void setTracks(RealmList<OfflineTrackModel> tracks) {
        realmSet$tracks(tracks);
    }
}
