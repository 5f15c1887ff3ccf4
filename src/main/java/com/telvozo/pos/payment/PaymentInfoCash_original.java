package com.telvozo.pos.payment;

/**
 * A cash payment. Its name is "cash".
 */
public class PaymentInfoCash_original extends PaymentInfo {

    /**
     * @param paid the amount the payment counts for on the ticket
     * @param tendered the amount handed over
     */
    public PaymentInfoCash_original(double paid, double tendered) {
        super(paid, tendered);
    }

    @Override
    public String getName() {
        // JPaymentDialog books its "cash" key as this class.
        return "cash";
    }
}
