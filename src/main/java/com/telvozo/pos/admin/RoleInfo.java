package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A role a user can be given, by its id and name.
 */
public class RoleInfo {

    private String id;
    private String name;

    public RoleInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * getID, with a capital ID, gives the value stored in PEOPLE.ROLE. toString gives only the
     * name, so the combo box never shows the id.
     */
    public String getID() {
        return id;
    }

    /**
     * The name is what the role combo box shows.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Columns: 1 ID, 2 NAME (strings).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new RoleInfo(dr.getString(1), dr.getString(2));
            }
        };
    }
}
