/*
 * Stores one track for offline use as a Realm record: Arabic and English names and album names,
 * artists, cover, streaming URL, track type, an ad flag and download state. The primary key id is
 * built as guid + ":" + trackType and is rebuilt whenever setGuid or setTrackType runs, so the
 * same guid can be stored once per track type. setId(String) can also overwrite the key directly.
 * getName, getAlbumName and getArtistName choose Arabic or English text from the application
 * language on each call, while getArtistNameEn always uses English. The accessors go through
 * realmGet$/realmSet$, so a RealmObjectProxy subclass can override them.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import io.realm.OfflineTrackModelRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class OfflineTrackModel extends RealmObject implements OfflineTrackModelRealmProxyInterface {

    private String albumGuid;
    private String albumNameAr;
    private String albumNameEn;
    /**
     * The artists list stays null until setArtists is called, and the artist-name getters throw
     * rather than return an empty string in that case.
     */
    private RealmList<OfflineArtistModel> artists;
    private String coverImage;
    private long dateDownloaded;
    private boolean downloaded;
    private boolean isAd;
    private String guid;
    @PrimaryKey
    private String id;
    private int order;
    private String nameAr;
    private String nameEn;
    private String streamingURL;
    private String trackType;

    public OfflineTrackModel() {
        // A proxy instance gets its object context injected before the defaults below are written;
        // an unmanaged instance skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // dateDownloaded starts at -1. trackType starts as an empty string rather than null, so a
        // key built before setTrackType runs contains no literal "null" text from string
        // concatenation.
        realmSet$dateDownloaded(-1);
        realmSet$trackType("");
    }

    /**
     * For example, guid "t1" and trackType "audio" give id "t1:audio". Because setGuid and
     * setTrackType both call this, the final key is the same whichever of the two runs first.
     */
    private void setId() {
        realmSet$id(realmGet$guid() + ":" + realmGet$trackType());
    }

    public String getAlbumGuid() {
        return realmGet$albumGuid();
    }

    public String getAlbumName() {
        // The language preference is read on each call, so the album name follows the current
        // application language.
        boolean AR = Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage());
        return AR ? getAlbumNameAr() : getAlbumNameEn();
    }

    public String getAlbumNameAr() {
        return realmGet$albumNameAr();
    }

    public String getAlbumNameEn() {
        return realmGet$albumNameEn();
    }

    /**
     * Joins the localized artist names with ", " in list order, then cuts off the trailing
     * separator. For artists A and B it returns "A, B", and for an empty list it returns "". A
     * null list throws a NullPointerException whose message points to TrackManager.
     */
    public String getArtistName() {
        if (realmGet$artists() == null) {
            throw new NullPointerException("Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }

        String artistName = "";
        for (OfflineArtistModel artist : getArtists()) {
            artistName += artist.getName()+ ", ";
        }

        // Without this guard, an empty list would call substring with an end index of -2 and
        // throw.
        if(artistName.length() > 0) {
            artistName = artistName.substring(0, artistName.length() -2);
        }

        return artistName;
    }

    /**
     * Works like getArtistName but always uses English names and a " - " separator, so three
     * characters are cut instead of two. For example, artists A and B give "A - B", and an empty
     * list gives "".
     */
    public String getArtistNameEn() {
        if (realmGet$artists() == null) {
            throw new NullPointerException("Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }

        String artistName = "";
        for (OfflineArtistModel artist : getArtists()) {
            artistName += artist.getNameEn()+ " - ";
        }
        if(artistName.length() > 0) {
            artistName = artistName.substring(0, artistName.length() -3);
        }
        return artistName;
    }

    public RealmList<OfflineArtistModel> getArtists() {
        return realmGet$artists();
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

    public String getId() {
        return realmGet$id();
    }

    public String getName() {
        // The language preference is read on each call, so the track name follows the current
        // application language.
        boolean AR = Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage());
        return AR ? getNameAr() : getNameEn();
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

    public String getStreamingURL() {
        return realmGet$streamingURL();
    }

    public String getTrackType() {
        return realmGet$trackType();
    }

    public boolean isAd() {
       return realmGet$isAd();
    }

    public boolean isDownloaded() {
       return realmGet$downloaded();
    }

    @Override
    public String realmGet$albumGuid() {
        return albumGuid;
    }

    @Override
    public String realmGet$albumNameAr() {
        return albumNameAr;
    }

    @Override
    public String realmGet$albumNameEn() {
        return albumNameEn;
    }

    @Override
    public RealmList realmGet$artists() {
        return artists;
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
    public boolean realmGet$isAd() {
        return isAd;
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
    public String realmGet$streamingURL() {
        return streamingURL;
    }

    @Override
    public String realmGet$trackType() {
        return trackType;
    }

    @Override
    public void realmSet$albumGuid(String albumGuid) {
        this.albumGuid = albumGuid;
    }

    @Override
    public void realmSet$albumNameAr(String albumNameAr) {
        this.albumNameAr = albumNameAr;
    }

    @Override
    public void realmSet$albumNameEn(String albumNameEn) {
        this.albumNameEn = albumNameEn;
    }

    @Override
    public void realmSet$artists(RealmList<OfflineArtistModel> artists) {
        this.artists = artists;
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
    public void realmSet$isAd(boolean isAd) {
        this.isAd = isAd;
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
    public void realmSet$streamingURL(String streamingURL) {
        this.streamingURL = streamingURL;
    }

    @Override
    public void realmSet$trackType(String trackType) {
        this.trackType = trackType;
    }

    public void setAd(boolean ad) {
        realmSet$isAd(ad);
    }

    public void setAlbumGuid(String albumGuid) {
        realmSet$albumGuid(albumGuid);
    }

    public void setAlbumNameAr(String albumNameAr) {
        realmSet$albumNameAr(albumNameAr);
    }

    public void setAlbumNameEn(String albumNameEn) {
        realmSet$albumNameEn(albumNameEn);
    }

    public void setArtists(RealmList<OfflineArtistModel> artists) {
        realmSet$artists(artists);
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
     * Rebuilds id from the new guid and whatever trackType is currently stored.
     */
    public void setGuid(String guid) {
        realmSet$guid(guid);
        setId();
    }

    /**
     * Sets the key directly, without the guid:trackType form; a later call to setGuid or
     * setTrackType overwrites this value.
     */
    public void setId(String id) {
        realmSet$id(id);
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

    public void setStreamingURL(String streamingURL) {
        realmSet$streamingURL(streamingURL);
    }

    /**
     * Rebuilds id from the stored guid and the new type. If guid is still null, the key starts
     * with "null:".
     */
    public void setTrackType(String trackType) {
        realmSet$trackType(trackType);
        setId();
    }
}
