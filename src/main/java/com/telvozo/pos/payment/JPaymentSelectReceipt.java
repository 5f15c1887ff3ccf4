package com.telvozo.pos.payment;

import java.awt.Component;

/**
 * The payment selection for taking the payment of a ticket.
 */
public class JPaymentSelectReceipt extends JPaymentSelect {

    private JPaymentSelectReceipt(Component parent) {
        super(parent);
        setTitle("Encaissement");
    }

    /**
     * Builds a new dialog on each call; none is reused.
     */
    public static JPaymentSelect getDialog(Component parent) {
        return new JPaymentSelectReceipt(parent);
    }
}
