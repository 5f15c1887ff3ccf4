package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * A paid order's receipt, printed as the till prints it after payment, reaches a network printer
 * (a socket on this machine's port 9100, the printer's address being its setting): first the
 * drawer opening, then the ticket with its lines, total and cut.
 */
public class PrinterHelperTest {

    private static final TaxInfo TVA10 = new TaxInfo("0", "10%", 0.10);

    @Test
    public void receiptAfterPaymentReachesTheNetworkPrinter() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket printer = new ServerSocket(9100, 5, loopback)) {
            printer.setSoTimeout(10000);
            AppLocal.printerCaisse = new PrinterInfo(1, "Caisse", loopback.getHostAddress(), "caisse", "Réseau", 42, 1, "caisse");

            ProductInfoExt burger = new ProductInfoExt();
            burger.setName("Burger & frites");
            List<OptionItemOrder> cheddar = new ArrayList<>();
            cheddar.add(new OptionItemOrder(-1, -1, 3, "cheddar", null, null, 1, false, 1.50, -1, 0, false));
            TicketInfo order = new TicketInfo();
            order.addLine(new TicketLineInfo(burger, 2, 11.50, TVA10, new ArrayList<>(), cheddar, false, TVA10.getRate(), new ArrayList<>(), null, 0.0, null, false, null));
            order.setNumero_order(12);
            order.setType("Sur place");
            order.setUser(new UserInfo("1", "Marie"));
            List<PaymentInfo> payments = new ArrayList<>();
            payments.add(new PaymentInfoTicket_1(order.getTotal(), "CB", order.getTotal()));
            order.setPayments(payments);
            EnteteInfo entete = new EnteteInfo("Chez Marie", null, null, null, null, null, null, null, null, null, "Vente", 0, 1, "12");

            new PrinterHelper().printCaisseTickets(order.getNumero_order(), order, entete);

            String drawer = receive(printer);
            String receipt = receive(printer);
            assertTrue(drawer.contains("\u001Bp\u0000"), drawer);
            assertTrue(receipt.contains("Ticket N°12 Caisse 1"), receipt);
            assertTrue(receipt.contains("Burger & frites"), receipt);
            assertTrue(receipt.contains("---cheddar"), receipt);
            assertTrue(receipt.contains("Total T.T.C." + " ".repeat(42 - 12 - 7) + "23,00 €"), receipt);
            assertTrue(receipt.contains("CB" + " ".repeat(42 - 2 - 7) + "23,00 €"), receipt);
            assertTrue(receipt.endsWith("\u001DV\u0001"), receipt);
        }
    }

    /**
     * What one print job sends, read until the printer's connection is closed.
     */
    private static String receive(ServerSocket printer) throws Exception {
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new String(bytes.toByteArray(), Charset.forName("windows-1252"));
        }
    }
}
