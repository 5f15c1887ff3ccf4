package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The turnover made in one hour of the day (0 to 23), a row of the sales-by-hour statistics.
 */
public class HourInfo {

    private int hour;
    private double turnover;

    public HourInfo(int hour, double turnover) {
        this.hour = hour;
        this.turnover = turnover;
    }

    public int getHour() {
        return hour;
    }

    public double getTurnover() {
        return turnover;
    }

    /**
     * Columns: 1 the HOUR of day (int, 0 to 23), 2 TURNOVER (double, not NULL).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The hour is kept as read. Nothing here checks that it lies between 0 and 23.
                return new HourInfo(dr.getInt(1), dr.getDouble(2));
            }
        };
    }
}
