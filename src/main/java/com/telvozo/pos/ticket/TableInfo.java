package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A table of the restaurant: its number, its shape on the plan ("rectangle", "cercle",
 * "comptoir", or "table" for one created from the table dialog), its seats, its position on the
 * plan, whether it is free, and the room it stands in.
 */
public class TableInfo {

    private int id;
    private int number;
    /**
     * May be null, so compare with the literal first, as in "cercle".equals(type).
     */
    private String type;
    private int seats;
    private double x;
    private double y;
    private boolean available;
    private int idSalle;

    public TableInfo(int id, int number, String type, int seats, double x, double y, boolean available, int idSalle) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.seats = seats;
        this.x = x;
        this.y = y;
        this.available = available;
        this.idSalle = idSalle;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public int getSeats() {
        return seats;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The id of the room (SALLEINFO), -1 for none.
     */
    public int getIdSalle() {
        return idSalle;
    }

    /**
     * Columns: 1 ID (int), 2 NUMBER (int), 3 TYPE (string), 4 SEATS (int), 5 X, 6 Y (doubles),
     * 7 AVAILABLE (boolean), 8 the room id (int, -1 for none). None may be NULL except TYPE.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The arguments follow columns 1 to 8 in order. X and Y are read as doubles, so
                // plan positions keep their fractions.
                return new TableInfo(dr.getInt(1), dr.getInt(2), dr.getString(3), dr.getInt(4),
                        dr.getDouble(5), dr.getDouble(6), dr.getBoolean(7), dr.getInt(8));
            }
        };
    }
}
