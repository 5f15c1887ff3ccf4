package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * An order type's (on site, take away, delivery...) part of a period's sales, a row of the order
 * types table of the statistics: its share of the number of orders and of the turnover. The table
 * columns read the getters by name (name, scount_percent, sca_percent).
 */
public class RankTypeOrder {

    private String name;
    /**
     * count_percent is the share of the number of orders and ca_percent the share of the turnover.
     * Both are fractions of 1.
     */
    private double count_percent;
    private double ca_percent;

    public RankTypeOrder(String name, double count_percent, double ca_percent) {
        this.name = name;
        this.count_percent = count_percent;
        this.ca_percent = ca_percent;
    }

    public String getName() {
        return name;
    }

    /**
     * The getter name must stay as it is, because the table column reads the property
     * scount_percent by name.
     */
    public String getScount_percent() {
        return Formats.PERCENT.formatValue(count_percent);
    }

    public String getSca_percent() {
        return Formats.PERCENT.formatValue(ca_percent);
    }

    /**
     * Columns: 1 the order type NAME (string), 2 its share of the orders, 3 its share of the
     * turnover, both doubles as fractions of 1 (0.25 shows as 25 %), not NULL.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new RankTypeOrder(dr.getString(1), dr.getDouble(2), dr.getDouble(3));
            }
        };
    }
}
