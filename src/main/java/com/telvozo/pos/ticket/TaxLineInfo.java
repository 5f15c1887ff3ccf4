package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

import java.util.Locale;

/**
 * The sales of one VAT rate: the tax-inclusive base (sumTTC), the base without tax (sumHT) and
 * the tax amount. A ticket builds one per rate in TicketInfo.getTaxes; the till reports read them
 * per rate from the database.
 */
public class TaxLineInfo {

    private String id;
    private String name;
    private double sumHT;
    private double sumTTC;
    private double amount;

    public TaxLineInfo(String id, String name, double sumHT, double sumTTC, double amount) {
        this.id = id;
        this.name = name;
        this.sumHT = sumHT;
        this.sumTTC = sumTTC;
        // When getTaxes builds the line, amount is sumTTC less sumHT. Values read from the
        // database are kept as read, with no check that they agree.
        this.amount = amount;
    }

    /**
     * The id of the tax (TaxInfo.getId).
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getSumHT() {
        return sumHT;
    }

    public double getSumTTC() {
        return sumTTC;
    }

    /**
     * The tax amount.
     */
    public double getAmount() {
        return amount;
    }

    public String printSumHT() {
        return printThisDoubleAsAmount(sumHT);
    }

    public String printSumTTC() {
        return printThisDoubleAsAmount(sumTTC);
    }

    public String printAmount() {
        // Unlike the two sums, the tax amount prints with the currency format.
        return Formats.CURRENCY.formatValue(amount);
    }

    /**
     * Two decimals with a comma and no currency sign, as in the receipt's tax columns: 12.5 gives
     * "12,50".
     */
    public static String printThisDoubleAsAmount(double value) {
        // The locale is fixed, so the decimal comma does not depend on the machine's default
        // locale. The value is rounded, not cut, to two decimals.
        return String.format(Locale.FRANCE, "%.2f", value);
    }

    /**
     * Columns 1 to 5: id (string), name (string), sumHT (double), sumTTC (double), amount (double,
     * the tax).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new TaxLineInfo(dr.getString(1), dr.getString(2), dr.getDouble(3), dr.getDouble(4), dr.getDouble(5));
            }
        };
    }
}
