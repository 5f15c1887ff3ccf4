package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

/**
 * A VAT rate: its id, its display name (for example "20%") and the rate as a fraction (0.2).
 */
public class TaxInfo implements Serializable {

    /**
     * Changing it stops TaxInfo objects serialized before from being read back.
     */
    private static final long serialVersionUID = 2283196430185372611L;
    private String id;
    private String name;
    /**
     * A fraction, not a percent: 0.2 for 20 %. A stored 20 would make getTaxes divide by 21 and
     * count almost all of a line as tax.
     */
    private double rate;

    /**
     * Leaves every field empty; callers fill it with the setters before saving it.
     */
    public TaxInfo() {
    }

    public TaxInfo(String id, String name, double rate) {
        this.id = id;
        this.name = name;
        this.rate = rate;
    }

    public String getId() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The rate as a fraction: 0.2 for 20 %.
     */
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * The name is what the combo boxes show.
     */
    @Override
    public String toString() {
        // Null until setName is called on an object made with the empty constructor.
        return name;
    }

    /**
     * Columns 1 to 3 in this order: id (string), name (string), rate (double, a fraction).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new TaxInfo(dr.getString(1), dr.getString(2), dr.getDouble(3));
            }
        };
    }
}
