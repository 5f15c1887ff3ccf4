package com.telvozo.pos.ticket;

/**
 * The id and name of a person of the till (cashier, manager), as kept on tickets and on the
 * register's opening and closing.
 */
public class UserInfo {

    /**
     * Both values are set once in the constructor, and there are no setters.
     */
    private String id;
    private String name;

    public UserInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
