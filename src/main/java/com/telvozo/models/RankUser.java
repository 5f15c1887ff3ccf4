package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * A user's sales over a period, a row of the users table of the statistics: turnover, and the
 * shares of it made on site, to take away and in delivery. The table columns read the getters by
 * name (name, s_turnover, s_percent...).
 */
public class RankUser {

    private String name;
    private double turnover;
    private double percentAtSpot;
    private double percentTakeAway;
    private double percentDelivery;

    public RankUser(String name, double turnover, double percentAtSpot, double percentTakeAway, double percentDelivery) {
        this.name = name;
        this.turnover = turnover;
        this.percentAtSpot = percentAtSpot;
        this.percentTakeAway = percentTakeAway;
        this.percentDelivery = percentDelivery;
    }

    public String getName() {
        return name;
    }

    /**
     * The turnover as a plain number with a decimal comma, e.g. "12,5".
     */
    public String getTurnover() {
        // There are two views of the same turnover: this one gives the plain number, and
        // getS_turnover gives the currency text used by the s_turnover column.
        return Formats.DOUBLE.formatValue(turnover);
    }

    /**
     * The turnover as an amount in euros, for display.
     */
    public String getS_turnover() {
        return Formats.CURRENCY.formatValue(turnover);
    }

    public String getS_percentAtSpot() {
        return Formats.PERCENT.formatValue(percentAtSpot);
    }

    public String getS_percentTakeAway() {
        return Formats.PERCENT.formatValue(percentTakeAway);
    }

    public String getS_percentDelivery() {
        return Formats.PERCENT.formatValue(percentDelivery);
    }

    /**
     * Columns: 1 the user's NAME (string), 2 TURNOVER, then the shares of it made 3 on site,
     * 4 to take away and 5 in delivery, as fractions of 1 (0.25 shows as 25 %). Columns 2 to 5
     * are doubles and must not be NULL.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Arguments follow the constructor order. Swapping columns 3 to 5 in the query
                // would swap the share columns in the table, with no error.
                return new RankUser(dr.getString(1), dr.getDouble(2), dr.getDouble(3), dr.getDouble(4),
                        dr.getDouble(5));
            }
        };
    }
}
