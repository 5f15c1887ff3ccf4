package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The gross margin over a period: what was sold minus what the sold products cost to buy.
 */
public class ProfitMargin {

    private double valueMargin;

    public ProfitMargin(double valueMargin) {
        this.valueMargin = valueMargin;
    }

    public double getValueMargin() {
        return valueMargin;
    }

    /**
     * Columns: 1 the margin (double, not NULL).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The margin must be the query's first column, read as a double.
                return new ProfitMargin(dr.getDouble(1));
            }
        };
    }
}
