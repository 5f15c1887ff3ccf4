package com.telvozo.pos.payment;

/**
 * A free payment: the amount is given to the customer (offert). Its name is "free".
 */
public class PaymentInfoFree extends PaymentInfo {

    /**
     * @param paid the amount the payment counts for on the ticket
     * @param tendered the amount handed over
     */
    public PaymentInfoFree(double paid, double tendered) {
        super(paid, tendered);
    }

    @Override
    public String getName() {
        // Counts on the ticket like any payment; paid and tendered are as given.
        return "free";
    }
}
