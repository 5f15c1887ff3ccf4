package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A delivery person, known by the id of his PEOPLE row.
 */
public class LivreurInfo {

    private String id;
    private String name;

    public LivreurInfo(String id, String name) {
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
     * Two delivery persons are the same when their ids match, so the one read with a ticket
     * selects the matching entry of a combo box filled from the list of delivery persons.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LivreurInfo)) {
            return false;
        }
        // Two delivery persons with null ids never equal each other, though each still equals
        // itself through the identity check above.
        return id != null && id.equals(((LivreurInfo) obj).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps equal objects on equal hash codes.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * The name is what the combo boxes show.
     */
    @Override
    public String toString() {
        // Returns null when the name column was NULL.
        return name;
    }

    /**
     * Columns: 1 ID (string), 2 NAME (string).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new LivreurInfo(dr.getString(1), dr.getString(2));
            }
        };
    }
}
