/*
 * Stores a user playlist for offline use as a Realm record: name, owner, order, flags, song count,
 * cover URLs and a list of OfflineTrackModel tracks. Among the public setters, only setPlaylistId
 * fills the integer primary key id, by copying the playlist id into it, so it must be called
 * before the record is saved or the key stays at 0. Covers are held as a RealmList of RealmString
 * wrappers and are turned into and out of String arrays by getCovers and setCovers. Every public
 * accessor goes through realmGet$/realmSet$, so a RealmObjectProxy subclass can supply the
 * storage.
 */
package com.zalrodor.components.models;

import io.realm.OfflineCustomPlaylistModelRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class OfflineCustomPlaylistModel extends RealmObject implements OfflineCustomPlaylistModelRealmProxyInterface {

    /**
     * Each entry is a RealmString wrapper around one cover string; callers that want plain strings
     * should use getCovers and setCovers, which do the wrapping and unwrapping.
     */
    private RealmList<RealmString> covers;
    private long dateDownloaded;
    private boolean downloaded;
    @PrimaryKey
    private int id;
    private long modifiedDate;
    private String name;
    private int order;
    private int playlistId;
    private RealmList<OfflineTrackModel> tracks;
    private int user;
    private int songCount;
    private boolean isPrivate;

    public OfflineCustomPlaylistModel()
    {
        // A proxy instance gets its object context injected here; an unmanaged instance built with
        // new skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // dateDownloaded starts at -1 and keeps that value until setDateDownloaded stores another
        // one.
        realmSet$dateDownloaded(-1L);
    }

    /**
     * Keeps the primary key equal to playlistId. For example, setPlaylistId(42) leaves both
     * playlistId and id at 42.
     */
    private void setId()
    {
        realmSet$id(realmGet$playlistId());
    }

    /**
     * Builds an array sized to the stored list and copies each wrapper's string across in list
     * order. An empty list gives an empty array. A covers list that was never set is null, and
     * then size() throws a NullPointerException.
     */
    public String[] getCovers() {
        String[] covers = new String[realmGet$covers().size()];
        for(int i = 0 ; i < covers.length ; i++) {
            covers[i] = ((RealmString) realmGet$covers().get(i)).realmGet$string();
        }
        return  covers;
    }

    public long getDateDownloaded() {
        return realmGet$dateDownloaded();
    }

    public long getModifiedDate() {
        return realmGet$modifiedDate();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public int getPlaylistId() {
        return realmGet$playlistId();
    }

    public int getSongCount() {
        return realmGet$songCount();
    }

    public RealmList<OfflineTrackModel> getTracks() {
        return realmGet$tracks();
    }

    public int getUser() {
        return realmGet$user();
    }

    public boolean isDownloaded() {
       return realmGet$downloaded();
    }

    public boolean isPrivate() {
        return realmGet$isPrivate();
    }

    @Override
    public RealmList realmGet$covers() {
        return covers;
    }

    @Override
    public long realmGet$dateDownloaded() {
        return dateDownloaded;
    }

    @Override
    public boolean realmGet$downloaded() {
        return downloaded;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isPrivate() {
        return isPrivate;
    }

    @Override
    public long realmGet$modifiedDate() {
        return modifiedDate;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public int realmGet$playlistId() {
        return playlistId;
    }

    @Override
    public int realmGet$songCount() {
        return songCount;
    }

    @Override
    public RealmList realmGet$tracks() {
        return tracks;
    }

    @Override
    public int realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$covers(RealmList covers) {
        this.covers = covers;
    }

    @Override
    public void realmSet$dateDownloaded(long dateDownloaded) {
        this.dateDownloaded = dateDownloaded;
    }

    @Override
    public void realmSet$downloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Override
    public void realmSet$modifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$playlistId(int playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public void realmSet$songCount(int songCount) {
        this.songCount = songCount;
    }

    @Override
    public void realmSet$tracks(RealmList tracks) {
        this.tracks = tracks;
    }

    @Override
    public void realmSet$user(int user) {
        this.user = user;
    }

    /**
     * Replaces the whole list with a fresh RealmList rather than appending to it, so a second call
     * keeps only the second set. For {"a","b"} the list ends with two RealmString entries holding
     * "a" and "b". A null array throws a NullPointerException after the old list has already been
     * replaced.
     */
    public void setCovers(String[] covers) {
        realmSet$covers(new RealmList<RealmString>());
        for(int i = 0 ; i < covers.length ; i++) {
            RealmString string = new RealmString();
            string.realmSet$string(covers[i]);
            realmGet$covers().add(string);
        }
    }

    public void setDateDownloaded(long dateDownloaded) {
        realmSet$dateDownloaded(dateDownloaded);
    }

    public void setDownloaded(boolean downloaded) {
        realmSet$downloaded(downloaded);
    }

    public void setModifiedDate(long modifiedDate) {
        realmSet$modifiedDate(modifiedDate);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    /**
     * Writing playlistId also rewrites the primary key through setId, so after this call id and
     * playlistId hold the same value.
     */
    public void setPlaylistId(int playlistId) {
        realmSet$playlistId(playlistId);
        setId();
    }

    public void setPrivate(boolean aPrivate) {
        realmSet$isPrivate(aPrivate);
    }

    public void setSongCount(int songCount) {
        realmSet$songCount(songCount);
    }

    /**
     * Stores the given list reference as the playlist's tracks; getTracks returns that same stored
     * list through realmGet$tracks.
     */
    public void setTracks(RealmList<OfflineTrackModel> tracks) {
        realmSet$tracks(tracks);
    }

    public void setUser(int user) {
        realmSet$user(user);
    }
}
