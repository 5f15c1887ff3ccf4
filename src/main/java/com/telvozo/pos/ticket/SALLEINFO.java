package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A room of the restaurant, whose tables the table plan shows.
 */
public class SALLEINFO {

    private int id;
    private String name;

    public SALLEINFO(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Columns: 1 ID (int), 2 NAME (string).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Only columns 1 and 2 are read, so a query may return further columns after them
                // without any change here.
                return new SALLEINFO(dr.getInt(1), dr.getString(2));
            }
        };
    }
}
