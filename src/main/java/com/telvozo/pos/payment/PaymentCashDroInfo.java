package com.telvozo.pos.payment;

/**
 * A cash payment taken through the CashDro cash machine. Its name is "Cashdro".
 */
public class PaymentCashDroInfo extends PaymentInfo {

    /**
     * @param paid the amount the payment counts for on the ticket
     * @param tendered the amount handed over
     */
    public PaymentCashDroInfo(double paid, double tendered) {
        super(paid, tendered);
    }

    @Override
    public String getName() {
        // A name of its own, not "cash", so payments grouped by name keep the two apart.
        return "Cashdro";
    }
}
