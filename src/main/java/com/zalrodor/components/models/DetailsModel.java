/*
 * Bundles the user-specific state of a track, album, station, smart radio and the album's
 * performers. All flags are boxed Booleans passed to the constructor, so any of them can be null,
 * and the getters return them unchanged. There are no setters. Performer status is available two
 * ways: the savedPerformers list of strings is returned as is, while isPerformerSaved scans only
 * albumPerformers.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class DetailsModel {
    public static final String KEY_TRACK_LIKED = "track_liked";
    public static final String KEY_TRACK_SAVED = "track_saved";
    public static final String KEY_ALBUM_SAVED = "album_saved";
    public static final String KEY_STATION_SAVED = "station_saved";
    public static final String KEY_ALBUM_PERFORMERS = "album_performers";
    public static final String KEY_SAVED_PERFORMERS = "saved_performers";
    public static final String KEY_SMART_RADIO_SAVED = "smart_radio_saved";

    ////////////////
    // Properties //
    ///////////////
    private Boolean trackLiked;
    private Boolean trackSaved;
    private Boolean albumSaved;
    private Boolean stationSaved;
    /**
     * Each entry carries its own saved flag and guid, and isPerformerSaved searches these entries.
     */
    private ArrayList<DetailsArtistModel> albumPerformers;
    /**
     * Returned by getSavedPerformers only. isPerformerSaved does not read it.
     */
    private ArrayList<String> savedPerformers;
    private Boolean smartRadioSaved;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                       Constructor                              //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public DetailsModel(Boolean trackLiked, Boolean trackSaved, Boolean albumSaved, Boolean stationSaved, Boolean smartRadioSaved, ArrayList<DetailsArtistModel> albumPerformers, ArrayList<String> savedPerformers) {
        // smartRadioSaved is the fifth argument, before the two lists. The five Booleans sit next
        // to each other, so swapping them compiles silently.
        this.trackLiked = trackLiked;
        this.trackSaved = trackSaved;
        this.albumSaved = albumSaved;
        this.stationSaved = stationSaved;
        this.smartRadioSaved = smartRadioSaved;
        this.albumPerformers = albumPerformers;
        this.savedPerformers = savedPerformers;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public ArrayList<DetailsArtistModel> getAlbumPerformers() {
        return albumPerformers;
    }

    public ArrayList<String> getSavedPerformers() {
        return savedPerformers;
    }

    public Boolean isAlbumSaved() {
        return albumSaved;
    }

    /**
     * Scans the list in order and returns true at the first artist that is saved and whose guid
     * equals the argument. With [A(saved=false, "g1"), B(saved=true, "g2")], "g2" gives true and
     * "g1" gives false. A null list or no match gives false.
     */
    public Boolean isPerformerSaved(String guid) {
        if (albumPerformers != null) {
            for(DetailsArtistModel artist:albumPerformers) {
                // The saved flag is checked first, so the guid comparison runs only for saved
                // artists. Every artist in the list needs its saved flag set, or unboxing throws.
                // A null guid argument never matches, because equals(null) is false.
                if (artist.isSaved() && artist.getGuid().equals(guid)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public Boolean isSmartRadioSaved() {
        return smartRadioSaved;
    }

    public Boolean isStationSaved() {
        return stationSaved;
    }

    public Boolean isTrackLiked() {
        return trackLiked;
    }

    public Boolean isTrackSaved() {
        return trackSaved;
    }
}
