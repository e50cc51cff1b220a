/*
 * Stores an album for offline use as a Realm object: guid, cover image, Arabic and English names,
 * artists and tracks as RealmLists, release and physical dates, a download date, an order and a
 * downloaded flag. The primary key id is never set directly; setGuid copies the guid into it, so
 * the two stay equal as long as the guid is set through that setter. getName picks the language
 * from application preferences, and the two artist-name getters join artist names with different
 * separators.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OfflineAlbumModel extends RealmObject {
    @PrimaryKey
    private String id;

    private String guid;
    private String coverImage;
    private String nameAr;
    private String nameEn;
    private RealmList<OfflineArtistModel> artists;
    private String releaseDate;
    private String physicalDate;
    private RealmList<OfflineTrackModel> tracks;
    private long dateDownloaded;
    private int order;

    /**
     * Package-private, unlike the other fields, so code in the same package can read or set it
     * directly.
     */
    boolean downloaded;

    /**
     * Realm builds instances through this no-argument constructor. It sets dateDownloaded to -1,
     * the value it keeps until setDateDownloaded runs.
     */
    public OfflineAlbumModel() {
        setDateDownloaded(-1);
    }

    /**
     * Private and called from setGuid, so id follows guid; a null guid makes id null too.
     */
    private void setId() {
        this.id = getGuid();
    }

    /**
     * Throws when no artist list was set. Otherwise each name is followed by a comma and a space
     * and the last two characters are cut, so A and B give "A, B".
     */
    public String getArtistName() {
        if (artists == null) {
            throw new NullPointerException("Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }
        String artistsString = "";

        for (OfflineArtistModel artistModel : artists) {
            artistsString += artistModel.getName() + ", ";
        }
        if (artistsString.length() > 0) {
            artistsString = artistsString.substring(0, artistsString.length() - 2);
        }
        return artistsString;
    }

    /**
     * Uses English names and the three-character " - " separator, cut by 3 at the end: A and B
     * give "A - B", and an empty list gives an empty string.
     */
    public String getArtistNameEn() {
        if (artists == null) {
            throw new NullPointerException("Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }
        String artistsString = "";

        for (OfflineArtistModel artistModel : artists) {
            artistsString += artistModel.getNameEn() + " - ";
        }
        if (artistsString.length() > 0) {
            artistsString = artistsString.substring(0, artistsString.length() - 3);
        }
        return artistsString;
    }

    public RealmList<OfflineArtistModel> getArtists() {
        return artists;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public long getDateDownloaded() {
        return dateDownloaded;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage())) {
            return getNameAr();
        } else {
            return getNameEn();
        }
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getOrder() {
        return order;
    }

    public String getPhysicalDate() {
        return physicalDate;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public RealmList<OfflineTrackModel> getTracks() {
        return tracks;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setArtists(RealmList<OfflineArtistModel> artists) {
        this.artists = artists;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDateDownloaded(long dateDownloaded) {
        this.dateDownloaded = dateDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setGuid(String guid) {
        this.guid = guid;
        setId();
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPhysicalDate(String physicalDate) {
        this.physicalDate = physicalDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setTracks(RealmList<OfflineTrackModel> tracks) {
        this.tracks = tracks;
    }
}
