package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * One row of the archive file total_encaissement.csv: the total collected with one payment type
 * over the archived period.
 */
public class TotaleEncaissement {

    /**
     * On the empty row both fields stay unset, so its toString gives "null,0.0".
     */
    private String typePayment;
    private double total;

    /**
     * An empty row, used only for its CSV header.
     */
    public TotaleEncaissement() {
    }

    public TotaleEncaissement(String typePayment, double total) {
        this.typePayment = typePayment;
        this.total = total;
    }

    /**
     * The CSV header, in the column order of toString.
     */
    public String getEntete() {
        return "typePayment,total";
    }

    @Override
    public String toString() {
        // Nothing is quoted, so the payment type must hold no comma or line break. The total
        // prints through Double.toString, e.g. 1234.5 or 1.0E7.
        return typePayment + "," + total;
    }

    /**
     * Columns 1 to 2: payment type (string), total (double).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new TotaleEncaissement(dr.getString(1), dr.getDouble(2));
            }
        };
    }
}
