/*
 * Immutable description of one Facebook permission: every field is set once by the constructor and
 * read through getters only. Required and visible flags are kept separately for each of the three
 * subscription types, and nothing ties one to another, so a permission may be required yet hidden
 * for a tier if the data says so.
 */
package com.zalrodor.components.models;

/**
 * A Facebook permission with the text shown for it, and for each subscription type (free,
 * premium, sneak peek) whether it is required and whether it is shown.
 */
public class FBPermissionsModel {

    private String name;
    private String displayName;
    private String description;
    private boolean requiredFree;
    private boolean requiredPremium;
    private boolean requiredSneakPeek;
    private boolean visibleFree;
    private boolean visiblePremium;
    private boolean visibleSneakPeek;

    /**
     * Argument order matters since six booleans follow the strings: the three required flags, then
     * the three visible flags, each as free, premium, sneak peek.
     */
    public FBPermissionsModel(String name, String displayName, String description,
                              boolean requiredFree, boolean requiredPremium, boolean requiredSneakPeek,
                              boolean visibleFree, boolean visiblePremium, boolean visibleSneakPeek) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.requiredFree = requiredFree;
        this.requiredPremium = requiredPremium;
        this.requiredSneakPeek = requiredSneakPeek;
        this.visibleFree = visibleFree;
        this.visiblePremium = visiblePremium;
        this.visibleSneakPeek = visibleSneakPeek;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public boolean isRequiredFree() {
        return requiredFree;
    }

    public boolean isRequiredPremium() {
        return requiredPremium;
    }

    public boolean isRequiredSneakPeek() {
        return requiredSneakPeek;
    }

    public boolean isVisibleFree() {
        return visibleFree;
    }

    public boolean isVisiblePremium() {
        return visiblePremium;
    }

    public boolean isVisibleSneakPeek() {
        return visibleSneakPeek;
    }
}
