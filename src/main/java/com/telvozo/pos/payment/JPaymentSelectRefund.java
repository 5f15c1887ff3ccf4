/*
 * Builds the refund dialog, reachable only through getDialog because the constructor is private;
 * it differs from the receipt dialog only in its title.
 */
package com.telvozo.pos.payment;

import java.awt.Component;

/**
 * The payment selection for refunding a ticket.
 */
public class JPaymentSelectRefund extends JPaymentSelect {

    private JPaymentSelectRefund(Component parent) {
        super(parent);
        setTitle("Remboursement");
    }

    /**
     * Each call makes a new dialog, typed as the base class so callers handle refunds and receipts
     * alike.
     */
    public static JPaymentSelect getDialog(Component parent) {
        return new JPaymentSelectRefund(parent);
    }
}
