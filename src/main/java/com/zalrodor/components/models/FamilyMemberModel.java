/*
 * Holds one family member's data: a numeric id, an owner flag, a limit, a map of
 * FacebookFriendModel entries keyed by string, and a FamilyOrganizerModel. The constructor fills
 * every field, and plain getters and setters read and replace them with no checks and no derived
 * values. The KEY_ string constants sit beside the fields, but nothing in this class reads them.
 */
package com.zalrodor.components.models;

import java.util.Map;

public class FamilyMemberModel {
    public static final String KEY_ID = "id";
    public static final String KEY_OWNER = "owner";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_SUBORDINATE = "subordinate";
    public static final String KEY_ORGANIZER = "organizer";

    int id;
    boolean owner;
    int limit;
    /**
     * Holds the caller's own map reference, as passed to the constructor or setter, so later
     * changes the caller makes to that map show through getSubordinateModels.
     */
    Map<String, FacebookFriendModel> subordinateModels;
    FamilyOrganizerModel organizerModel;

    public FamilyMemberModel(int id, int limit, boolean owner, Map<String, FacebookFriendModel> subordinateModels, FamilyOrganizerModel organizerModel) {
        this.id = id;
        this.limit = limit;
        this.owner = owner;
        this.subordinateModels = subordinateModels;
        this.organizerModel = organizerModel;
    }

    public int getId() {
        return id;
    }

    public int getLimit() {
        return limit;
    }

    public FamilyOrganizerModel getOrganizerModel() {
        return organizerModel;
    }

    public Map<String, FacebookFriendModel> getSubordinateModels() {
        return subordinateModels;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOrganizerModel(FamilyOrganizerModel organizerModel) {
        this.organizerModel = organizerModel;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setSubordinateModels(Map<String, FacebookFriendModel> subordinateModels) {
        this.subordinateModels = subordinateModels;
    }
}
