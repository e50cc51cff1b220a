/*
 * Holds one liked track: its Arabic and English names, heart category and status, song guid, like
 * id, privacy flag, user id, cover URL, artists, and album guid and names. The six-argument
 * constructor fills only the like fields, leaving names, cover, artists and album data null until
 * their setters run. getName and getAlbumName choose the Arabic or English value from the
 * application language, read through Managers and Utils on every call. getArtistName joins the
 * artists' names into one string.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class LikedTrackModel {
    public final static String KEY_ID = "id";
    public final static String KEY_IS_PRIVATE = "is_private";
    public final static String KEY_NAME_AR = "name_ar";
    public final static String KEY_NAME_EN = "name_en";
    public final static String KEY_HEART_CATEGORY = "heart_category";
    public final static String KEY_HEART_STATUS = "heart_status";
    public final static String KEY_GUID = "guid";
    public final static String KEY_USER = "user";
    public final static String KEY_ARTISTS = "artists";
    public final static String KEY_COVER_URL = "albumCoverURL";
    public final static String KEY_ALBUM_GUID = "albumGuid";
    public final static String KEY_ALBUM_NAME_AR = "albumNameAr";
    public final static String KEY_ALBUM_NAME_EN = "albumNameEn";

    private String nameAr;
    private String nameEn;
    /**
     * heartCategory and heartStatus hold plain ints with no range check, and no method here
     * interprets them.
     */
    private int heartCategory;
    private int heartStatus;
    private String songGuid;
    private int id;
    private boolean isPrivate;
    private int userId;
    private String coverURL;
    private ArrayList<ArtistModel> artists;
    private String albumGuid;

    private String albumNameEn;

    private String albumNameAr;

    /**
     * Leaves every field at its default: null for the strings and the artist list, 0 or false for
     * the rest.
     */
    public LikedTrackModel() {

    }

    public LikedTrackModel(int heartCategory, int heartStatus, String songGuid, int id, boolean isPrivate, int userId) {
        this.heartCategory = heartCategory;
        this.heartStatus = heartStatus;
        this.songGuid = songGuid;
        this.id = id;
        this.isPrivate = isPrivate;
        this.userId = userId;
    }

    public String getAlbumGuid() {
        return albumGuid;
    }

    /**
     * The language is looked up on each call, so a language change in preferences shows on the
     * next call without rebuilding the model; the chosen field may still be null.
     */
    public String getAlbumName() {
        if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage())) {
            return getAlbumNameAr();
        } else {
            return getAlbumNameEn();
        }
    }
    public String getAlbumNameAr() {
        return albumNameAr;
    }

    public String getAlbumNameEn() {
        return albumNameEn;
    }

    /**
     * Fails with a NullPointerException when setArtists was never called, instead of returning an
     * empty string.
     */
    public String getArtistName() {
        if (artists == null) {
            throw new NullPointerException("Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }
        String artistsString = "";

        // Each name gets a trailing comma and space, and the last two characters are cut
        // afterwards: for names A and B this builds "A, B, " and returns "A, B", while an empty
        // list returns an empty string.
        for (ArtistModel artistModel : artists) {
            artistsString += artistModel.getName() + ", ";
        }
        if (artistsString.length() > 0) {
            artistsString = artistsString.substring(0, artistsString.length() - 2);
        }
        return artistsString;
    }

    public ArrayList<ArtistModel> getArtists() {
        return artists;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public int getHeartCategory() {
        return heartCategory;
    }

    public int getHeartStatus() {
        return heartStatus;
    }

    public int getId() {
        return id;
    }

    /**
     * Uses the same per-call language choice as getAlbumName, applied to the track's own names.
     */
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


    public String getSongGuid() {
        return songGuid;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setAlbumGuid(String albumGuid) {
        this.albumGuid = albumGuid;
    }

    public void setAlbumNameAr(String albumNameAr) {
        this.albumNameAr = albumNameAr;
    }

    public void setAlbumNameEn(String albumNameEn) {
        this.albumNameEn = albumNameEn;
    }

    /**
     * Stores the list reference as given; getArtists returns that same list.
     */
    public void setArtists(ArrayList<ArtistModel> artists) {
        this.artists = artists;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setHeartCategory(int heartCategory) {
        this.heartCategory = heartCategory;
    }

    public void setHeartStatus(int heartStatus) {
        this.heartStatus = heartStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setSongGuid(String songGuid) {
        this.songGuid = songGuid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
