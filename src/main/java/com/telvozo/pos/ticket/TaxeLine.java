package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * One VAT rate in a register report (X/Z): the tax-inclusive total, the base without tax and the
 * tax, summed over the sales of a period. The reports merge the lines of ordinary and
 * miscellaneous sales of the same tax with the setters.
 */
public class TaxeLine {

    private String id;
    private String name;
    /**
     * A fraction, as in TaxInfo: 0.2 for 20 %.
     */
    private double rate;
    private double total;
    private double ht;
    private double tax;

    public TaxeLine(String id, String name, double rate, double total, double ht, double tax) {
        this.id = id;
        this.name = name;
        this.rate = rate;
        this.total = total;
        this.ht = ht;
        this.tax = tax;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        // The setters replace the value, so a caller merging two lines must add the old and new
        // amounts itself.
        this.total = total;
    }

    public double getHt() {
        return ht;
    }

    public void setHt(double ht) {
        this.ht = ht;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    /**
     * Columns 1 to 6 in the constructor's order: id (string), name (string), rate (double, a
     * fraction), total (double, tax included), ht (double), tax (double).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 4 to 6 go to total, ht and tax in that order; a query that swapped total
                // and ht would pass unnoticed.
                return new TaxeLine(dr.getString(1), dr.getString(2), dr.getDouble(3), dr.getDouble(4), dr.getDouble(5), dr.getDouble(6));
            }
        };
    }
}
