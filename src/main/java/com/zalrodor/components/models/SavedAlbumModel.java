/*
 * Holds a saved album with Arabic and English names, a group, a cover image and a list of artists.
 * getName chooses one of the two names from the application language, which it reads from the
 * preferences manager on every call. The artist accessors build display strings from the artist
 * list and throw if setArtists has not supplied a list.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;

import java.util.ArrayList;

public class SavedAlbumModel {

    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME_EN = "name_en";
    public static final String KEY_NAME_AR = "name_ar";
    public static final String KEY_GROUP = "group";
    public static final String KEY_ARTISTS = "artists";
    public static final String KEY_COVER_IMAGE = "albumCoverURL";

    private String guid;
    private String nameAr;
    private String nameEn;
    private String group;
    private String coverImage;
    private ArrayList<ArtistModel> artists;

    /**
     * Joins each artist's getName with ", " and then cuts the trailing two characters. For artists
     * A and B this builds "A, B, " and returns "A, B". An empty list gives "", and the length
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
     * Same as getArtistName, but uses getNameEn with the three-character separator " - ", so A and
     * B give "A - B".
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
     * Returns the stored list itself, not a copy; it throws instead of returning null.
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
     * example, two artists give "A:g1_;_B:g2_;_". This method has no null check of its own, so a
     * null list fails inside the loop without the custom message.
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

    /**
     * Returns nameAr when the application language counts as Arabic and nameEn otherwise. It does
     * not fall back to the other name if the chosen one is null.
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

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
