package com.zalrodor.components.models;

/**
 * One row shown in the search results. type is the row's subtitle and category the result type
 * it belongs to. Rows sort by score, highest first; equal scores keep their order.
 */
public class SearchResultViewModel implements Comparable<SearchResultViewModel> {

    private String id;
    private String name;
    private String image;
    private String type;
    private String category;
    private int score;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public int compareTo(SearchResultViewModel other) {
        return other.score < score ? -1 : (other.score == score ? 0 : 1);
    }
}
