/*
 * Holds one track as it appears in search data: English and Arabic track and album names, the
 * album guid, cover art and a list of SearchArtistModel artists. getName and getAlbum each check
 * the application language through the preferences manager on every call and return the Arabic or
 * English field. SearchArtistModel in turn holds lists of this type, so the two nest inside each
 * other.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class SearchTrackModel {

    /**
     * Stored by reference with no null guard, so getArtists returns null until setArtists runs.
     */
    private ArrayList<SearchArtistModel> artists;
    private String album;
    private String albumAr;
    private String albumEn;
    private String albumGUID;
    private String coverArt;
    private String guid;
    private String name;
    private String nameAr;
    private String nameEn;

    /**
     * No fallback between languages: an unset albumAr yields null here under an Arabic app
     * language, even if albumEn is set.
     */
    public String getAlbum() {
        if (Utils.getInstance().isArabicLanguage(
                Managers.getPreferencesManager().getApplicationLanguage()
        )) {
            return getAlbumAr();
        } else {
            return getAlbumEn();
        }
    }

    public String getAlbumAr() {
        return albumAr;
    }

    public void setAlbumAr(String albumAr) {
        this.albumAr = albumAr;
    }

    public String getAlbumEn() {
        return albumEn;
    }

    public void setAlbumEn(String albumEn) {
        this.albumEn = albumEn;
    }

    public String getAlbumGUID() {
        return albumGUID;
    }

    public void setAlbumGUID(String albumGUID) {
        this.albumGUID = albumGUID;
    }

    public ArrayList<SearchArtistModel> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<SearchArtistModel> artists) {
        this.artists = artists;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public void setCoverArt(String coverArt) {
        this.coverArt = coverArt;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        if (Utils.getInstance().isArabicLanguage(
                Managers.getPreferencesManager().getApplicationLanguage())) {
            return getNameAr();
        } else {
            return getNameEn();
        }
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public static final String KEY_ARTISTS = "artists";
    public static final String KEY_ALBUM_NAME_EN = "albumNameEn";
    public static final String KEY_ALBUM_NAME_AR = "albumNameAr";
    public static final String KEY_ALBUM_GUID = "albumGuid";
    /**
     * Cover art uses the albumCoverURL key, the same string TrackModel uses for its cover image.
     */
    public static final String KEY_ALBUM_COVER = "albumCoverURL";
    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME_AR = "nameAr";
    public static final String KEY_NAME_EN = "nameEn";
}
