/*
 * Holds one artist's data: names, genres and types stored once per language, plus location, photo
 * and nested album and track models. Each localized pair is read through one getter. That getter
 * asks the preferences manager for the current application language on every call. It returns the
 * Arabic value when Utils reports that language as Arabic, and the English one otherwise. The
 * string constants name the key for each field, plus a separate camelCase name pair labelled for
 * album entries.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class SearchArtistModel {

    private ArrayList<String> artistGenres;
    /**
     * The Arabic and English lists are filled separately through their own setters. If only one is
     * set, the other language gets null from getArtistGenres.
     */
    private ArrayList<String> artistGenresAr;
    private ArrayList<String> artistGenresEn;
    private ArrayList<String> artistTypes;
    private ArrayList<String> artistTypesAr;
    private ArrayList<String> artistTypesEn;
    /**
     * Three album lists kept apart by role. Each setter and getter hands the list over by
     * reference, with no copy made.
     */
    private ArrayList<SearchAlbumModel> appearsAlbums;
    private ArrayList<SearchAlbumModel> ownerAlbums;
    private ArrayList<SearchAlbumModel> singleAlbums;
    private ArrayList<SearchTrackModel> sampleSongs;
    private ArrayList<SearchTrackModel> tracks;
    /**
     * Single album and track references for the newest release, separate from the lists above;
     * either stays null if never set.
     */
    private SearchAlbumModel latestAlbum;
    private SearchTrackModel latestSingle;
    /**
     * Kept as a plain string; nothing here parses it as a date.
     */
    private String activeSince;
    private String artistCity;
    private String artistCountry;
    private String guid;
    private String name;
    private String nameAr;
    private String nameEn;
    private String photo;

    public String getArtistCity() {
        return artistCity;
    }

    public void setArtistCity(String artistCity) {
        this.artistCity = artistCity;
    }

    public ArrayList<SearchAlbumModel> getOwnerAlbums() {
        return ownerAlbums;
    }

    public void setOwnerAlbums(ArrayList<SearchAlbumModel> ownerAlbums) {
        this.ownerAlbums = ownerAlbums;
    }

    public ArrayList<SearchAlbumModel> getSingleAlbums() {
        return singleAlbums;
    }

    public void setSingleAlbums(ArrayList<SearchAlbumModel> singleAlbums) {
        this.singleAlbums = singleAlbums;
    }

    public ArrayList<SearchTrackModel> getSampleSongs() {
        return sampleSongs;
    }

    public void setSampleSongs(ArrayList<SearchTrackModel> sampleSongs) {
        this.sampleSongs = sampleSongs;
    }

    public String getActiveSince() {
        return activeSince;
    }

    public void setActiveSince(String activeSince) {
        this.activeSince = activeSince;
    }

    public String getArtistCountry() {
        return artistCountry;
    }

    public void setArtistCountry(String artistCountry) {
        this.artistCountry = artistCountry;
    }

    /**
     * The language check runs on every call rather than being cached, so a change of language in
     * preferences takes effect on the next read. The result is the stored list itself, or null if
     * that language's list was never set.
     */
    public ArrayList<String> getArtistGenres() {

        if (Utils.getInstance().isArabicLanguage(
                Managers.getPreferencesManager().getApplicationLanguage()
        )) {
            return getArtistGenresAr();
        } else {
            return getArtistGenresEn();
        }
    }

    public ArrayList<String> getArtistGenresAr() {
        return artistGenresAr;
    }

    public void setArtistGenresAr(ArrayList<String> artistGenresAr) {
        this.artistGenresAr = artistGenresAr;
    }

    public ArrayList<String> getArtistGenresEn() {
        return artistGenresEn;
    }

    public void setArtistGenresEn(ArrayList<String> artistGenresEn) {
        this.artistGenresEn = artistGenresEn;
    }

    /**
     * Same per-call language switch as getArtistGenres, applied to the type lists.
     */
    public ArrayList<String> getArtistTypes() {

        if (Utils.getInstance().isArabicLanguage(
                Managers.getPreferencesManager().getApplicationLanguage()
        )) {
            return getArtistTypesAr();
        } else {
            return getArtistTypesEn();
        }
    }

    public ArrayList<String> getArtistTypesAr() {
        return artistTypesAr;
    }

    public void setArtistTypesAr(ArrayList<String> artistTypesAr) {
        this.artistTypesAr = artistTypesAr;
    }

    public ArrayList<String> getArtistTypesEn() {
        return artistTypesEn;
    }

    public void setArtistTypesEn(ArrayList<String> artistTypesEn) {
        this.artistTypesEn = artistTypesEn;
    }

    public ArrayList<SearchAlbumModel> getAppearsAlbums() {
        return appearsAlbums;
    }

    public void setAppearsAlbums(ArrayList<SearchAlbumModel> appearsAlbums) {
        this.appearsAlbums = appearsAlbums;
    }

    public ArrayList<SearchTrackModel> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<SearchTrackModel> tracks) {
        this.tracks = tracks;
    }

    public SearchAlbumModel getLatestAlbum() {
        return latestAlbum;
    }

    public void setLatestAlbum(SearchAlbumModel latestAlbum) {
        this.latestAlbum = latestAlbum;
    }

    public SearchTrackModel getLatestSingle() {
        return latestSingle;
    }

    public void setLatestSingle(SearchTrackModel latestSingle) {
        this.latestSingle = latestSingle;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Chooses nameAr or nameEn by the current application language with no fallback. An artist
     * with only an English name yields null while the app language is Arabic.
     */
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public static final String KEY_ACTIVE_SINCE = "active_since";
    public static final String KEY_APPEARS_ALBUMS = "appears_albums";
    public static final String KEY_ARTIST_CITY = "city";
    public static final String KEY_ARTIST_COUNTRY = "country";
    public static final String KEY_ARTIST_GENRES = "genres";
    public static final String KEY_ARTIST_TYPES = "types";
    public static final String KEY_GUID = "guid";
    /**
     * latest_owner is the key for latestAlbum; the key and the field name differ, so match by this
     * constant and not by the field name.
     */
    public static final String KEY_LATEST_ALBUM = "latest_owner";
    public static final String KEY_LATEST_SINGLE = "latest_single_track";
    public static final String KEY_NAME_AR = "name_ar";
    public static final String KEY_NAME_EN = "name_en";
    public static final String KEY_OWNER_ALBUMS = "owner_albums";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_SAMPLE_SONGS = "sample_songs";
    public static final String KEY_SINGLE_ALBUMS = "single_albums";
    public static final String KEY_TRACKS = "tracks";

    /**
     * camelCase name keys, unlike the snake_case name_ar and name_en above.
     */
    public static final String KEY_NAME_EN_IN_ALBUM = "nameEn";
    public static final String KEY_NAME_AR_IN_ALBUM = "nameAr";


    public static final String TYPE_ARTIST_NOT_AVAIALBLE = "Not Available";

}
