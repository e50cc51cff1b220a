/*
 * Plain record of the organizer's account, filled once through the constructor in parameter order;
 * it has no setters or getters, so nothing changes it after construction.
 */
package com.zalrodor.components.models;

/**
 * The user account that organizes a family subscription.
 */
public class FamilyOrganizerModel {

    private int id;
    private boolean superuser;
    private boolean staff;
    private boolean active;
    private String username;
    private String firstName;
    private String lastName;
    private String email;

    /**
     * The three account flags come before the four strings.
     */
    public FamilyOrganizerModel(int id, boolean superuser, boolean staff, boolean active, String username, String firstName, String lastName, String email) {
        this.id = id;
        this.superuser = superuser;
        this.staff = staff;
        this.active = active;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
