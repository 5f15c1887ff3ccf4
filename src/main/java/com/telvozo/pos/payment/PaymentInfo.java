package com.telvozo.pos.payment;

import com.telvozo.format.Formats;

/**
 * One payment of a ticket. It counts for a paid amount on the ticket (at most what was still owed)
 * out of a tendered amount, the money handed over; the difference is the change. For example 20.00
 * tendered on 12.50 still owed gives paid 12.50 and change 7.50. Each kind of payment gives its
 * name.
 */
public abstract class PaymentInfo {

    /**
     * Not final: setPaid changes it, while tendered stays fixed.
     */
    private double paid;
    private double tendered;

    /**
     * @param paid the amount the payment counts for on the ticket
     * @param tendered the amount handed over
     */
    protected PaymentInfo(double paid, double tendered) {
        this.paid = paid;
        this.tendered = tendered;
    }

    /**
     * The payment type as stored and printed: "cash", "Ticket Resto", "CB"...
     */
    public abstract String getName();

    /**
     * The amount the payment counts for on the ticket, the same as getPaid.
     */
    public double getTotal() {
        // Kept alongside getPaid; both read the same field.
        return paid;
    }

    public double getPaid() {
        return paid;
    }

    /**
     * Changes the amount the payment counts for; the tendered amount is kept.
     */
    public void setPaid(double paid) {
        this.paid = paid;
    }

    public double getTendered() {
        return tendered;
    }

    /**
     * The change to give back: tendered minus paid.
     */
    public double getChange() {
        // Negative whenever paid is above tendered.
        return tendered - paid;
    }

    public String printPaid() {
        return Formats.CURRENCY.formatValue(paid);
    }

    public String printTendered() {
        return Formats.CURRENCY.formatValue(tendered);
    }
}
