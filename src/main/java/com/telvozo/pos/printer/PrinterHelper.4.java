package com.telvozo.pos.printer;

import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Builds receipt byte streams for the cash-register printer and sends them through printTicket;
 * printerCaisse must be set before either print method is called.
 */
public class PrinterHelper {

    // Formatters pour les dates
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    // Compteur pour nombre de lignes
    private int nombreLignesInCammande = 0;

    /**
     * Shared by all instances because these fields are static; every print call overwrites them
     * with the current printer width.
     */
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
    PrinterInfo printerCaisse;


    /**
     * Impression caisse
     *
     * @param order the ticket information
     */
    public void printCaisseTickets(int orderId, TicketInfo order, EnteteInfo entete) {
        // The width is re-read on every call, so a changed printer width applies from the next
        // ticket on.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        // Reset so the line count printed at the bottom counts only this ticket.
        nombreLignesInCammande = 0;
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

        ticket.setBoldText(true);

        if (AppLocal.licenseText != null) {
            // A validity period of exactly 30 replaces the whole company header with a trial
            // banner; when licenseText is null, neither the banner nor the header is printed.
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai");
                ticket.setTextSize(1, 1);
            } else {
                if (entete != null) {
                    if (entete.getCompany() != null) {
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, entete.getCompany());
                        ticket.setTextSize(1, 1);
                    }
                    if (entete.getAddress() != null)
                        ticket.addNewLine(1, entete.getAddress());
                    if (entete.getZipCode() != null && entete.getCity() != null)
                        ticket.addNewLine(1, entete.getZipCode() + " " + entete.getCity());
                    if (entete.getSiret() != null)
                        ticket.addNewLine(1, "Siret : " + entete.getSiret(), " NAF : " + entete.getCodeNAF());
                    if (entete.getTvaIntra() != null && entete.getCodeNAF() != null)
                        ticket.addNewLine(1, "TVA INTRA : " + entete.getTvaIntra());
                    System.out.println("++++++++++++++++++++++++AppLocal.phoneRestaurant" + AppLocal.phoneRestaurant);
                    if (AppLocal.phoneRestaurant != null)
                        ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant);
                    if (entete.getHeader() != null) {
                        ticket.blankLine(1);
                        ticket.setTextSize(1, 1);
                        ticket.align(1, entete.getHeader());
                        ticket.setTextSize(1, 1);
                        ticket.blankLine(1);
                    }
                }
            }
        }
        ticket.blankLine(1);
        // entete is dereferenced here without the null check used for the header above, so a null
        // entete fails at this line.
        if (entete.getNbPrint() > 0) {
            ticket.addNewLine(1, "DUPLICATA Ticket N°" + orderId + " Caisse 1 ");
        } else {
            ticket.addNewLine(1, "Ticket N°" + orderId + " Caisse 1 ");
        }

        ticket.addNewLine(1, dateFormatterFull.format(new Date()) + " - " + order.getType().toUpperCase());
        if (order.getTable() != null) {
            String str = "Table N° " + order.getTable().getNumber();

            ticket.align(0, str);
            // The line is padded with spaces up to TICKET_WIDTH so it fills the printer line; a
            // string at or above the width gets no padding.
            if (str.length() < TICKET_WIDTH) {
                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {
                    ticket.append(" ");
                }
            }
            ticket.blankLine(1);
        }

        ticket.addNewLine(1, "Vendeur : " + order.getUser().getName());
        if (order.getBipper() != 0) {
            String str = "Bipper° " + order.getBipper();

            ticket.align(0, str);
            if (str.length() < TICKET_WIDTH) {
                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {
                    ticket.append(" ");
                }
            }
            ticket.blankLine(1);
        }
        ticket.setBoldText(false);
        ticket.addLineOfDashes();
        ticket.addNewLine(3, "QTE DESIGNATION", "PRIX   TVA");
        ticket.addLineOfDashes();
        for (TicketLineInfo line : order.getLines()) {
            // Lines flagged isNext are left off the cash ticket.
            if (!line.isNext()) {
                appendProduct(line, ticket);
            }

        }

        ticket.blankLine(1);
        ticket.addNewLine(0, "Nb. Article : " + order.getNbrArticles());

        ticket.addNewLine(3, "TVA        Mt.TVA", "Base HT   Base TTC");
        double mtTva = 0;
        double baseHT = 0;
        double baseTTC = 0;
        for (TaxLineInfo taxe : order.getTaxes()) {
            String name = taxe.getName();
            // A three-character tax name gets one trailing space so the tax columns line up with
            // four-character names.
            if (name.length() == 3)
                name = name + " ";
            System.out.println("======================taxe.getName()" + taxe.getName() + " " + name);
            // Pads Base HT so Base TTC ends in an 11-character column; for example, a TTC of
            // "12,50" (5 chars) gets 6 spaces after the HT amount. A TTC longer than 11 characters
            // gets no padding.
            int nmbSpce = 11 - taxe.printSumTTC().length();
            StringBuilder stringBuilder = new StringBuilder("");
            stringBuilder.append(taxe.printSumHT());
            for (int i = 0; i < nmbSpce; i++) {
                stringBuilder.append(" ");
            }
            // The tax row is labelled with getId() plus one; this needs getId() to parse as an
            // integer, otherwise Integer.valueOf throws.
            ticket.addNewLine(3,
                    Integer.valueOf(taxe.getId()) + 1 + " a " + name + "   " + taxe.printAmount(),
                    stringBuilder.toString() + taxe.printSumTTC());
            // The totals row is summed from the printed tax lines, so it can differ from
            // order.printTotal() by rounding.
            mtTva = mtTva + taxe.getAmount();
            baseHT = baseHT + taxe.getSumHT();
            baseTTC = baseTTC + taxe.getSumTTC();
        }
        int nmbSpce = 11 - TaxLineInfo.printThisDoubleAsAmount(baseTTC).length();
        StringBuilder stringTotal = new StringBuilder("");
        stringTotal.append(TaxLineInfo.printThisDoubleAsAmount(baseHT));
        for (int i = 0; i < nmbSpce; i++) {
            stringTotal.append(" ");
        }
        ticket.addNewLine(3, "Total      " + TaxLineInfo.printThisDoubleAsAmount(mtTva),
                stringTotal + TaxLineInfo.printThisDoubleAsAmount(baseTTC));

        ticket.addLineOfDashes();
        ticket.setBoldText(true);
        ticket.addNewLine(3, "Total T.T.C. ", order.printTotal());
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        System.out.println("=+=====++===+===+==++=++Payments " + order.getPayments().size());
        // Sorts the order's own payment list in place by name, ignoring case, so the ticket lists
        // payments in a stable order; this also reorders the list seen by later callers.
        Collections.sort(order.getPayments(), new Comparator<PaymentInfo>() {
            @Override
            public int compare(PaymentInfo s1, PaymentInfo s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });

        boolean isFirst = true;
        for (PaymentInfo payment : order.getPayments()) {
            if (isFirst) {
                ticket.addNewLine(1, "Mode de paiement");
                isFirst = false;
            }
            System.out.println("########### Caisse " + payment);

            ticket.addNewLine(3, payment.getName(), payment.printPaid());
        }


        if (AppLocal.ISRENDMONNAIE && order.getRetourMonnaie() > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);
            ticket.addNewLine(1, "Rendu monnaie: " + order.printRetourMonnaie());
        }
        for (PaymentInfo payment : order.getPayments()) {
            System.out.println("########### Caisse " + payment);
            if (order.getRetourMonnaie() > 0) {
                // The change per payment is paid minus total, and it is shown only when the order
                // as a whole has change due.
                if (payment.getPaid() - payment.getTotal() > 0) {
                    ticket.addNewLine(3, "Rendu " + payment.getName(), Formats.CURRENCY.formatValue(payment.getPaid() - payment.getTotal()));
                }
            }
        }
        ticket.blankLine(1);

        ticket.setBoldText(true);

        ticket.addNewLine(1, "Version logiciel : " + "3.91.83");
        ticket.addNewLine(1, "Type d'opération : " + entete.getTypeOperation());
        // A non-zero print count marks a reprint; its line count uses getNbrArticles instead of
        // the line counter.
        if (entete.getNbPrint() != 0) {
            ticket.addNewLine(1, "Réimpression n°" + entete.getNbPrint() + " - " + order.getNbrArticles() + " ligne(s)");
        } else {
            ticket.addNewLine(1, " - " + nombreLignesInCammande + " ligne(s)");
        }
        ticket.setBoldText(false);

        if (entete.getFootr() != null) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);
            ticket.align(1, entete.getFootr());
            ticket.setTextSize(1, 1);
            ticket.blankLine(1);

        }

        ticket.blankLine(5);

        ticket.cut();

        // Convert an Arraylist in byte

        byte[] mesBytes = new byte[ticket.bytes.size()];
        // Each Integer in ticket.bytes is narrowed to its low 8 bits, so values above 255 lose
        // their high bits.
        int j = 0;
        for (Integer b : ticket.bytes) {
            mesBytes[j++] = b.byteValue();
        }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);

        // open the cash drawer
        Ticket ticketPrinter = null;

        // The drawer-open command is sent as its own job before the receipt copies, so the drawer
        // opens even when the copy count is zero.
        PrinterCommand openDrawerCommand = new PrinterCommand.Builder().openDrawer(true).build();
        ticketPrinter = new Ticket.Builder().add(openDrawerCommand).build();
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticketPrinter,
                "TIROIR CAISSE", "L'ouverture du tiroir caisse a échoué.");
        // getNumber() is the number of receipt copies; zero or a negative value prints no receipt
        // at all.
        for (int i = 0; i < printerCaisse.getNumber(); i++) {
            printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket,
                    "Commande n°" + String.valueOf(orderId), "L'impression du ticket caisse a échoué.");
        }
    }


    /**
     * Prints a reminder or reprint copy: no drawer opening and a single copy; impressionNumber is
     * printed as the reprint number.
     */
    public void printRappelTickets(int orderId, TicketInfo order, EnteteInfo entete, long impressionNumber) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        // nombreLignesInCammande is not reset here, unlike in printCaisseTickets, so its value
        // carries over from earlier calls on this instance.
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

        ticket.setBoldText(true);

        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai");
                ticket.setTextSize(1, 1);
            } else {
                if (entete != null) {
                    if (entete.getCompany() != null) {
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, entete.getCompany());
                        ticket.setTextSize(1, 1);
                    }
                    if (entete.getAddress() != null)
                        ticket.addNewLine(1, entete.getAddress());
                    if (entete.getZipCode() != null && entete.getCity() != null)
                        ticket.addNewLine(1, entete.getZipCode() + " " + entete.getCity());
                    if (entete.getSiret() != null)
                        ticket.addNewLine(1, "Siret : " + entete.getSiret(), " NAF : " + entete.getCodeNAF());
                    if (entete.getTvaIntra() != null && entete.getCodeNAF() != null)
                        ticket.addNewLine(1, "TVA INTRA : " + entete.getTvaIntra());
                    if (AppLocal.phoneRestaurant != null)
                        ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant);
                    if (entete.getHeader() != null) {
                        ticket.blankLine(1);
                        ticket.setTextSize(1, 1);
                        ticket.align(1, entete.getHeader());
                        ticket.setTextSize(1, 1);
                        ticket.blankLine(1);
                    }
                }
            }
        }
        ticket.blankLine(1);
        if (entete.getNbPrint() > 0) {
            ticket.addNewLine(1, "DUPLICATA Ticket N°" + orderId + " Caisse 1 ");
        } else {
            // A first print shows the order's own number, while a duplicate shows orderId.
            ticket.addNewLine(1, "Ticket N°" + order.getNumero_order() + " Caisse 1 ");
        }
        // A negative total marks a credit note, and the cancelled ticket it refers to is named.
        if (order.getTotal() < 0) {
            ticket.addNewLine(1, "Avoir du Ticket N°" + order.getOrigineCanceledTicket() + " Caisse 1 ");
        }
        ticket.addNewLine(1, dateFormatterFull.format(new Date()) + " - " + order.getType().toUpperCase());
        if (order.getTable() != null) {
            String str = "Table N° " + order.getTable().getNumber();

            ticket.align(0, str);
            if (str.length() < TICKET_WIDTH) {
                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {
                    ticket.append(" ");
                }
            }
            ticket.blankLine(1);
        }

        ticket.addNewLine(1, "Vendeur : " + order.getUser().getName());
        if (order.getBipper() != 0) {
            String str = "Bipper° " + order.getBipper();

            ticket.align(0, str);
            if (str.length() < TICKET_WIDTH) {
                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {
                    ticket.append(" ");
                }
            }
            ticket.blankLine(1);
        }
        ticket.setBoldText(false);
        ticket.addLineOfDashes();
        ticket.addNewLine(3, "QTE DESIGNATION", "PRIX   TVA");
        ticket.addLineOfDashes();
        for (TicketLineInfo line : order.getLines()) {
            if (!line.isNext()) {
                appendProduct(line, ticket);
            }

        }

        ticket.blankLine(1);
        ticket.addNewLine(0, "Nb. Article : " + order.getNbrArticles());

        ticket.addNewLine(3, "TVA        Mt.TVA", "Base HT   Base TTC");
        double mtTva = 0;
        double baseHT = 0;
        double baseTTC = 0;
        for (TaxLineInfo taxe : order.getTaxes()) {
            String name = taxe.getName();
            if (name.length() == 3)
                name = name + " ";
            System.out.println("======================taxe.getName()" + taxe.getName() + " " + name);
            int nmbSpce = 11 - taxe.printSumTTC().length();
            StringBuilder stringBuilder = new StringBuilder("");
            stringBuilder.append(taxe.printSumHT());
            for (int i = 0; i < nmbSpce; i++) {
                stringBuilder.append(" ");
            }
            ticket.addNewLine(3,
                    Integer.valueOf(taxe.getId()) + 1 + " a " + name + "   " + taxe.printAmount(),
                    stringBuilder.toString() + taxe.printSumTTC());
            mtTva = mtTva + taxe.getAmount();
            baseHT = baseHT + taxe.getSumHT();
            baseTTC = baseTTC + taxe.getSumTTC();
        }
        int nmbSpce = 11 - TaxLineInfo.printThisDoubleAsAmount(baseTTC).length();
        StringBuilder stringTotal = new StringBuilder("");
        stringTotal.append(TaxLineInfo.printThisDoubleAsAmount(baseHT));
        for (int i = 0; i < nmbSpce; i++) {
            stringTotal.append(" ");
        }
        ticket.addNewLine(3, "Total      " + TaxLineInfo.printThisDoubleAsAmount(mtTva),
                stringTotal + TaxLineInfo.printThisDoubleAsAmount(baseTTC));

        ticket.addLineOfDashes();
        ticket.setBoldText(true);
        ticket.addNewLine(3, "Total T.T.C. ", order.printTotal());
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        System.out.println("=+=====++===+===+==++=++Payments " + order.getPayments().size());
        Collections.sort(order.getPayments(), new Comparator<PaymentInfo>() {
            @Override
            public int compare(PaymentInfo s1, PaymentInfo s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });
        double renduMonnaie = 0;
        boolean isFirst = true;
        boolean isNegative = false;
        System.out.println("order.getPayments() " + order.getPayments().size());
        for (PaymentInfo payment : order.getPayments()) {
            if (isFirst) {
                // Only the first payment in sorted order decides whether the block is headed as
                // payment or refund; when it is a refund, all payment rows are replaced by one
                // cash line showing the order total.
                if (payment.getTendered() > 0) {
                    ticket.addNewLine(1, "Mode de paiement");
                } else {
                    ticket.addNewLine(1, "----Remboursement----");
                    isNegative = true;
                }
                isFirst = false;
            }
            System.out.println("########### " + payment);
            if (!isNegative) {
                ticket.addNewLine(3, payment.getName(), payment.printTendered());
            }
            // In this method change is tendered minus paid, summed over every payment, including
            // payments on refunds.
            renduMonnaie = renduMonnaie + (payment.getTendered() - payment.getPaid());
        }
        if (isNegative) {
            ticket.addNewLine(3, "Espece", order.printTotal());
        }
        if (AppLocal.ISRENDMONNAIE && renduMonnaie > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);
            ticket.addNewLine(1, "Rendu monnaie: " + Formats.CURRENCY.formatValue(renduMonnaie));
        }
        for (PaymentInfo payment : order.getPayments()) {
            System.out.println("########### rappel " + payment);
            if (renduMonnaie > 0) {
                if (payment.getTendered() - payment.getPaid() > 0) {
                    ticket.addNewLine(3, "Rendu " + payment.getName(), Formats.CURRENCY.formatValue(payment.getTendered() - payment.getPaid()));
                }
            }
        }
        ticket.blankLine(1);

        ticket.setBoldText(true);

        ticket.addNewLine(1, "Version logiciel : " + "3.91.83");
        ticket.addNewLine(1, "Type d'opération : " + entete.getTypeOperation());
        if (entete.getNbPrint() != 0) {
            ticket.addNewLine(1, "Réimpression N°" + impressionNumber + " - " + nombreLignesInCammande + " ligne(s)");
        } else {
            ticket.addNewLine(1, " - " + nombreLignesInCammande + " ligne(s)");
        }
        ticket.setBoldText(false);

        if (entete.getFootr() != null)
            ticket.align(1, entete.getFootr());

        ticket.blankLine(5);

        ticket.cut();

        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket,
                "Commande n°" + String.valueOf(orderId), "L'impression du ticket caisse a échoué.");
    }

}
