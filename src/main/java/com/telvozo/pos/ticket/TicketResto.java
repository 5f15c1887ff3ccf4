package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A scanned meal voucher (ticket restaurant): its code, its value and the year it is valid for.
 * The till stores each code once so a voucher cannot be used twice.
 */
public class TicketResto {

    private String number;
    private double amount;
    private int validityYear;

    public TicketResto(String number, double amount, int validityYear) {
        this.number = number;
        this.amount = amount;
        this.validityYear = validityYear;
    }

    /**
     * Reads a scanned voucher code of digits only, at least 15 long. Digits 10 to 13 are the value
     * in cents and digits 14 to 15 the validity year in the century; the whole code is kept as the
     * voucher's number. For example "123456789" + "0850" + "24" + "..." is a voucher of 8.50 valid in
     * 2024. A shorter code or one with other characters is refused.
     */
    public static TicketResto parse(String code) throws BasicException {
        // The null test comes first so length() is never called on null. matches tests the whole
        // code, and [0-9] takes only ASCII digits, so the parseInt calls below cannot fail.
        if (code == null || code.length() < 15 || !code.matches("[0-9]+")) {
            throw new BasicException("Code de ticket restaurant invalide : " + code);
        }
        // Four digits give 0.00 to 99.99: "0850" parses to 850, and dividing by 100.0 gives 8.50.
        double amount = Integer.parseInt(code.substring(9, 13)) / 100.0;
        // Two digits map only to 2000 through 2099, so "24" gives 2024. Characters after the
        // fifteenth are not decoded.
        int year = 2000 + Integer.parseInt(code.substring(13, 15));
        return new TicketResto(code, amount, year);
    }

    public String getNumber() {
        return number;
    }

    public double getAmount() {
        return amount;
    }

    public int getValidityYear() {
        return validityYear;
    }

    /**
     * Columns 1 to 3: number (string, the scanned code), amount (double), validity year (int).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new TicketResto(dr.getString(1), dr.getDouble(2), dr.getInt(3));
            }
        };
    }
}
