package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

/**
 * The turnover made on one day, a row of the sales-by-week statistics.
 */
public class DayDateInfo {

    private Date hour;
    private double turnover;

    /**
     * There are no setters, so a row is fixed once read.
     */
    public DayDateInfo(Date hour, double turnover) {
        this.hour = hour;
        this.turnover = turnover;
    }

    /**
     * The day the turnover was made.
     */
    public Date getHour() {
        return hour;
    }

    public double getTurnover() {
        return turnover;
    }

    /**
     * Columns: 1 the DAY (timestamp), 2 TURNOVER (double, not NULL).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The timestamp is kept exactly as the query returns it; nothing here cuts off its
                // time of day.
                return new DayDateInfo(dr.getTimestamp(1), dr.getDouble(2));
            }
        };
    }
}
