package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A product category with the colour of its button.
 */
public class CategoryInfo {

    private int ID;
    private String name;
    private String color;

    /**
     * There are no setters, so id, name and colour are fixed once built.
     */
    public CategoryInfo(int ID, String name, String color) {
        this.ID = ID;
        this.name = name;
        this.color = color;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    /**
     * The colour is kept as the stored string; nothing here parses or checks it.
     */
    public String getColor() {
        return color;
    }

    /**
     * The name is what the combo boxes show.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Columns 1 to 3: ID (int), name (string), color (string).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CategoryInfo(dr.getInt(1), dr.getString(2), dr.getString(3));
            }
        };
    }
}
