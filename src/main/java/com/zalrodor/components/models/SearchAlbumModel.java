/*
 * Holds one album from search results: a guid, physical and release dates kept as strings, Arabic
 * and English names, a cover URL, and lists of search artists and search tracks. getName chooses
 * the Arabic or English name from the application language, which it reads from the preferences
 * manager on every call. The other members are plain field accessors with no null guards.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class SearchAlbumModel {

    public static final String KEY_GUID = "guid";
    public static final String KEY_PHYSICAL_DATE = "physical_date";
    public static final String KEY_NAME_AR = "name_ar";
    public static final String KEY_NAME_EN = "name_en";
    public static final String KEY_RELEASE_DATE = "release_date";
    public static final String KEY_ARTISTS = "artists";
    public static final String KEY_TRACKS = "tracks";
    /**
     * This key is "albumCoverURL" but the value is stored in the albumCover field.
     */
    public static final String KEY_ALBUM_COVER = "albumCoverURL";

    private String guid;
    /**
     * Both date fields stay as the strings that were set; nothing here parses or compares them.
     */
    private String physicalDate;
    private String nameAr;
    private String nameEn;
    private String name;
    private String releaseDate;
    private String albumCover;
    private ArrayList<SearchArtistModel> artistList;
    private ArrayList<SearchTrackModel> trackList;

    public String getAlbumCover() {
        return albumCover;
    }

    /**
     * Returns the stored list or null if setArtistList was never called. Unlike the saved models,
     * it has no guard that throws.
     */
    public ArrayList<SearchArtistModel> getArtistList() {
        return artistList;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Returns nameAr when the application language counts as Arabic and nameEn otherwise. It does
     * not fall back to the other name when the chosen one is null.
     */
    public String getName() {
        if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()))
            return getNameAr();
        else
            return getNameEn();
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getPhysicalDate() {
        return physicalDate;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Returns the stored list itself, or null if setTrackList was never called.
     */
    public ArrayList<SearchTrackModel> getTrackList() {
        return trackList;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setArtistList(ArrayList<SearchArtistModel> artistList) {
        this.artistList = artistList;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setPhysicalDate(String physicalDate) {
        this.physicalDate = physicalDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setTrackList(ArrayList<SearchTrackModel> trackList) {
        this.trackList = trackList;
    }
}
