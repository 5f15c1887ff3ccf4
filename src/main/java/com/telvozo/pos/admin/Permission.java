package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A right a user can be given: "0" open the cash drawer, "1" unlock the till, "2" add a
 * discount, "3" cancel an order, "4" transfer an order.
 */
public class Permission {

    private String id;
    private String name;

    public Permission(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Columns: 1 ID, 2 NAME (strings).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The column order, ID then NAME, matches the PEOPLE_PERMISSIONS queries in
                // DataLogicAdmin.
                return new Permission(dr.getString(1), dr.getString(2));
            }
        };
    }
}
