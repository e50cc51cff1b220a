/*
 * Holds a tag with its id, names and cover image, plus a list of playlists and a lookup of one
 * playlist by id.
 */
package com.zalrodor.components.models;

import java.util.ArrayList;

public class TagModel {

    private String coverImage;
    private String name;
    private String nameEn;
    private int id;

    /**
     * Throws a NullPointerException with a message when the list was never set, instead of
     * returning null; an empty list is returned as is.
     */
    public ArrayList<PlaylistModel> getPlaylists() {

        if (playlists == null) {
            throw new NullPointerException(
                    "Tracks were not initialized. You need to use PlaylistManager and listen for OnSuccess result.");
        }

        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistModel> playlists) {
        this.playlists = playlists;
    }

    private ArrayList<PlaylistModel> playlists;

    /**
     * Linear scan that returns the first playlist whose id equals the argument, or null when none
     * does. Unlike getPlaylists it has no guard, so a null list fails with a plain
     * NullPointerException. Example: ids 4, 7, 7 and a lookup of 7 returns the second entry.
     */
    public PlaylistModel getPlaylistById(int id) {
        for (PlaylistModel playlistModel : playlists) {
            if (playlistModel.getId() == id)
                return playlistModel;
        }

        return null;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static final String KEY_COVER_IMAGE = "tagImage";
    public static final String KEY_COVER_IMAGE_MULTIPARTNER = "cover_image";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "tag";
    public static final String KEY_MAIN = "partner";
    public static final String KEY_PLAYLISTS = "playlists";

}
