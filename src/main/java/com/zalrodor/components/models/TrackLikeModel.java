/*
 * Holds a song id and whether it is liked; id starts at 0 and liked at false until set. KEY_ID
 * maps id to songId.
 */
package com.zalrodor.components.models;

public class TrackLikeModel {

    private int id;
    private boolean liked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public static final String KEY_ID = "songId";
    public static final String KEY_LIKED = "liked";
    public static final String KEY_MAIN = "like";
}
