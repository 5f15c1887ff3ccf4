package com.telvozo.pos.printer;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.Facture;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PrinterHelper {

    private int nombreLignesInCammande = 0;

    public static String barTicketHeader;
    public static String avoirTicketFooter;
    public static boolean printLogo;

    PrinterInfo printerCaisse;

    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    private static final SimpleDateFormat dateFormatterFullFacture = new SimpleDateFormat("dd/MM/yyyy à HH'h'mm'm'ss's'");

    public void printFacture(Facture facture, TicketInfo order, EnteteInfo entete, int impressionNumber) {
        // The width is written to static fields shared by every PrinterHelper and by the static
        // format helpers. Concurrent prints on printers of different widths would overwrite each
        // other's value.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;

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
                    if (entete.getAddress() != null) {
                        ticket.addNewLine(1, entete.getAddress());
                    }
                    if (entete.getZipCode() != null && entete.getCity() != null) {
                        ticket.addNewLine(1, entete.getZipCode() + " " + entete.getCity());
                    }
                    if (entete.getSiret() != null) {
                        ticket.addNewLine(1, "Siret : " + entete.getSiret(), " NAF : " + entete.getCodeNAF());
                    }

                    if (entete.getTvaIntra() != null && entete.getCodeNAF() != null) {
                        ticket.addNewLine(1, "TVA INTRA : " + entete.getTvaIntra());
                    }

                    if (AppLocal.phoneRestaurant != null) {
                        ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant);
                    }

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
        // Any positive impressionNumber marks the invoice as a duplicate. The register number is
        // fixed at 1 in both branches.
        if (impressionNumber > 0) {
            ticket.addNewLine(1, "DUPLICATA Facture N°" + facture.getId() + " Caisse " + 1 + " ");
            ticket.addNewLine(1, "du Ticket N°" + order.getNumero_order() + " Caisse 1 ");
        } else {
            ticket.addNewLine(1, "Facture N°" + facture.getId() + " Caisse " + 1 + " ");
            ticket.addNewLine(1, "du Ticket N°" + order.getNumero_order() + " Caisse 1 ");
        }

        // Uses the current time, not the order's time, so a duplicate shows when it was reprinted.
        ticket.addNewLine(1, dateFormatterFullFacture.format(new Date()) + " - " + order.getType().toUpperCase());
        if (facture.isPhysical_person()) {
            ticket.addNewLine(1, "Client : " + facture.getName_contact());
        } else {
            ticket.addNewLine(1, "Client : " + facture.getCompany());
        }
        ticket.setTextSize(1, 1);

        // split the address over two lines
        if (facture.getAddress() != null && !facture.getAddress().isEmpty()) {
            String[] tabString = facture.getAddress().split(" ");
            int longueur = tabString.length;

            String line1 = "";
            String line2 = "";
            // Splits the address at the word midpoint: 5 words gives 2 on the first line and 3 on
            // the second, so the second line is never shorter. A one-word address gives an empty
            // first line and puts the word on the second.
            int half = longueur / 2;
            for (int i = 0; i < half; i++) {
                line1 = line1 + tabString[i] + " ";
            }
            for (int i = half; i < longueur; i++) {
                line2 = line2 + tabString[i] + " ";
            }
            ticket.addNewLine(1, line1);
            // line2 can't be empty here, because it always gets at least one word when the address
            // has any. The check only guards the loop bounds.
            if (line2.length() > 0) {
                ticket.addNewLine(1, line2);
            }
        }
        if (facture.getZip_code() != null && !facture.getZip_code().isEmpty() || facture.getCity() != null && !facture.getCity().isEmpty()) {
            ticket.addNewLine(1, facture.getZip_code() + " " + facture.getCity());
        }
        if (facture.getCountry() != null && !facture.getCountry().isEmpty())
            ticket.addNewLine(1, facture.getCountry());

        if (facture.getSiret() != null && !facture.getSiret().isEmpty()) {
            ticket.addNewLine(1, "Siret : " + facture.getSiret());
        }

        if (facture.getNum_tva() != null && !facture.getNum_tva().isEmpty()) {
            ticket.addNewLine(1, "TVA INTRA : " + facture.getNum_tva());
        }

        if (facture.getCode_NAF() != null && !facture.getCode_NAF().isEmpty()) {
            ticket.addNewLine(1, "NAF : " + facture.getCode_NAF());
        }

        ticket.addLineOfDashes();
        ticket.addNewLine(3, "QTE DESIGNATION", "PRIX T.T.C");
        ticket.addLineOfDashes();

        for (TicketLineInfo line : order.getLines()) {
            if (!line.isNext()) {
                appendProductToFacture(line, ticket);
            }
        }
        ticket.blankLine(1);
        ticket.addNewLine(0, "Nb. Article : " + order.getNbrArticles());
        ticket.addNewLine(3, "TVA      Mt.TVA", "Base HT   Base TTC");
        double mtTva = 0;
        double baseHT = 0;
        double baseTTC = 0;
        for (TaxLineInfo taxe : order.getTaxes()) {
            String name = taxe.getName();
            // Three-character tax names get one trailing space so the rate column stays aligned
            // with four-character names.
            if (name.length() == 3) {
                name = name + " ";
            }
            System.out.println("======================taxe.getName()" + taxe.getName() + " " + name);
            // Pads the HT column so the TTC amount ends 11 characters after it. With a TTC text
            // like "12,50" (5 chars) that is 6 spaces. A TTC text of 11 or more chars gives a
            // count of zero or less, so no spaces are added and the two amounts touch.
            int nmbSpce = 11 - taxe.printSumTTC().length();

            StringBuilder stringBuilder = new StringBuilder("");
            stringBuilder.append(taxe.printSumHT());
            for (int i = 0; i < nmbSpce; i++) {
                stringBuilder.append(" ");
            }

            // The printed tax index is the id plus one, so id 0 prints as "1".
            ticket.addNewLine(3, Integer.valueOf(taxe.getId()) + 1 + " a " + name + " " + taxe.printAmount(), stringBuilder.toString() + taxe.printSumTTC());
            mtTva = mtTva + taxe.getAmount();
            baseHT = baseHT + taxe.getSumHT();
            baseTTC = baseTTC + taxe.getSumTTC();
        }
        // Same 11-column padding as each tax row, applied to the summed totals so the total row
        // lines up under them.
        int nmbSpce = 11 - TaxLineInfo.printThisDoubleAsAmount(baseTTC).length();
        StringBuilder stringTotal = new StringBuilder("");
        stringTotal.append(TaxLineInfo.printThisDoubleAsAmount(baseHT));
        for (int i = 0; i < nmbSpce; i++) {
            stringTotal.append(" ");
        }
        ticket.addNewLine(3, "Total taxes " + TaxLineInfo.printThisDoubleAsAmount(mtTva), stringTotal + TaxLineInfo.printThisDoubleAsAmount(baseTTC));
        ticket.addLineOfDashes();

        ticket.setBoldText(true);
        ticket.addNewLine(3, "Total T.T.C. ", order.printTotal());
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        System.out.println("=+=====++===+===+==++=++Payments " + order.getPayments().size());
        // Sorts the order's own payment list in place, by name and ignoring case. This reorders
        // the payments for every later reader of the order, not just this ticket. Names must not
        // be null.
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
            // Only the first payment in sorted order decides the section title. If its tendered
            // amount is zero or negative, the whole block is treated as a refund, and no
            // individual payment lines are printed.
            if (isFirst) {
                if (payment.getTendered() > 0) {
                    ticket.addNewLine(0, "Règlement :");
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
            // Change is summed over every payment, refunds included, as tendered minus paid.
            renduMonnaie = renduMonnaie + (payment.getTendered() - payment.getPaid());
        }
        if (isNegative) {
            // In a refund the full order total is printed as one "Espece" line, whatever the
            // actual payment names were.
            ticket.addNewLine(3, "Espece", order.printTotal());
        }
        ticket.setBoldText(true);
        ticket.addNewLine(3, "Net à payer ", order.printTotal());
        ticket.setBoldText(false);
        if (AppLocal.ISRENDMONNAIE && renduMonnaie > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);

            ticket.addNewLine(1, "Rendu monnaie: " + Formats.CURRENCY.formatValue(renduMonnaie));
        }

        for (PaymentInfo payment : order.getPayments()) {
            System.out.println("########### rappel " + payment);
            // Per-payment change lines are printed even when AppLocal.ISRENDMONNAIE is off. The
            // flag only gates the summary line above.
            if (renduMonnaie > 0 && payment.getTendered() - payment.getPaid() > 0) {
                ticket.addNewLine(3, "Rendu " + payment.getName(), Formats.CURRENCY.formatValue(payment.getTendered() - payment.getPaid()));
            }
        }

        ticket.blankLine(1);
        ticket.setBoldText(true);
        ticket.addNewLine(1, "Version logiciel : 3.91.83");
        // entete is dereferenced here with no null check. That is unlike the header block, which
        // tolerates a null entete.
        ticket.addNewLine(1, "Type d'opération : " + entete.getTypeOperation());
        if (impressionNumber != 0)
            ticket.addNewLine(1, "Réimpression N°" + impressionNumber + " - " + nombreLignesInCammande + " ligne(s)");
        else
            ticket.addNewLine(1, " - " + nombreLignesInCammande + " ligne(s)");
        ticket.setBoldText(false);
        if (entete.getFootr() != null)
            ticket.align(1, entete.getFootr());

        ticket.blankLine(5);

        //CUT PAPER
        ticket.cut();
        printTicket(printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket, "Facture n°" + String.valueOf(facture.getId()),
                "L'impression de la facture a échoué.");
    }

    public void printNote(int orderId, TicketInfo order, EnteteInfo entete) {
        TICKET_WIDTH = printerCaisse.getWith();
        System.out.println("++++++++++++++++++++++++++++++++++printNote");
        AVAILABLE_WIDTH = TICKET_WIDTH;

        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

        ticket.addNewLine(1, "DOCUMENT PROVISOIRE");

        if (AppLocal.licenseText != null) {

            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai");
                ticket.setTextSize(1, 1);

            } else {
                // entete is read here before the null check below, so a null entete fails at this
                // line when the licence period is not 30.
                if (entete.getHeader() != null) {
                    ticket.setTextSize(1, 1);
                    ticket.align(1, entete.getHeader());
                    ticket.blankLine(1);

                }
                if (entete != null) {
                    if (entete.getCompany() != null) {
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, entete.getCompany());
                        ticket.setTextSize(1, 1);
                    }

                    // split the address over two lines
                    if (entete.getAddress() != null) {

                        String[] tabString = entete.getAddress().split(" ");
                        int longueur = tabString.length;

                        String line1 = "";
                        String line2 = "";
                        int half = longueur / 2;
                        for (int i = 0; i < half; i++) {
                            line1 = line1 + tabString[i] + " ";
                        }
                        for (int i = half; i < longueur; i++) {
                            line2 = line2 + tabString[i] + " ";
                        }
                        ticket.addNewLine(1, line1);
                        if (line2.length() > 0) {
                            ticket.addNewLine(1, line2);
                        }
                    }
                    if (entete.getZipCode() != null && entete.getCity() != null) {
                        ticket.addNewLine(1, entete.getZipCode() + " " + entete.getCity());
                    }

                    if (entete.getCountry() != null) {
                        ticket.addNewLine(1, entete.getCountry());
                    }

                    if (entete.getSiret() != null) {
                        ticket.addNewLine(1, "Siret : " + entete.getSiret());
                    }

                    if (entete.getTvaIntra() != null) {
                        ticket.addNewLine(1, "TVA INTRA : " + entete.getTvaIntra());
                    }

                    if (entete.getCodeNAF() != null) {
                        ticket.addNewLine(1, "NAF : " + entete.getCodeNAF());
                    }
                    ticket.addNewLine(1, "Impression N : " + entete.getNbPrint());
                    ticket.addNewLine(0, "Opérateur : " + order.getUser().getName());
                }

            }
        }
        ticket.addLineOfDashes();
        ticket.addNewLine(3, "COMMANDE " + orderId, dateFormatterFull.format(new Date()));
        ticket.addLineOfDashes();
        ticket.addNewLine(3, "QTE DESIGNATION", " PRIX  TOTAL");
        for (TicketLineInfo line : order.getLines()) {
            if (!line.isNext()) {
                String itemName;
                if (line.getSizeProduct() != null)
                    itemName = ticket.formatMax(line.printMultiply() + (line.getMultiply() < 10 ? " " : "") + " " + line.printName() + " - " + line.getSizeProduct());
                else
                    itemName = ticket.formatMax(line.printMultiply() + (line.getMultiply() < 10 ? " " : "") + " " + line.printName());

                String prices = Formats.DOUBLE.formatValue(line.getPrice());
                String itemBasePrice = Formats.DOUBLE.formatValue(line.getValue());
                // Pads the line total to the right so amounts of 4 or 5 characters end in the same
                // column as 6-character ones. Longer values are appended with no separator.
                switch (itemBasePrice.length()) {
                    case 4:
                        prices = prices + "  " + itemBasePrice;
                        break;
                    case 5:
                        prices = prices + " " + itemBasePrice;
                        break;
                    default:
                        prices = prices + itemBasePrice;
                        break;
                }

                ticket.addNewLine(3, itemName, prices);

                // products for menu
                if (line.isMenu()) {
                    for (ProductTicket item : line.getListProducts()) {
                        // Menu items are indented three spaces and truncated with the static
                        // formatMax. That uses AVAILABLE_WIDTH, which was set from the printer
                        // width above.
                        String str = formatMax("   " + item.getNameProduct());
                        ticket.addNewLine(0, str);
                    }
                }
            }
        }
        ticket.blankLine(2);
        ticket.setTextSize(2, 2);
        ticket.addNewLine(2, "NET A PAYER: " + order.printTotal());

        if (AppLocal.ISRENDMONNAIE && order.getRetourMonnaie() > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);

            ticket.addNewLine(2, "Rendu monnaie: " + order.printRetourMonnaie());
        }

        // footer
        ticket.setTextSize(1, 1);
        ticket.blankLine(1);
        if (entete.getFootr() != null)
            ticket.align(1, entete.getFootr());
        else {
            ticket.align(1, "Merci et à bientôt");
        }
        ticket.blankLine(1);
        ticket.align(1, "BNNNNXXXX");
        ticket.blankLine(2);
        ticket.setTextSize(1, 1);
        ticket.addNewLine(2, dateFormatterFull.format(new Date()));
        ticket.blankLine(4);
        //CUT PAPER
        ticket.cut();
        // The same built ticket is sent as many times as the printer's configured number. A number
        // of zero or less prints nothing.
        for (int i = 0; i < printerCaisse.getNumber(); i++) {
            printTicket(printerCaisse.getIp(),
                    printerCaisse.getNamePrinter(),
                    printerCaisse.getType(),
                    ticket, "Commande n°" + String.valueOf(orderId),
                    "L'impression du ticket caisse a échoué.");
        }
    }

    /**
     * Formats the text and right-pads it with spaces to TICKET_WIDTH, then ends the line. Text
     * already at or over the width is neither padded nor cut. Newlines inside the format count
     * toward the length.
     */
    public static void appendLine(StringBuilder builder, String format, Object... args) {
        String a = String.format(format, args);
        builder.append(a);
        if (a.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - a.length();
            for (int i = 0; i < numSpace; i++) {
                builder.append(' ');
            }
        }
        builder.append('\n');
    }

    /**
     * Same behaviour as appendLine.
     */
    public static void appendLine2(StringBuilder builder, String format, Object... args) {
        String a = String.format(format, args);
        builder.append(a);
        if (a.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - a.length();
            for (int i = 0; i < numSpace; i++) {
                builder.append(' ');
            }
        }
        builder.append('\n');
    }

    private static String formatAlignRight(String message) {
        // A message wider than the ticket gives a negative count. A negative width makes
        // String.format use the "-" flag, which left-justifies instead.
        int numSpace = TICKET_WIDTH - message.length();
        if (numSpace == 0) {
            return message;
        }
        return String.format("%" + numSpace + "s%s", "", message);

    }

    private static String formatAlignLeftRight(String message1, String message2) {
        // Fills the gap between the two messages. When they overflow the width, the negative count
        // turns the format into a left-justify flag rather than a gap.
        int numSpace = TICKET_WIDTH - message1.length() - message2.length();
        if (numSpace == 0) {
            return String.format("%s%s", message1, message2);
        }
        return String.format("%s%" + numSpace + "s%s", message1, "", message2);
    }

    public static String formatMax(String message) {
        // Truncates to AVAILABLE_WIDTH characters. Shorter text is returned unchanged.
        return message.length() > (AVAILABLE_WIDTH) ? message.substring(0, AVAILABLE_WIDTH) : message;
    }

    private static String formatCenterWithDashes(String message) {
        // The 2 accounts for the spaces around the message. With width 42 and a 10-char message,
        // that gives 15 dashes each side, 42 in all. An odd remainder drops one column, and a
        // message within 2 characters of the width gives a negative count, which throws.
        int numDashes = (TICKET_WIDTH - message.length() - 2) / 2;
        // A new char array is filled with NUL characters. Replacing them yields a run of dashes of
        // that length.
        String halfDashes = new String(new char[numDashes]).replace("\0", "-");
        return String.format("%s %s %s", halfDashes, message, halfDashes);
    }

    private static String formatAlignCenter(String message) {
        // An odd leftover loses one column. With width 42 and a 9-char message, 16 spaces go on
        // each side, giving 41 characters.
        int halfSpace = (TICKET_WIDTH - message.length()) / 2;
        if (halfSpace == 0) {
            return message;
        }
        return String.format("%" + halfSpace + "s%s%" + halfSpace + "s", "", message, "");
    }

    public void openCashDrawer() {
        PrinterCommand openDrawerCommand = new PrinterCommand.Builder()
                .openDrawer(true)
                .build();
        // A ticket holding only the drawer command, so nothing is printed on paper.
        Ticket ticket = new Ticket.Builder().add(openDrawerCommand).build();
        printTicket(printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket, "TIROIR CAISSE",
                "L'ouverture du tiroir caisse a échoué.");
    }

    public void printAvoir1(Double avoir) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = printerCaisse.getWith();

        StringBuilder builder = new StringBuilder();
        String avoirAmount = Formats.CURRENCY.formatValue(avoir);
        // The leading newline inside the format counts toward the padding length, so the padded
        // line comes out one space short of the full width.
        appendLine(builder, "\n%s%s\n", "AVOIR: ", avoirAmount);

        // barTicketHeader and avoirTicketFooter are static, so they must be set before this is
        // called. If they are not, the text "null" is printed.
        PrinterCommand header = new PrinterCommand.Builder(barTicketHeader + "\n\nLe " + dateFormatterFull.format(System.currentTimeMillis()) + "\n")
                .align(1)
                .image(printLogo ? -1 : 0)
                .size(1, 2)
                .build();

        PrinterCommand content = new PrinterCommand.Builder(builder.toString())
                .align(0)
                .size(2, 2)
                .build();

        PrinterCommand extra = new PrinterCommand.Builder("\n" + avoirTicketFooter + "\n\n")
                .align(1)
                .cut()
                .build();
        Ticket ticket = new Ticket.Builder()
                .add(header)
                .add(content)
                .add(extra)
                .build();

        printTicket(printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket, "AVOIR", "L'impression d'un avoir de "
                        + avoirAmount + " a échoué.");
    }

}
