package com.telvozo.pos.payment;

/**
 * A payment whose name is given: "CB" (card), "cheque" or "Avoir" (credit note).
 */
public class PaymentInfoTicket_1 extends PaymentInfo {

    private String name;

    /**
     * @param paid the amount the payment counts for on the ticket
     * @param name the payment type
     * @param tendered the amount handed over
     */
    public PaymentInfoTicket_1(double paid, String name, double tendered) {
        super(paid, tendered);
        // Kept as given; JPaymentDialog passes its key's type, "CB" or "cheque".
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
