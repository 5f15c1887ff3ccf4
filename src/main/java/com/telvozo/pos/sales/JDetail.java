package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.ProDefaultTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Modal dialog of the register history that shows one order: its number and date, its lines
 * (article, quantity, price), its total and the payments stored for it.
 */
public class JDetail extends JDialog {

    private JDetail(Component parent) {
        // The owner is the window holding the parent, so the dialog stays above it. With a null
        // parent it has no owner. APPLICATION_MODAL blocks every window of the application.
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), ModalityType.APPLICATION_MODAL);
    }

    /**
     * Shows the order, whose lines are already loaded, and waits until the dialog is closed.
     */
    public static void showMessage(Component parent, AppView app, TicketInfo ticket) throws BasicException, IOException {
        // The bean is looked up by the full class name.
        DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        JDetail detail = new JDetail(parent);
        detail.setTitle("Commande N° " + ticket.getNumero_order());
        // getResourceAsStream returns null when the icon is not on the classpath, and ImageIO.read
        // then throws IllegalArgumentException.
        detail.setIconImage(ImageIO.read(JDetail.class.getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")));
        detail.setLayout(new BorderLayout(5, 5));

        // The date uses the default locale. "à" is literal text in the pattern.
        detail.add(new JLabel("Commande N° " + ticket.getNumero_order() + " du "
                + new SimpleDateFormat("dd/MM/yyyy à HH:mm").format(ticket.getDate())), BorderLayout.NORTH);

        ProDefaultTableModel model = new ProDefaultTableModel();
        model.setColumnIdentifiers(new String[]{"Article", "Quantité", "Prix"});
        for (TicketLineInfo line : ticket.getLines()) {
            // Lines flagged isNext stay on the ticket but are left out, as in the order lists.
            if (!line.isNext()) {
                model.addRow(new Object[]{line.getProductName(), line.printMultiply(), line.printValue()});
            }
        }
        JTable table = new JTable(model);
        table.setRowHeight(30);
        detail.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel panelTotals = new JPanel(new GridLayout(0, 1));
        panelTotals.add(new JLabel("Total : " + ticket.printTotalOrder()));
        // Payments are read from the database each time the dialog opens. A failure throws
        // BasicException before the dialog is shown.
        for (PaymentInfo payment : dlSales.findPaymetsByIdTicket(ticket.getId())) {
            panelTotals.add(new JLabel(payment.getName() + " : " + payment.printPaid()));
        }
        detail.add(panelTotals, BorderLayout.SOUTH);

        // pack follows the preferred size, so the dialog always opens at 500x450.
        detail.setPreferredSize(new Dimension(500, 450));
        detail.pack();
        detail.setLocationRelativeTo(parent);
        // The dialog is modal, so setVisible blocks until it is closed. That is why showMessage
        // only returns then.
        detail.setVisible(true);
    }
}
