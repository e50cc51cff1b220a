package com.zalrodor.components.models;

/**
 * A custom tag of the user's. user is the owner's id from the server, or -1 where the tag is
 * built locally.
 */
public class CustomTagModel {
    private String name;
    private int id;
    private int user;

    public CustomTagModel(String name, int id, int user) {
        this.name = name;
        this.id = id;
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
