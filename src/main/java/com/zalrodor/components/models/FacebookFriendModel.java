/*
 * Holds one Facebook friend: the Facebook id, name, relationship and a family flag. All fields are
 * set by the constructor and changed by setters. KEY_FRIENDS and KEY_FACEBOOK have no matching
 * field in this class, while the other keys correspond to the four fields.
 */
package com.zalrodor.components.models;

public class FacebookFriendModel {
    public static final String KEY_FACEBOOK_ID = "facebook_id";
    public static final String KEY_FRIENDS = "friends";
    public static final String KEY_NAME = "name";
    public static final String KEY_RELATIONSHIP = "relationship";
    public static final String KEY_IS_FAMILY = "is_family";
    public static final String KEY_FACEBOOK = "Facebook";

    ////////////////
    // Properties //
    ///////////////
    private String facebookId;
    private String name;
    private String relationship;
    /**
     * Independent of relationship. Nothing here derives either one from the other.
     */
    private boolean isFamily;

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                      Constructor                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public FacebookFriendModel(String facebookId, String name, String relationship, boolean isFamily) {
        // The first three parameters are all Strings, in the order id, name, relationship, so a
        // swap compiles silently.
        this.facebookId = facebookId;
        this.name = name;
        this.relationship = relationship;
        this.isFamily = isFamily;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    public String getRelationship() {
        return relationship;
    }

    public boolean isFamily() {
        return isFamily;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * The setter is named setFamily to pair with the getter isFamily.
     */
    public void setFamily(boolean family) {
        isFamily = family;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
