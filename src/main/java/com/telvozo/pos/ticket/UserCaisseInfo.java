package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * The turnover of one user over a register session, as printed on the X and Z reports.
 */
public class UserCaisseInfo {

    private String name;
    private double total;

    public UserCaisseInfo(String name, double total) {
        this.name = name;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    /**
     * The total has no getter; it leaves the class only as text in the format of Formats.CURRENCY.
     */
    public String printTotal() {
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * Columns: 1 the user's NAME (string), 2 the user's TOTAL (double, not NULL).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new UserCaisseInfo(dr.getString(1), dr.getDouble(2));
            }
        };
    }
}
