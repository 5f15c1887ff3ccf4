package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * A category's sales over a period, a row of the categories tables of the statistics: quantity
 * sold, turnover, and the shares of that turnover made on site, to take away and in delivery.
 * The table columns read the getters by name (name, quantity, turnover, s_percent...).
 */
public class RankCategory {

    private String name;
    private double quantity;
    private double turnover;
    private double percentAtSpot;
    private double percentTakeAway;
    private double percentDelivery;

    public RankCategory(String name, double quantity, double turnover, double percentAtSpot, double percentTakeAway, double percentDelivery) {
        this.name = name;
        this.quantity = quantity;
        this.turnover = turnover;
        this.percentAtSpot = percentAtSpot;
        this.percentTakeAway = percentTakeAway;
        this.percentDelivery = percentDelivery;
    }

    public String getName() {
        return name;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getTurnover() {
        return turnover;
    }

    /**
     * The S_ getters give the shares as formatted text for the table; the fields keep the raw
     * fractions.
     */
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
     * Columns: 1 NAME (string), 2 QUANTITY, 3 TURNOVER, then the shares of the turnover made
     * 4 on site, 5 to take away and 6 in delivery, as fractions of 1 (0.25 shows as 25 %).
     * Columns 2 to 6 are doubles and must not be NULL.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Arguments follow the constructor order. Swapping columns 4 to 6 in the query
                // would swap the on-site, take-away and delivery columns in the table, with no
                // error.
                return new RankCategory(dr.getString(1), dr.getDouble(2), dr.getDouble(3),
                        dr.getDouble(4), dr.getDouble(5), dr.getDouble(6));
            }
        };
    }
}
