/*
 * Mutable bean filled through setters; with no constructor, stationId starts at 0, skippable at
 * false and every string at null until set. The three name fields are independent, so reading one
 * never falls back to another.
 */
package com.zalrodor.components.models;

/**
 * A saved station (playlist). stationId is the numeric playlist id; guid is its string id.
 */
public class SavedStationModel {

    private int stationId;
    private String guid;
    private String name;
    private String nameEn;
    private String nameAr;
    /**
     * Write-only from outside: a value set here cannot be read back through this class.
     */
    private String group;
    private String coverImage;
    private boolean skippable;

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

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }
}
