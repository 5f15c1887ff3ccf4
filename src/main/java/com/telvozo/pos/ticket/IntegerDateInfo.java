package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The turnover of one numbered period: a day of the month (1 to 31) in the sales-by-month
 * statistics, or a month of the year (1 to 12) in the sales-by-year statistics.
 */
public class IntegerDateInfo {

    /**
     * Whether this is a day or a month depends only on which query filled it; the object itself
     * cannot tell.
     */
    private int value;
    private double turnover;

    public IntegerDateInfo(int value, double turnover) {
        this.value = value;
        this.turnover = turnover;
    }

    public int getValue() {
        return value;
    }

    public double getTurnover() {
        return turnover;
    }

    /**
     * Columns: 1 the day of month or month number (int, from 1), 2 TURNOVER (double, not NULL).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The value is kept as read, with no range check against 1 to 31 or 1 to 12.
                return new IntegerDateInfo(dr.getInt(1), dr.getDouble(2));
            }
        };
    }
}
