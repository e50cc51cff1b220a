/*
 * Tracks like state for four categories (song, performance, words and melody), each held in its
 * own LikeItem with an id, a privacy flag and a status. The int category codes 1 to 4 pick which
 * LikeItem a call reads or writes. updateLikeObject fills one item, the getters read an id or a
 * status by code, getLikedCount tallies statuses equal to KEY_STATUS_LIKE, and resetModel clears
 * statuses only. A single guid is kept for the whole object and is overwritten on each update.
 */
package com.zalrodor.components.models;

public class LikeStatusModel {
    public static final String KEY_HEART_CATEGORY = "heart_category";
    public static final String KEY_STATUS = "heart_status";
    public static final String KEY_ID = "id";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_GUID = "guid";

    public static final int KEY_STATUS_LIKE = 1;
    public static final int KEY_STATUS_UNLIKE = 0;

    public static final int KEY_SONG_ID = 1;
    public static final int KEY_PERFORMANCE_ID = 2;
    public static final int KEY_WORDS_ID = 3;
    public static final int KEY_MELODY_ID = 4;

    LikeItem performanceLike = new LikeItem();
    LikeItem songLike = new LikeItem();
    LikeItem wordsLike = new LikeItem();
    LikeItem melodyLike = new LikeItem();

    private String guid;

    /**
     * Starts with id 0, not private and unliked, so a fresh model reports zero likes.
     */
    class LikeItem {
        public int id = 0;
        public boolean is_private = false;
        public int status = KEY_STATUS_UNLIKE;
    }

    /**
     * Codes outside 1 to 4 return -1 instead of any item's id.
     */
    public int getLikeIDByCategory(int heart_category) {
        switch (heart_category) {
            case KEY_SONG_ID:
                return songLike.id;
            case KEY_PERFORMANCE_ID:
                return performanceLike.id;
            case KEY_WORDS_ID:
                return wordsLike.id;
            case KEY_MELODY_ID:
                return melodyLike.id;
            default:
                return -1;
        }
    }

    /**
     * Counts only statuses exactly equal to 1, so any other stored value counts as not liked; for
     * example, song liked and melody liked with the rest at 0 gives 2.
     */
    public int getLikedCount() {
        int count = 0;
        if (performanceLike.status == KEY_STATUS_LIKE) {
            count++;
        }
        if (songLike.status == KEY_STATUS_LIKE) {
            count++;
        }
        if (wordsLike.status == KEY_STATUS_LIKE) {
            count++;
        }
        if (melodyLike.status == KEY_STATUS_LIKE) {
            count++;
        }

        return count;
    }

    public int getStatusByCategory(int heart_category) {
        switch (heart_category) {
            case KEY_SONG_ID:
                return songLike.status;
            case KEY_PERFORMANCE_ID:
                return performanceLike.status;
            case KEY_WORDS_ID:
                return wordsLike.status;
            case KEY_MELODY_ID:
                return melodyLike.status;
            default:
                return -1;
        }
    }

    /**
     * Sets only the four statuses back to unliked; ids, privacy flags and the guid keep their last
     * values.
     */
    public void resetModel() {
        performanceLike.status = KEY_STATUS_UNLIKE;
        songLike.status = KEY_STATUS_UNLIKE;
        wordsLike.status = KEY_STATUS_UNLIKE;
        melodyLike.status = KEY_STATUS_UNLIKE;
    }

    /**
     * The status is stored as given, with no check that it is 0 or 1. An unknown category changes
     * no LikeItem but still replaces the guid.
     */
    public void updateLikeObject(int heartCategory, int heartStatus, int id, boolean isPrivate, String guid) {
        switch (heartCategory) {
            case KEY_SONG_ID:
                songLike.status = heartStatus;
                songLike.id = id;
                songLike.is_private = isPrivate;
                break;
            case KEY_PERFORMANCE_ID:
                performanceLike.status = heartStatus;
                performanceLike.id = id;
                performanceLike.is_private = isPrivate;
                break;
            case KEY_WORDS_ID:
                wordsLike.status = heartStatus;
                wordsLike.id = id;
                wordsLike.is_private = isPrivate;
                break;
            case KEY_MELODY_ID:
                melodyLike.status = heartStatus;
                melodyLike.id = id;
                melodyLike.is_private = isPrivate;
                break;
        }
        this.guid = guid;
    }
}
