package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A user of the till as the users page edits it: id, name, password (null for none) and the id
 * of its role ("0" the super user, "1" a manager...).
 */
public class User {

    private String id;
    private String name;
    /**
     * This is stored and read back as is in APPPASSWORD. A null means the user has no password.
     */
    private String password;
    /**
     * This is the role id as a string. "0" is filtered out by getUsers and getRoles.
     */
    private String role;

    /**
     * A new user, not stored yet; the users page fills it through the setters.
     */
    public User() {
    }

    public User(String id, String name, String password, String role) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Columns: 1 ID, 2 NAME, 3 PASSWORD, 4 ROLE id (strings).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The column order must match USER_SELECT: ID, NAME, APPPASSWORD, ROLE.
                return new User(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4));
            }
        };
    }
}
