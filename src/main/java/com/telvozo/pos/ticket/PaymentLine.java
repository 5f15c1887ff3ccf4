package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The payments of one type ("cash", "CB", "Ticket Resto"...): their summed value and how many
 * there are. Used per ticket and per register report.
 */
public class PaymentLine {

    private String m_PaymentType;
    private double m_PaymentValue;
    /**
     * The count of payments of this type. It has no setter, so it keeps the value given at
     * construction.
     */
    private int nombre;

    public PaymentLine(String m_PaymentType, double m_PaymentValue, int nombre) {
        this.m_PaymentType = m_PaymentType;
        this.m_PaymentValue = m_PaymentValue;
        this.nombre = nombre;
    }

    public String getM_PaymentType() {
        return m_PaymentType;
    }

    public void setM_PaymentType(String m_PaymentType) {
        this.m_PaymentType = m_PaymentType;
    }

    public double getM_PaymentValue() {
        return m_PaymentValue;
    }

    /**
     * Replaces the summed value outright; nombre is left unchanged.
     */
    public void setM_PaymentValue(double m_PaymentValue) {
        this.m_PaymentValue = m_PaymentValue;
    }

    public int getNombre() {
        return nombre;
    }

    /**
     * Columns 1 to 3: payment type (string), value (double), count (int).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Column 2 is the sum of the values and column 3 the count, in that order.
                return new PaymentLine(dr.getString(1), dr.getDouble(2), dr.getInt(3));
            }
        };
    }
}
