package com.telvozo.pos.forms;

import com.telvozo.pos.ticket.UserInfo;

/**
 * The user logged in on the till: who they are and their role id (the screens treat role "0" as
 * the full-rights role and role "2" as a cashier who sees only their own orders).
 */
public class AppUser {

    private final String id;
    private final String name;
    private final String role;

    /**
     * @param id the user's id (PEOPLE.ID)
     * @param name the user's name
     * @param role the user's role id
     */
    public AppUser(String id, String name, String role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    /**
     * @return the user as it is stored on tickets and registers
     */
    public UserInfo getUserInfo() {
        // A new UserInfo on each call, carrying the id and name but not the role.
        return new UserInfo(id, name);
    }
}
