package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * A product's (or an option's) sales over a period, a row of the products and options tables of
 * the statistics: its category, quantity sold, turnover, and the shares of that turnover made on
 * site, to take away and in delivery. The table columns read the getters by name.
 */
public class RankProduct {

    private String name;
    private String category;
    private double quantity;
    private double turnover;
    private double percentAtSpot;
    private double percentTakeAway;
    private double percentDelivery;

    public RankProduct(String name, String category, double quantity, double turnover, double percentAtSpot, double percentTakeAway, double percentDelivery) {
        this.name = name;
        this.category = category;
        this.quantity = quantity;
        this.turnover = turnover;
        this.percentAtSpot = percentAtSpot;
        this.percentTakeAway = percentTakeAway;
        this.percentDelivery = percentDelivery;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getTurnover() {
        return turnover;
    }

    /**
     * These return text already formatted as a percentage; the fields keep the raw fractions.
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
     * Columns: 1 NAME, 2 CATEGORY name (strings), 3 QUANTITY, 4 TURNOVER, then the shares of the
     * turnover made 5 on site, 6 to take away and 7 in delivery, as fractions of 1 (0.25 shows
     * as 25 %). Columns 3 to 7 are doubles and must not be NULL.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The category is column 2, before the numbers. A query that leaves it out shifts
                // every double by one.
                return new RankProduct(dr.getString(1), dr.getString(2), dr.getDouble(3), dr.getDouble(4),
                        dr.getDouble(5), dr.getDouble(6), dr.getDouble(7));
            }
        };
    }
}
