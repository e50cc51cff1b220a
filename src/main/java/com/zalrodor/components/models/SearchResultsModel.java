/*
 * Groups a full search response: one top result plus separate lists of songs, performers, bands
 * and albums, all made of SearchResultModel entries. It can be filled at once through the
 * five-argument constructor, or built empty and filled with setters. isEmpty then tells whether
 * anything was found. The constants name the keys for the response sections and the category type
 * labels.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class SearchResultsModel {

    SearchResultModel topResult;
    ArrayList<SearchResultModel> songs;
    ArrayList<SearchResultModel> performers;
    ArrayList<SearchResultModel> bands;
    ArrayList<SearchResultModel> albums;

    public SearchResultsModel(SearchResultModel topResult, ArrayList<SearchResultModel> songs, ArrayList<SearchResultModel> performers,
                              ArrayList<SearchResultModel> bands, ArrayList<SearchResultModel> albums) {
        this.topResult = topResult;
        this.songs = songs;
        this.performers = performers;
        this.bands = bands;
        this.albums = albums;
    }

    /**
     * Leaves every field null; all five must be set before isEmpty is called.
     */
    public SearchResultsModel() {}

    public ArrayList<SearchResultModel> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<SearchResultModel> albums) {
        this.albums = albums;
    }

    public ArrayList<SearchResultModel> getBands() {
        return bands;
    }

    public void setBands(ArrayList<SearchResultModel> bands) {
        this.bands = bands;
    }

    public ArrayList<SearchResultModel> getPerformers() {
        return performers;
    }

    public void setPerformers(ArrayList<SearchResultModel> performers) {
        this.performers = performers;
    }

    public ArrayList<SearchResultModel> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SearchResultModel> songs) {
        this.songs = songs;
    }

    public SearchResultModel getTopResult() {
        return topResult;
    }

    public void setTopResult(SearchResultModel topResult) {
        this.topResult = topResult;
    }

    /**
     * True only when all four lists are empty and the top result's guid is the empty string. A
     * null list, null top result or null guid raises NullPointerException. Example: no songs,
     * performers, bands or albums but a top result with guid "x" gives false.
     */
    public boolean isEmpty() {

        return performers.isEmpty()
                && bands.isEmpty()
                && songs.isEmpty()
                && albums.isEmpty()
                && topResult.getGuid().isEmpty();
    }

    public static final String KEY_SEARCH_RESULTS = "search_results";
    public static final String KEY_TOP_RESULT = "top_result";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_HIT = "hit";
    public static final String KEY_HITS = "hits";

    /**
     * Four category type labels, one for each list kind held above.
     */
    public static final String CATEGORY_TYPE_PERFORMERS_SINGERS = "performers_singers";
    public static final String CATEGORY_TYPE_BANDS = "bands";
    public static final String CATEGORY_TYPE_SONGS = "songs";
    public static final String CATEGORY_TYPE_ALBUMS = "albums";
}
