/*
 * Mutable holder of one performer's id, name and image, each set by its own setter and null until
 * then; nothing here checks or links them.
 */
package com.zalrodor.components.models;

/**
 * One performer shown beside the search's track results.
 */
public class SearchTrackRelatedPerformersViewModel {

    private String id;
    private String name;
    private String image;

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
