/*
 * Holds one playable track: localized track and album names, guids, id, cover image, song,
 * streaming and overlay URLs, an ad flag and the list of ArtistModel artists. The localized
 * getters check the application language through the preferences manager on each call and return
 * the Arabic or English field. The artist-string methods build display text by concatenating over
 * the artist list. Three of them throw a NullPointerException with a message when the list was
 * never set, while getArtistsString iterates without that check.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class TrackModel {

    private ArrayList<ArtistModel> artists;
    private String albumNameAr;
    private String albumNameEn;
    private String albumGuid;
    private String coverImage;
    private String guid;
    private String nameAr;
    private String nameEn;
    private int id;
    private String songURL;
    private String streamingURL;
    private String overlayURL;

    /**
     * Exposed through isAd and setAd; false until set.
     */
    private boolean isAd;


    /**
     * No fallback: returns null if the album name for the chosen language was never set.
     */
    public String getAlbumName() {
        if (Utils.getInstance().isArabicLanguage(
                Managers.getPreferencesManager().getApplicationLanguage()
        )) {
            return getAlbumNameAr();
        } else {
            return getAlbumNameEn();
        }
    }

    public String getAlbumNameAr() {
        return albumNameAr;
    }

    public void setAlbumNameAr(String albumName) {
        this.albumNameAr = albumName;
    }

    public String getAlbumNameEn() {
        return albumNameEn;
    }

    public void setAlbumNameEn(String albumName) {
        this.albumNameEn = albumName;
    }


    public String getAlbumGuid() {
        return albumGuid;
    }

    public void setAlbumGuid(String albumGuid) {
        this.albumGuid = albumGuid;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setNameAr(String name) {
        this.nameAr = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /**
     * Uses each artist's localized getName, so the result follows the app language. Example:
     * artists A and B build "A, B, ", and cutting the last two characters gives "A, B"; an empty
     * list gives "".
     */
    public String getArtistName() {

        if (artists == null) {
            throw new NullPointerException(
                    "Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }

        String artistName = "";

        for (ArtistModel artist : artists) {
            artistName += artist.getName() + ", ";
        }

        if (artistName.length() > 0) {
            artistName = artistName.substring(0, artistName.length() - 2);
        }

        return artistName;
    }

    public String getArtistNameEn() {

        if (artists == null) {
            throw new NullPointerException(
                    "Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }

        // Uses English names with a " - " separator. Example: A and B build "A - B - ", cut by
        // three characters to "A - B". An empty list leaves the string empty, so the cut is
        // skipped.
        String artistName = "";

        for (ArtistModel artist : artists) {
            artistName += artist.getNameEn() + " - ";
        }

        // strip the trailing " - " separator
        if (artistName.length() > 0) {
            artistName = artistName.substring(0, artistName.length() - 3);
        }

        return artistName;
    }

    /**
     * Returns the stored list itself, so changes the caller makes affect this track.
     */
    public ArrayList<ArtistModel> getArtists() {

        if (artists == null) {
            throw new NullPointerException(
                    "Artists were not initialized. You need to use TrackManager and listen for OnSuccess result.");
        }

        return artists;
    }

    /**
     * Appends each artist as localized name, colon, guid, then the _;_ marker, which stays after
     * the last entry too. Example: A (g1) and B (g2) give "A:g1_;_B:g2_;_". An empty list gives
     * "", and a null list raises NullPointerException from the loop.
     */
    public String getArtistsString() {

        String artistsString = "";

        for (ArtistModel artistModel : artists) {
                artistsString += artistModel.getName() + ":" + artistModel.getGuid() + "_;_";
        }

        return artistsString.substring(0, artistsString.length());
    }

    public void setArtists(ArrayList<ArtistModel> artists) {
        this.artists = artists;
    }

    public String getStreamingURL() {
        return streamingURL;
    }

    public void setStreamingURL(String streamingURL) {
        this.streamingURL = streamingURL;
    }

    public String getOverlayURL() {
        return overlayURL;
    }

    public void setOverlayURL(String overlayURL) {
        this.overlayURL = overlayURL;
    }

    public String getSongURL() {
        return songURL;
    }

    public void setSongURL(String songURL) {
        this.songURL = songURL;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME_EN = "nameEn";
    public static final String KEY_NAME_AR = "nameAr";

    public static final String KEY_ALBUM_NAME_EN = "albumNameEn";
    public static final String KEY_ALBUM_NAME_AR = "albumNameAr";


    public static final String KEY_ALBUM_GUID = "albumGuid";
    /**
     * The cover image uses the albumCoverURL key and the main object uses song; KEY_MESSAGE has no
     * matching field in this class.
     */
    public static final String KEY_COVER_IMAGE = "albumCoverURL";
    public static final String KEY_MAIN = "song";
    public static final String KEY_ARTISTS = "artists";
    public static final String KEY_ID = "id";
    public static final String KEY_SONG_URL = "songURL";
    public static final String KEY_STREAMING_URL = "streamingURL";
    public static final String KEY_OVERLAY_URL = "overlayURL";
    public static final String KEY_IS_AD = "isAd";
    public static final String KEY_MESSAGE = "message";
}
