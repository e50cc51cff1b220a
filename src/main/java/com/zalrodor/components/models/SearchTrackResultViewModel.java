/*
 * Mutable holder filled field by field through setters, each null until set. No field is derived
 * from another, so artistNames must already be joined into one string by whoever builds the row,
 * and the remaining fields are stored exactly as given.
 */
package com.zalrodor.components.models;

/**
 * One track row in the search results, with its album and its artists' names joined.
 */
public class SearchTrackResultViewModel {

    private String id;
    private String name;
    private String image;
    /**
     * One display string, not a list.
     */
    private String artistNames;
    private String ablumGuid;
    private String ablumName;

    public String getAblumGuid() {
        return ablumGuid;
    }

    public void setAblumGuid(String ablumGuid) {
        this.ablumGuid = ablumGuid;
    }

    public String getAblumName() {
        return ablumName;
    }

    public void setAblumName(String ablumName) {
        this.ablumName = ablumName;
    }

    public String getArtistNames() {
        return artistNames;
    }

    public void setArtistNames(String artistNames) {
        this.artistNames = artistNames;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
