package com.telvozo.pos.payment;

/**
 * A payment by meal voucher (ticket restaurant). Its name is "Ticket Resto".
 */
public class PaymentInfoTicket extends PaymentInfo {

    /**
     * @param paid the amount the payment counts for on the ticket
     * @param tendered the amount handed over
     */
    public PaymentInfoTicket(double paid, double tendered) {
        super(paid, tendered);
    }

    @Override
    public String getName() {
        // JPaymentDialog matches this exact string to label change as a credit note.
        return "Ticket Resto";
    }
}
