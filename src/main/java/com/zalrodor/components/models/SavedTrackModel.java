/*
 * Holds a saved track: its guid, Arabic and English names, album names and guid, cover image,
 * streaming and overlay URLs, an ad flag, an id and its artists. getName and getAlbumName each
 * choose the Arabic or English value from the application language, read from the preferences
 * manager on every call. The artist accessors build display strings from the artist list and throw
 * until setArtists supplies a non-null list. Every other member is a plain field accessor.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class SavedTrackModel {

    /**
     * KEY_MAIN is "song", which differs from the per-field keys that follow.
     */
    public static final String KEY_MAIN = "song";
    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME_EN = "name_en";
    public static final String KEY_NAME_AR = "name_ar";
    public static final String KEY_ARTISTS = "artists";
    public static final String KEY_ALBUM_NAME_EN = "albumNameEn";
    public static final String KEY_ALBUM_NAME_AR = "albumNameAr";
    public static final String KEY_ALBUM_GUID = "albumGuid";
    public static final String KEY_COVER_IMAGE = "albumCoverURL";
    public static final String KEY_ID = "id";
    public static final String KEY_STREAMING_URL = "streamingURL";
    public static final String KEY_IS_AD = "isAd";
    public static final String KEY_OVERLAY_URL = "overlayURL";
    /**
     * There is no field in this class for the KEY_MESSAGE value.
     */
    public static final String KEY_MESSAGE = "message";

    private String guid;
    private String nameAr;
    private String nameEn;
    /**
     * group has no KEY_ constant; it is only set through setGroup.
     */
    private String group;
    private String albumNameAr;
    private String albumNameEn;
    private String albumGuid;
    private String coverImage;
    private String streamingURL;
    private String overlayURL;
    private ArrayList<ArtistModel> artists;
    private int id;
    /**
     * Read with isAd and written with setAd.
     */
    private boolean isAd;

    public String getAlbumGuid() {
        return albumGuid;
    }

    /**
     * Returns albumNameAr when the application language counts as Arabic and albumNameEn
     * otherwise, without falling back if the chosen one is null.
     */
    public String getAlbumName() {
        if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()))
            return getAlbumNameAr();
        else
            return getAlbumNameEn();
    }

    public String getAlbumNameAr() {
        return albumNameAr;
    }

    public String getAlbumNameEn() {
        return albumNameEn;
    }

    /**
     * Joins each artist's getName with ", " and then cuts the trailing two characters. For artists
     * A and B this builds "A, B, " and returns "A, B". An empty list gives "", since the length
     * check skips the cut. A null list throws with the message below.
     */
    public String getArtistName() {
        if (artists == null) {
            throw new NullPointerException("Artists were not initialized. You need to use " +
                    "TrackManager and listen for OnSuccess result.");
        } else {
            String artistName = "";

            for (ArtistModel model : artists) {
                artistName = artistName + model.getName() + ", ";
            }

            if (artistName.length() > 0) {
                artistName = artistName.substring(0, artistName.length() - 2);
            }

            return artistName;
        }
    }

    /**
     * Like getArtistName, but uses getNameEn with the three-character separator " - ", which is
     * why three characters are cut: A and B give "A - B".
     */
    public String getArtistNameEn() {
        if (artists == null) {
            throw new NullPointerException("Artists were not initialized. You need to use " +
                    "TrackManager and listen for OnSuccess result.");
        } else {
            String artistName = "";

            for (ArtistModel model : artists) {
                artistName = artistName + model.getNameEn() + " - ";
            }

            if (artistName.length() > 0) {
                artistName = artistName.substring(0, artistName.length() - 3);
            }

            return artistName;
        }
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this model; it throws
     * instead of returning null.
     */
    public ArrayList<ArtistModel> getArtists() {
        if (artists == null) {
            throw new NullPointerException("Artists were not initialized. You need to use " +
                    "TrackManager and listen for OnSuccess result.");
        } else {
            return artists;
        }
    }

    /**
     * Writes each artist as name:guid followed by "_;_", including after the last one. For
     * example, artists A/g1 and B/g2 give "A:g1_;_B:g2_;_". There is no null check here, so a null
     * list fails inside the loop without the custom message.
     */
    public String getArtistsString() {
        String artistString = "";

        for (ArtistModel artist : artists) {
            artistString = artistString + artist.getName() + ":" + artist.getGuid() + "_;_";
        }

        artistString = artistString.substring(0, artistString.length());
        return artistString;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getGroup() {
        return group;
    }

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns nameAr when the application language counts as Arabic and nameEn otherwise, without
     * falling back if the chosen one is null.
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

    public String getOverlayURL() {
        return overlayURL;
    }

    public String getStreamingURL() {
        return streamingURL;
    }

    public boolean isAd() {
        return isAd;
    }

    /**
     * Assigns the field directly because the parameter name, ad, differs from the field name.
     */
    public void setAd(boolean ad) {
        isAd = ad;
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

    public void setArtists(ArrayList<ArtistModel> artists) {
        this.artists = artists;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setOverlayURL(String overlayURL) {
        this.overlayURL = overlayURL;
    }

    public void setStreamingURL(String streamingURL) {
        this.streamingURL = streamingURL;
    }
}
