package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
     * A menu of the grill printer (1) whose drink goes to the bar printer (2), listed first: the
     * grill's ticket keeps the menu with its cheddar, the bar's holds the menu's name and its drink
     * only; when the menu is changed, each printer lists only its own removed items, on both kinds
     * of change ticket; on the follow-up screen's ticket a note keeps its last wrapped word.
     */
    @Test
    public void kitchenTicketsGiveEachPrinterItsOwnPartAndTheWholeNote() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket socket = new ServerSocket(9100, 5, loopback)) {
            socket.setSoTimeout(10000);
            PrinterInfo grill = new PrinterInfo(1, "Grill", loopback.getHostAddress(), "grill", "Réseau", 42, 1, "cuisine");
            PrinterInfo bar = new PrinterInfo(2, "Bar", loopback.getHostAddress(), "bar", "Réseau", 42, 1, "cuisine");
            List<PrinterInfo> printers = List.of(bar, grill);
            AppLocal.printerCaisse = grill;
            ProductInfoExt menu = new ProductInfoExt();
            menu.setName("Menu Burger");
            List<OptionItemOrder> cheddar = new ArrayList<>();
            cheddar.add(new OptionItemOrder(-1, -1, 3, "cheddar", null, null, 1, false, 1.50, -1, 0, false));
            List<ProductTicket> items = new ArrayList<>();
            items.add(new ProductTicket(1, "Boisson", 7, "Coca", 1, 0, 2, 0));
            TicketLineInfo line = new TicketLineInfo(menu, 1, 11.50, TVA10, new ArrayList<>(), cheddar, true, TVA10.getRate(), items, null, 0.0, null, false, null);
            line.setPrinterID(1);
            TicketInfo order = new TicketInfo();
            order.addLine(line);
            order.setNumero_order(7);

            PrinterHelper helper = new PrinterHelper();
            helper.printKitchenTickets(order, "Sur place", printers, List.of(line), true, false);
            Map<String, String> tickets = receiveTickets(socket, 2);
            assertTrue(tickets.get("Ticket 2/2").contains("Menu Burger") && tickets.get("Ticket 2/2").contains("+ cheddar"), tickets.get("Ticket 2/2"));
            assertTrue(tickets.get("Ticket 1/2").contains("Coca") && !tickets.get("Ticket 1/2").contains("cheddar"), tickets.get("Ticket 1/2"));

            line.getListDelete().add(new ProductTicket(1, "Boisson", 7, "Coca", 1, 0, 2, 0));
            line.getListDelete().add(new ProductTicket(2, "Accompagnement", 8, "Frites", 1, 0, 1, 0));
            line.setTypeUpdate("update");
            helper.printKitchenTicketsMAJ(order, "Sur place", printers, List.of(), List.of(), List.of(line), false);
            List<String> changes = new ArrayList<>(receiveTickets(socket, 2).values());
            helper.printKitchenTicketsMAJ1(order, "Sur place", printers, List.of(line), List.of(), false);
            changes.addAll(receiveTickets(socket, 2).values());
            for (String ticket : changes) {
                assertTrue(ticket.contains("Frites") != ticket.contains("Coca"), ticket);
            }

            AppLocal.printerEcranSuivi = new PrinterInfo(3, "Suivi", loopback.getHostAddress(), "suivi", "Réseau", 20, 1, "suivi");
            ProductInfoExt burger = new ProductInfoExt();
            burger.setName("Burger");
            TicketLineInfo noted = new TicketLineInfo(burger, 1, 8, TVA10, new ArrayList<>(), new ArrayList<>(), false, TVA10.getRate(), new ArrayList<>(), null, 0.0, null, false, null);
            noted.setNote("sans oignons bien cuits");
            helper.printEcranSuiviTickets(order, "Sur place", List.of(noted));
            String followUp = receiveTickets(socket, 1).get("Ticket 1/1");
            assertTrue(followUp.contains("sans oignons bien") && followUp.contains("cuits"), followUp);
        }
    }

    /**
     * The given number of print jobs, by their "Ticket i/n" heading (they may come in any order).
     */
    private static Map<String, String> receiveTickets(ServerSocket printer, int jobs) throws Exception {
        Map<String, String> tickets = new HashMap<>();
        for (int k = 0; k < jobs; k++) {
            String ticket = receive(printer);
            Matcher heading = Pattern.compile("Ticket \\d/\\d").matcher(ticket);
            assertTrue(heading.find(), ticket);
            tickets.merge(heading.group(), ticket, String::concat);
        }
        return tickets;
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
