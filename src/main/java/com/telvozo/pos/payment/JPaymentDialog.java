package com.telvozo.pos.payment;

import com.telvozo.format.Formats;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal dialog that takes the payment of a ticket. An amount typed on the keypad is booked as
 * cash, card, meal voucher or cheque, until nothing is left to pay. As on the till's payment
 * screen, a payment counts for at most what is still owed and keeps the amount handed over, the
 * difference being the change (a credit note for a meal voucher). Clicking a booked payment
 * removes it.
 */
public class JPaymentDialog extends JDialog {

    private final Component parent;
    private String transactionID;
    private final List<PaymentInfo> payments = new ArrayList<>();
    private double total;
    private boolean accepted;

    private final JLabel labelTotal = new JLabel();
    private final JLabel labelRemaining = new JLabel();
    private final JLabel labelPrice = new JLabel();
    private final JPanel panelPayments = new JPanel(new GridLayout(0, 1, 2, 2));
    private final JButton btnValider = new JButton("Valider");

    /**
     * @param frame the owner of the dialog
     * @param parent the panel the dialog is centred on
     * @param modal whether the dialog blocks until closed
     * @param orientation the orientation of the texts
     */
    public JPaymentDialog(Frame frame, Component parent, boolean modal, ComponentOrientation orientation) {
        // When modal, setVisible in showDialog blocks until the dialog is disposed.
        super(frame, modal);
        this.parent = parent;
        setTitle("Paiement");
        initComponents();
        applyComponentOrientation(orientation);
    }

    /**
     * Keeps the reference of the payment: the ticket's id.
     */
    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * Shows the dialog for the ticket's total and waits until it is closed.
     *
     * @param ticket the ticket to pay
     * @param dlSales the sales data (the payment types offered here need nothing from it)
     * @return true when the ticket was paid in full and the payment validated, false when the
     * dialog was closed without it
     */
    public boolean showDialog(TicketInfo ticket, DataLogicSales dlSales) {
        // The dialog can be shown again for another ticket, so the payments, the outcome and the
        // typed amount start fresh.
        total = ticket.getTotal();
        payments.clear();
        accepted = false;
        labelPrice.setText("");
        refresh();
        pack();
        setLocationRelativeTo(parent);
        // When modal, this returns only once the dialog is disposed. A non-modal dialog returns at
        // once, with accepted still false.
        setVisible(true);
        return accepted;
    }

    /**
     * The payments booked, in the order they were made.
     */
    public List<PaymentInfo> getSelectedPayments() {
        // The live list, not a copy; clicking a booked payment removes from it.
        return payments;
    }

    /**
     * What is still owed, rounded to cents: the total less what the payments count for.
     */
    private double getRemaining() {
        double paid = 0.0;
        for (PaymentInfo payment : payments) {
            paid += payment.getPaid();
        }
        // Rounding to cents keeps double leftovers from leaving a tiny amount owed: 3.33 + 3.33 +
        // 3.34 against 10.00 ends at 0 whatever the double sum.
        return Math.round((total - paid) * 100) / 100.0;
    }

    /**
     * Books the typed amount as a payment of the given type ("cash", "CB", "Ticket Resto",
     * "cheque"). Nothing happens when no amount is typed or nothing is owed. Example: 20.00 in
     * cash with 12.50 owed books paid 12.50, tendered 20.00, so 7.50 is to give back.
     */
    private void addPayment(String type) {
        double remaining = getRemaining();
        // With nothing owed, the typed amount stays and nothing is booked.
        if (labelPrice.getText().isEmpty() || remaining <= 0.0) {
            return;
        }
        // The keypad gives only digits and one dot after a digit, so this parses; "5." reads as
        // 5.0.
        double amount = Double.parseDouble(labelPrice.getText());
        if (amount <= 0.0) {
            return;
        }
        double paid = Math.min(amount, remaining);
        // The cases are the type strings the keys pass; "CB" and "cheque" fall to the default with
        // the type as name.
        switch (type) {
            case "cash":
                payments.add(new PaymentInfoCash_original(paid, amount));
                break;
            case "Ticket Resto":
                payments.add(new PaymentInfoTicket(paid, amount));
                break;
            default:
                payments.add(new PaymentInfoTicket_1(paid, type, amount));
                break;
        }
        labelPrice.setText("");
        refresh();
    }

    /**
     * Shows the total, what is still owed or else the change, and the booked payments. Validating
     * is possible only once nothing is owed.
     */
    private void refresh() {
        labelTotal.setText("Total : " + Formats.CURRENCY.formatValue(total));
        double remaining = getRemaining();
        if (remaining > 0.0) {
            labelRemaining.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
        } else {
            // Only a payment larger than what it counted for adds change.
            double change = 0.0;
            boolean voucher = false;
            for (PaymentInfo payment : payments) {
                change += payment.getChange();
                // Change is shown as a credit note only when one meal voucher covers the whole
                // total. A 10.00 voucher on 8.00 gives "Avoir : 2.00", but 3.00 cash then that
                // voucher gives "A rendre : 5.00".
                voucher = voucher || ("Ticket Resto".equals(payment.getName()) && payment.getPaid() >= total);
            }
            if (change > 0.0) {
                labelRemaining.setText((voucher ? "Avoir : " : "A rendre : ") + Formats.CURRENCY.formatValue(change));
            } else {
                labelRemaining.setText("Terminé");
            }
        }
        // Valider is the only way accepted becomes true, so a true result means nothing is owed; a
        // zero total allows validating at once.
        btnValider.setEnabled(remaining <= 0.0);

        panelPayments.removeAll();
        // Rebuilt on every refresh. PaymentInfo keeps Object's equals, so remove takes out this
        // exact payment even when another has the same amounts.
        for (final PaymentInfo payment : payments) {
            JButton btnPayment = new JButton(payment.getName() + "   " + payment.printPaid());
            btnPayment.setFocusPainted(false);
            btnPayment.addActionListener(e -> {
                payments.remove(payment);
                refresh();
            });
            panelPayments.add(btnPayment);
        }
        panelPayments.revalidate();
        panelPayments.repaint();
    }

    private JButton keyButton(String text) {
        JButton button = new JButton(text);
        button.setFocusPainted(false);
        button.setPreferredSize(new Dimension(80, 50));
        return button;
    }

    private JButton digitButton(final String digit) {
        JButton button = keyButton(digit);
        button.addActionListener(e -> labelPrice.setText(labelPrice.getText() + digit));
        return button;
    }

    private JButton typeButton(String text, final String type) {
        JButton button = keyButton(text);
        button.addActionListener(e -> addPayment(type));
        return button;
    }

    private void initComponents() {
        setLayout(new BorderLayout(5, 5));

        JPanel panelHeader = new JPanel(new GridLayout(0, 1));
        labelTotal.setHorizontalAlignment(SwingConstants.CENTER);
        labelRemaining.setHorizontalAlignment(SwingConstants.CENTER);
        panelHeader.add(labelTotal);
        panelHeader.add(labelRemaining);
        add(panelHeader, BorderLayout.NORTH);

        // A dot only after a digit and only once, so the entry always reads as a number.
        JButton btnPoint = keyButton(".");
        btnPoint.addActionListener(e -> {
            if (!labelPrice.getText().isEmpty() && !labelPrice.getText().contains(".")) {
                labelPrice.setText(labelPrice.getText() + ".");
            }
        });
        JButton btnBack = keyButton("<");
        btnBack.addActionListener(e -> {
            if (!labelPrice.getText().isEmpty()) {
                labelPrice.setText(labelPrice.getText().substring(0, labelPrice.getText().length() - 1));
            }
        });

        // Filled row by row, three keys then a payment type per row, so the order of adds is the
        // layout.
        JPanel panelKeys = new JPanel(new GridLayout(4, 4, 4, 4));
        panelKeys.add(digitButton("7"));
        panelKeys.add(digitButton("8"));
        panelKeys.add(digitButton("9"));
        panelKeys.add(typeButton("Espèces", "cash"));
        panelKeys.add(digitButton("4"));
        panelKeys.add(digitButton("5"));
        panelKeys.add(digitButton("6"));
        panelKeys.add(typeButton("CB", "CB"));
        panelKeys.add(digitButton("1"));
        panelKeys.add(digitButton("2"));
        panelKeys.add(digitButton("3"));
        panelKeys.add(typeButton("TR", "Ticket Resto"));
        panelKeys.add(digitButton("0"));
        panelKeys.add(btnPoint);
        panelKeys.add(btnBack);
        panelKeys.add(typeButton("Chèque", "cheque"));

        labelPrice.setHorizontalAlignment(SwingConstants.CENTER);
        // The fixed height keeps the entry row visible while it is empty.
        labelPrice.setPreferredSize(new Dimension(0, 30));
        JPanel panelEntry = new JPanel(new BorderLayout(4, 4));
        panelEntry.add(labelPrice, BorderLayout.NORTH);
        panelEntry.add(panelKeys, BorderLayout.CENTER);
        add(panelEntry, BorderLayout.CENTER);

        JPanel panelList = new JPanel(new BorderLayout());
        panelList.setPreferredSize(new Dimension(180, 0));
        // At NORTH the payment buttons keep their own height instead of stretching to fill the
        // column.
        panelList.add(panelPayments, BorderLayout.NORTH);
        add(panelList, BorderLayout.EAST);

        JButton btnCancel = new JButton("Annuler");
        btnCancel.addActionListener(e -> dispose());
        btnValider.addActionListener(e -> {
            accepted = true;
            dispose();
        });
        JPanel panelFooter = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelFooter.add(btnCancel);
        panelFooter.add(btnValider);
        add(panelFooter, BorderLayout.SOUTH);
    }
}
