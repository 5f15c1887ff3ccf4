/*
 * Builds the paper tickets of a restaurant point of sale and sends them to the cash printer, to
 * kitchen printers, to a follow-up screen printer and to label printers. Each public print method
 * first sets the static TICKET_WIDTH and AVAILABLE_WIDTH for its target printer, then fills a
 * Ticket2 row by row or assembles PrinterCommand blocks into a Ticket, and finally hands the
 * result to printTicket, which picks the ActionPrint mode from the printer type string. Kitchen
 * methods route order lines to printers by comparing printer IDs, and treat lines flagged isNext
 * as separators whose getNextRetourn text is printed between products. Shared state is static: the
 * widths read by formatMax and by every padding loop, the date formatters, and the settings the
 * constructor writes. The instance counter nombreLignesInCammande is increased by the
 * appendProduct family and printed in receipt footers.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.telvozo.format.Formats;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import java.util.Collections;
import java.util.Comparator;
import com.telvozo.pos.ticket.CarteOrder;
import com.telvozo.pos.ticket.ProductOrder;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.StringUtils;
import com.telvozo.models.RankCategory;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.itextpdf.text.DocumentException;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.GenPDF;
import com.telvozo.pos.util.Journal;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.telvozo.pos.ticket.Facture;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TaxInfo;
import javax.swing.JFrame;




// Prints the cash-desk report, labels, and kitchen tickets for plates, desserts and orders.


public class PrinterHelper {
    // Compteur pour nombre de lignes

    private int nombreLignesInCammande = 0;
    //////////////constant local//////////////////////////////////////////////////
    private static final int ALIGN_LEFT = 0;
    /**
     * Alignment codes for Ticket2.align; most calls below pass the literal 0 or 1 directly, and
     * those literals carry the same meanings as ALIGN_LEFT and ALIGN_CENTER.
     */
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    public static final int LOGO_WIDTH = 256;
    public static final int LOGO_HEIGHT = 256;
    /**
     * SimpleDateFormat is not thread-safe, so sharing this static instance assumes the print
     * methods are never run concurrently.
     */
    // Formatters pour les dates

    private final static SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    /**
     * Quoted letters in the pattern are literal text, so the time prints as hours, minutes and
     * seconds each followed by h, m and s, after the date and the word "à"; it is used only on
     * invoices.
     */
    private final static SimpleDateFormat dateFormatterFullFacture = new SimpleDateFormat("dd/MM/yyyy à HH'h'mm'm'ss's'");
    private final static SimpleDateFormat dateMonthFormatter = new SimpleDateFormat("MMMM yyyy");
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    //////////////////////////////////////////////////////////////////////
    //------------------setting-----------------------------
    //------------ticket and kitchen -------------------
    public static String barIP;
    public static int numKitchenTickets;
    public static int numBarTickets;
    public static String barTicketHeader;
    public static String barTicketFooter;
    public static String avoirTicketFooter;
    public static boolean printLogo;
    //---------bar ordering------
    public static String barConnexion;
    //---------kitchen order----
    public static String defaultKitchenConnexion;
    public static String barUsbDevice;
    public static String defaultKitchenUsbDevice;
    //--------modes d'impressions---
    public static int CUSTOMER_TICKET_WIDTH;
    public static int KITCHEN_TICKET_WIDTH;
    public static int AVAILABLE_CUSTOMER_WIDTH;
    public static int MIN_TICKET_LINES;
    public static String LINE_OF_DASHES;
    public static String LINE_OF_STARS;
    public static boolean HAS_CASH_DRAWER;
    public static boolean PRINT_GIVE_BACK;
    public static boolean BOLDER_KITCHEN_TICKET;
    /**
     * Shared by every print method and by the static helpers: each public method writes it for the
     * printer it targets before building rows, and the padding loops compare text lengths against
     * it, so a value left by an earlier call would pad rows to the wrong printer's width.
     */
    public static int TICKET_WIDTH = 0;
    /**
     * Read only by formatMax, which cuts strings to this length; it starts at 0, and while it
     * stays 0 formatMax turns every non-empty string into an empty one, so it must be set before
     * any row is formatted.
     */
    public static int AVAILABLE_WIDTH = 0;
    private static boolean printDeliveryTicketAlsoInKitchen;
    public static boolean CASH_DRAWER_ON_OXHOO;
    public static boolean ADD_DESCRIPTION_ON_KICTHEN_TICKETS;
    public static boolean ADD_TOTAL_ON_KICTHEN_TICKETS;
    public static boolean SINGLE_ORDER_TYPE;
    private static boolean DONT_PRINT_NUM_ORDER_ON_KICTHEN_TICKETS;
    private static boolean PRINT_TABLE_ON_CUSTOMER_TICKET;
    private static boolean ADD_CANCELED_ORDERS_ON_Z_TICKET;
    private static boolean PRINT_PAYMENTS;
    private static boolean PRINT_ALL_INGREDIENTS;
    private static boolean PRINT_ALLO_RESTO_ALSO_IN_KITCHEN;
    private static boolean PRINT_CUSTOMER_NAME_ON_KITCHEN;
    public static int BAR_PRINTER_BAUDRATE;
    public static int KITCHEN_PRINTER_BAUDRATE;
    public static boolean DELIVERY_SERVICES;

    /**
     * Read once when the instance is built, from field initialisers that run before the
     * constructor body; the constructor calls getWith on it, so AppLocal.printerCaisse must
     * already be non-null, and a later reassignment of AppLocal.printerCaisse does not reach an
     * existing instance.
     */
    PrinterInfo printerCaisse= AppLocal.printerCaisse;
    PrinterInfo ecranSuivi= AppLocal.printerEcranSuivi;
    int z = 0;
    /**
     * Every construction rewrites the static settings below, so all instances and the static
     * helpers see the values of the most recently built one; the cash printer width is the only
     * value taken from outside, every other setting is a literal.
     */
    public PrinterHelper() {

        MIN_TICKET_LINES = 1;

        SINGLE_ORDER_TYPE = false;

        // With a cash printer 48 columns wide, CUSTOMER_TICKET_WIDTH is 48 and
        // AVAILABLE_CUSTOMER_WIDTH is 48 - 17 = 31; the kitchen width is fixed at 40 regardless of
        // any printer.
        CUSTOMER_TICKET_WIDTH = printerCaisse.getWith();
        KITCHEN_TICKET_WIDTH = 40;
        AVAILABLE_CUSTOMER_WIDTH = CUSTOMER_TICKET_WIDTH - 17;
        // A new char array is filled with '\0', so turning the resulting string's every '\0' into
        // '-' gives exactly CUSTOMER_TICKET_WIDTH dashes, for example 48 dashes on a 48-column
        // printer; the star line uses '#' the same way.
        LINE_OF_DASHES = new String(new char[CUSTOMER_TICKET_WIDTH]).replace("\0", "-");
        LINE_OF_STARS = new String(new char[CUSTOMER_TICKET_WIDTH]).replace("\0", "#");


        barIP = "192.168.1.120";
        numKitchenTickets = 1;
        numBarTickets = 1;
        barTicketHeader = "Bienvenue\n\n";
        barTicketFooter = "Merci et à bientôt";
        avoirTicketFooter = "Merci et à bientôt";
        printLogo = false;
        // Passes the bar header and footer texts to Ticket2 before any ticket is built by this
        // helper; changing barTicketHeader or barTicketFooter afterwards does not call init again.
        Ticket2.init(barTicketHeader, barTicketFooter);

        BOLDER_KITCHEN_TICKET = false;

        // Drawer and change settings are plain literals here; the cash receipt methods below
        // decide about change through AppLocal.ISRENDMONNAIE rather than PRINT_GIVE_BACK.
        HAS_CASH_DRAWER = true;       // caisse ou non
        PRINT_GIVE_BACK = false; // monnaie


        barConnexion = "reseau";      // reseau ,usb
        defaultKitchenConnexion = "reseau";   // reseau ,usb

        barUsbDevice = "";
        defaultKitchenUsbDevice = "";

        if (barConnexion.equals("USB")) {
            barIP = barUsbDevice;
        }
        if (defaultKitchenConnexion.equals("USB")) {
            printDeliveryTicketAlsoInKitchen = false;
        }

        CASH_DRAWER_ON_OXHOO = true;

        ADD_DESCRIPTION_ON_KICTHEN_TICKETS = false;
        ADD_TOTAL_ON_KICTHEN_TICKETS = false;
        DONT_PRINT_NUM_ORDER_ON_KICTHEN_TICKETS = false;
        PRINT_TABLE_ON_CUSTOMER_TICKET = false;
        ADD_CANCELED_ORDERS_ON_Z_TICKET = false;
        PRINT_PAYMENTS = true;
        PRINT_ALL_INGREDIENTS = true;
        PRINT_ALLO_RESTO_ALSO_IN_KITCHEN = false;
        PRINT_CUSTOMER_NAME_ON_KITCHEN = false;

        BAR_PRINTER_BAUDRATE = 1;
        KITCHEN_PRINTER_BAUDRATE = 1;

        DELIVERY_SERVICES = false;


    }

    /*
     * Prints one kitchen ticket per printer, holding the products (and menu items)
     * routed to that printer.
     */
    public void printKitchenTickets(TicketInfo order, String type, List<PrinterInfo> printers, List<TicketLineInfo> listOfProducts, boolean displayQuantity, boolean fondNoir) {
        // A ticket is built for every printer in the list, even one that receives no product, and
        // each is headed "Ticket i/n" where n is the list size; every ticket is sent
        // printer.getNumber() times.
        int numPrinters = printers.size();
        int i = 1;

        for (PrinterInfo printer : printers) {

            // Both widths are set from this printer before any formatMax call, because formatMax
            // and the padding loops read the static fields rather than the Ticket2's own width.
            TICKET_WIDTH = printer.getWith();
            AVAILABLE_WIDTH = printer.getWith();

            Ticket2 ticket = new Ticket2(printer.getWith(), printer.getWith());
            ticket.setTextSize(1, 2);

            /* ***********************TICKET CUISINE*************************** */
            // --- Number of tickets
            ticket.addNewLine(1, String.format("Ticket %d/%d", i, numPrinters), new Object[0]);

            ticket.setTextSize(2, 2); // texte taille x2 horizontal et vertical

            // Add commande number
            ticket.addNewLine(1, "Commande " + order.getNumero_order(), new Object[0]);

            // --- Table
            if (order.getTable() != null) {
                String text = "Table N° " + order.getTable().getNumber();
                ticket.addNewLine(1, text, new Object[0]);
            }

            ticket.blankLine(2);
            // Advanced right after the header so the next printer's ticket carries the next index,
            // e.g. with three printers the headers read 1/3, 2/3 and 3/3 in list order.
            i++;

            // --- List of procuts
            int j = 0;
            // j follows the position of product in listOfProducts, separators included, so the
            // neighbours j - 1 and j + 1 can be read; it is advanced at the end of every iteration
            // whether the line printed or not.
            for (TicketLineInfo product : listOfProducts) {
                // Lines with isNext set are separators holding a service text; they are never
                // printed as products here, only as headings next to the product before or after
                // them.
                if (!product.isNext()) {
                    ticket.setTextSize(1, 2); //texte taille x1 horizontal et vertical
                    // A line is printable on this ticket when its own printer matches or when at
                    // least one of its menu items matches; otherwise nothing of it appears, not
                    // even its name.
                    boolean print_able = false;

                    // A line whose own printer differs can still go on this ticket if one of its
                    // menu items belongs to this printer. The line keeps its own printer ID, so
                    // its printer still prints the main product, and this one only its items.
                    if (product.getPrinterID() != printer.getId()) {
                        for (ProductTicket tk : product.getListProducts()) {
                            if (tk.getPrinterID() == printer.getId()) {
                                print_able = true;
                                break;
                            }
                        }
                    } else {
                        print_able = true;
                    }

                    /* ***********************PARTIE CUISINE*************************** */
                    if (print_able) {

                        // --- Print delivery/pickup on the middle of the list
                        if (j>1){
                            // From index 2 on, a separator just before the product is printed here
                            // only when its printer ID differs from this printer's; the step after
                            // each product stamps the next separator with the printer that printed
                            // it, so this check stops the same heading appearing twice on one
                            // ticket.
                            if (listOfProducts.get(j-1).isNext()){
                                if (listOfProducts.get(j-1).getPrinterID() != printer.getId()){
                                    ticket.blankLine(2);
                                    ticket.addNewLine(1, listOfProducts.get(j-1).getNextRetourn(), new Object[0]);
                                    ticket.blankLine(2);
                                }
                            }
                        }

                        //__________________________________________________________________________
                        if (fondNoir) {
                            // Reversed printing covers only the product name row written by
                            // addNameProduit and is switched off right after, so ingredients and
                            // supplements print in normal colours.
                            ticket.setReversedText(true); // Add negative color printing
                        }
                        addNameProduit(ticket, product);
                        ticket.setReversedText(false); // remove negative color printing
                        ticket.blankLine(1);

                        /* ********************PRODUIT PRINCIPAL******************* */
                        if (product.getPrinterID() == printer.getId()) {

                            // Without garnitures
                            for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                // Options with product ID -1 belong to the main product; options
                                // carrying a real product ID belong to a menu item and are printed
                                // under that item further down.
                                if (ingredient.getIdProduct() == -1) {
                                    String text = formatMax("  --- SANS " + ingredient.getNameSupplement() + " ---");
                                    ticket.addNewLine(1, text, new Object[0]);
                                }
                            }

                            // Supplements
                            for (OptionItemOrder supplement : product.getListSupplements()) {
                                if (supplement.getIdProduct() == -1) {

                                    // If we have to print supplement on one line
                                    if (displayQuantity == true && supplement.isSeparate() == false) {
                                        String text;
                                        // With displayQuantity on and a non-separate supplement,
                                        // the count is folded into one row: numberOption 3 gives "
                                        // + 3 " followed by the name, numberOption 1 gives "  + "
                                        // and the name only.
                                        if (supplement.getNumberOption() > 1) {
                                            text = formatMax("  + " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                                        } else {
                                            text = formatMax("  + " + supplement.getNameSupplement());
                                        }

                                        // Bold supplements are printed in upper case between bold
                                        // on and bold off, so later rows return to normal weight.
                                        if (supplement.getIsBold()) {
                                            ticket.setBoldText(true);
                                            ticket.addNewLine(text.toUpperCase());
                                            ticket.setBoldText(false);
                                        } else {
                                            ticket.addNewLine(text);
                                        }
                                    }
                                    // If we have to print supplement on multiple lines
                                    else {
                                        // Add each supplement on a separate line
                                        for (int k = 0; k < supplement.getNumberOption(); k++) {
                                            // When quantities are not folded, or the supplement is
                                            // marked separate, the same row is repeated
                                            // numberOption times, e.g. 3 gives three identical "
                                            // + name" rows and 0 gives none.
                                            String text = formatMax("  + " + supplement.getNameSupplement());

                                            if (supplement.getIsBold()) {
                                                ticket.setBoldText(true);
                                                ticket.addNewLine(text.toUpperCase());
                                                ticket.setBoldText(false);
                                            } else {
                                                ticket.addNewLine(text);
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        /* ********************MENU : PRODUIT DU MENU******************* */
                        for (ProductTicket productMenu : product.getListProducts()) {
                            // Only menu items routed to this printer are listed, so one menu can
                            // be split across several kitchen tickets, each showing the line name
                            // plus its own items.
                            if (productMenu.getPrinterID() == printer.getId()) {
                                // The item name is cut to AVAILABLE_WIDTH and then padded with
                                // spaces up to TICKET_WIDTH, e.g. a 12-character row on a
                                // 40-column printer gets 28 spaces before the blank line.
                                String text = formatMax("  " + productMenu.getNameProduct());

                                ticket.align(ALIGN_LEFT, text);
                                if ( text.length() < TICKET_WIDTH) {
                                    int numSpace = TICKET_WIDTH - text.length();
                                    for (int k=0; k < numSpace; k++) {
                                        ticket.append(" ");
                                    }
                                }
                                ticket.blankLine(1);

                                // Without garnitures
                                for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                    // An option belongs to this item only when product ID, card ID
                                    // and card index all match, so an option for the same product
                                    // picked at another card or position stays with that other
                                    // entry.
                                    if (ingredient.getIdProduct() == productMenu.getIdProduct() && ingredient.getIdCarte() == productMenu.getIdCarte() && ingredient.getIndex_carte() == productMenu.getIndex_carte()) {
                                        text = formatMax("    --- SANS " + ingredient.getNameSupplement() + " ---");
                                        ticket.addNewLine(1, text, new Object[0]);
                                    }
                                }

                                // Supplements
                                for (OptionItemOrder ingredient : product.getListSupplements()) {
                                    if (ingredient.getIdProduct() == productMenu.getIdProduct() && ingredient.getIdCarte() == productMenu.getIdCarte() && ingredient.getIndex_carte() == productMenu.getIndex_carte()) {
                                        if (ingredient.getNumberOption() > 1) {
                                            System.out.println("+_+_+_+_ ingredient.getNumberOption()+\" \"+ingredient.getNameSupplement()     +" + ingredient.getNumberOption() + " " + ingredient.getNameSupplement());
                                            text = formatMax("     +" + ingredient.getNumberOption() + " " + ingredient.getNameSupplement());
                                        } else {
                                            System.out.println("+_+_+_+_      +" + ingredient.getNameSupplement());
                                            text = formatMax("     +" + ingredient.getNameSupplement());
                                        }
                                        if (ingredient.getIsBold()) {
                                            // A bold menu-item supplement is followed by an extra
                                            // blank line, which the main-product supplements above
                                            // do not get.
                                            ticket.setBoldText(true);
                                            ticket.addNewLine(text.toUpperCase());
                                            ticket.setBoldText(false);
                                            ticket.blankLine(1);
                                        } else {
                                            ticket.addNewLine(text);
                                        }
                                    }
                                }
                            }
                        }

                        /* *********************NOTE*********************** */
                        if (product.getNote() != null) {
                            // Print full note on multiple lines if needed
                            String[] tabNote = product.getNote().split(" ");

                            // The note is wrapped word by word: with TICKET_WIDTH 10 and note "aa
                            // bbb cccc dd", the first row becomes " aa bbb", then "cccc" starts a
                            // new row and "cccc dd" is printed after the loop.
                            String stringNote = "";
                            for (int p=0; p < tabNote.length; p++) {

                                // The candidate includes the joining space, so a row may reach
                                // exactly TICKET_WIDTH characters but never exceed it unless a
                                // single word is longer than the width.
                                String check = stringNote + " " + tabNote[p];

                                if (check.length() <= TICKET_WIDTH) {
                                    stringNote += " " + tabNote[p];
                                }
                                else {
                                    String text = formatMax(stringNote);
                                    ticket.align(ALIGN_LEFT, text);
                                    if ( text.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - text.length();
                                        for (int h=0; h < numSpace; h++) {
                                            ticket.append(" ");
                                        }
                                    }
                                    ticket.blankLine(1);

                                    // The word that did not fit opens the next row without a
                                    // leading space; only the first row of a note starts with a
                                    // space.
                                    stringNote = tabNote[p];
                                }

                            } // Fin du for tabNote

                            // Print the remaining part of the note
                            String text = formatMax(stringNote);
                            // The words still held after the loop are always printed, so every
                            // note ends with one padded row.
                            ticket.align(ALIGN_LEFT, text);
                            if ( text.length() < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - text.length();
                                for (int h=0; h < numSpace; h++) {
                                    ticket.append(" ");
                                }
                            }
                            ticket.blankLine(1);

                        }

                        // --- Print delivery/pickup on the end of the list
                        if (j<listOfProducts.size()-1){
                            // A separator right after this product is printed on this ticket,
                            // between blank lines, as the heading of whatever follows it.
                            if (listOfProducts.get(j + 1).isNext()){
                                ticket.blankLine(2);
                                ticket.addNewLine(1, listOfProducts.get(j + 1).getNextRetourn(), new Object[0]);
                                ticket.blankLine(2);
                                // Stamping the separator with this printer's ID is what makes the
                                // check before the next product skip it; the change is made on the
                                // caller's list, so it remains after this method returns and is
                                // seen by the later printers in the loop.
                                listOfProducts.get(j + 1).setPrinterID(printer.getId());
                            }
                        }

                    } // Fin du print_able
                }
                j++;
            }

            // The bipper number info
            addBloc(ticket, type, order.getBipper());
            // The order type and bipper block from addBloc comes after all products, followed by
            // the time of printing and five blank lines before the cut.
            ticket.blankLine(1);

            ticket.setTextSize(1, 2);
            ticket.addNewLine(1, dateFormatterFull.format(new Date()), new Object[0]);
            ticket.blankLine(5);
            ticket.cut();

            // Each copy goes through its own printTicket call with the same Ticket2; a printer
            // whose getNumber is 0 or less receives nothing although its ticket was built.
            for (int h = 0; h < printer.getNumber(); h++) {
                printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket cuisine a échoué.");
            }
        }
    }

    /**
     * Prints one kitchen-style ticket for the whole order on the cash printer, regardless of which
     * kitchen printer each line belongs to; it is sent once, not getNumber times, and carries no
     * "Ticket i/n" header.
     */
    public void printKitchenTicketsAllProduct(TicketInfo order, boolean displayQuantity, boolean fondNoir) {
            // The widths come from the cash printer because this ticket goes there, so formatMax
            // and the padding loops use its width.
            TICKET_WIDTH = printerCaisse.getWith();
            AVAILABLE_WIDTH = printerCaisse.getWith();

            Ticket2 ticket = new Ticket2(printerCaisse.getWith(), printerCaisse.getWith());
            ticket.setTextSize(2, 2);

            // Add commande number
            ticket.addNewLine(1, "Commande " + order.getNumero_order(), new Object[0]);

            // --- Table
            if (order.getTable() != null) {
                String text = "Table N° " + order.getTable().getNumber();
                ticket.addNewLine(1, text, new Object[0]);
            }

            ticket.blankLine(2);
            int j = 0;


            // Lines are taken straight from the order, and j tracks the index so that separator
            // lines can look at their neighbours through order.getLine.
            for (TicketLineInfo product : order.getLines()) {

                boolean print_able = false;
                // A line without a printer (ID -1) takes the printer ID of its first routed menu
                // item and is written back into the order line; a line with no routed item at all
                // stays at -1 and is left off the ticket.
                if (product.getPrinterID() == -1) {
                    for (ProductTicket tk : product.getListProducts()) {
                        if (tk.getPrinterID() != -1) {
                            print_able = true;
                            product.setPrinterID(tk.getPrinterID());
                            break;
                        }
                    }
                } else {
                    print_able = true;
                }

                // Separators take the else branch below; every other line is printed in full when
                // it is printable.
                if (!product.isNext()) {
                    /* Partie CUISINE */
                    if (print_able) {
                        ticket.setTextSize(1, 2);

                        if (fondNoir) {
                            ticket.setReversedText(true); // Add negative color printing
                        }
                        addNameProduit(ticket, product);
                        ticket.setReversedText(false); // remove negative color printing
                        ticket.blankLine(1);

                        /* PRODUIT PRINCIPAL */
                        // Without garnitures
                        for (ItemOrderInfo ingredient : product.getListIngredients()) {
                            if (ingredient.getIdProduct() == -1) {
                                String text = formatMax("  --- SANS " + ingredient.getNameSupplement() + " ---");
                                ticket.addNewLine(1, text, new Object[0]);
                            }
                        }

                        // Supplements
                        for (OptionItemOrder supplement : product.getListSupplements()) {
                            if (supplement.getIdProduct() == -1) {

                                // If we have to print supplement on one line
                                if (displayQuantity == true && supplement.isSeparate() == false) {
                                    String text;
                                    if (supplement.getNumberOption() > 1) {
                                        text = formatMax("  + " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                                    } else {
                                        text = formatMax("  + " + supplement.getNameSupplement());
                                    }

                                    if (supplement.getIsBold()) {
                                        ticket.setBoldText(true);
                                        ticket.addNewLine(text.toUpperCase());
                                        ticket.setBoldText(false);
                                    } else {
                                        ticket.addNewLine(text);
                                    }
                                }
                                // If we have to print supplement on multiple lines
                                else {
                                    // Add each supplement on a separate line
                                    for (int i = 0; i < supplement.getNumberOption(); i++) {
                                        String text = formatMax("  + " + supplement.getNameSupplement());

                                        if (supplement.getIsBold()) {
                                            ticket.setBoldText(true);
                                            ticket.addNewLine(text.toUpperCase());
                                            ticket.setBoldText(false);
                                        } else {
                                            ticket.addNewLine(text);
                                        }

                                    }
                                }
                            }
                        }

                        /* MENU : PRODUIT DU MENU */
                        for (ProductTicket productMenu : product.getListProducts()) {

                            // Unlike the per-printer method, every menu item is listed here
                            // without filtering on printer, since this single ticket covers the
                            // whole order.
                            String text = formatMax("  " + productMenu.getNameProduct());
                            ticket.align(ALIGN_LEFT, text);
                            if ( text.length() < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - text.length();
                                for (int p=0; p < numSpace; p++) {
                                    ticket.append(" ");
                                }
                            }
                            ticket.blankLine(1);

                            // Without garnitures
                            for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                if (ingredient.getIdProduct() == productMenu.getIdProduct() && ingredient.getIdCarte() == productMenu.getIdCarte() && ingredient.getIndex_carte() == productMenu.getIndex_carte()) {
                                    text = formatMax("    --- SANS " + ingredient.getNameSupplement() + " ---");
                                    ticket.addNewLine(1, text, new Object[0]);
                                }
                            }

                            // Supplements
                            for (OptionItemOrder ingredient : product.getListSupplements()) {
                                if (ingredient.getIdProduct() == productMenu.getIdProduct() && ingredient.getIdCarte() == productMenu.getIdCarte() && ingredient.getIndex_carte() == productMenu.getIndex_carte()) {
                                    if (ingredient.getNumberOption() > 1) {
                                        System.out.println("+_+_+_+_ ingredient.getNumberOption()+\" \"+ingredient.getNameSupplement()     +" + ingredient.getNumberOption() + " " + ingredient.getNameSupplement());
                                        text = formatMax("     +" + ingredient.getNumberOption() + " " + ingredient.getNameSupplement());
                                    } else {
                                        System.out.println("+_+_+_+_      +" + ingredient.getNameSupplement());
                                        text = formatMax("     +" + ingredient.getNameSupplement());
                                    }
                                    if (ingredient.getIsBold()) {
                                        ticket.setBoldText(true);
                                        ticket.addNewLine(text.toUpperCase());
                                        ticket.setBoldText(false);
                                        ticket.blankLine(1);
                                    } else {
                                        ticket.addNewLine(text);
                                    }
                                }
                            }
                        }

                        // Notes wrap exactly as on the per-printer kitchen tickets: words join
                        // while the row with its joining space stays within TICKET_WIDTH.
                        if (product.getNote() != null) {
                            // Print full note on multiple lines if needed
                            String[] tabNote = product.getNote().split(" ");

                            String stringNote = "";
                            for (int i=0; i < tabNote.length; i++) {

                                String check = stringNote + " " + tabNote[i];

                                if (check.length()<= TICKET_WIDTH) {
                                    stringNote += " " + tabNote[i];
                                }
                                else {
                                    String text = formatMax(stringNote);
                                    ticket.align(ALIGN_LEFT, text);
                                    if ( text.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - text.length();
                                        for (int h=0; h < numSpace; h++) {
                                            ticket.append(" ");
                                        }
                                    }
                                    ticket.blankLine(1);

                                    stringNote = tabNote[i];
                                }

                            } // Fin du for tabNote

                            // Print the remaining part of the note
                            String text = formatMax(stringNote);
                            ticket.align(ALIGN_LEFT, text);
                            if ( text.length() < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - text.length();
                                for (int h=0; h < numSpace; h++) {
                                    ticket.append(" ");
                                }
                            }
                            ticket.blankLine(1);

                        }
                    }
                }
                else {
                    // A separator prints its heading, in 1x2 size between blank lines, when the
                    // line before or after it has a printer ID other than 1; the bounds tests keep
                    // both neighbour lookups inside the order's lines.
                    if ((j > 0 && order.getLine(j - 1).getPrinterID() != 1)
                            || (j < order.getLinesCount() - 1 && order.getLine(j + 1).getPrinterID() != 1)) {
                        ticket.blankLine(2);
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, product.getNextRetourn(), new Object[0]);
                        ticket.blankLine(2);
                    }
                }
                // j advances for every line, separators included, so it stays equal to the index
                // used by order.getLine.
                j++;
            }

            // The bipper number info
            addBloc(ticket, order.getType(), order.getBipper());

            ticket.blankLine(1);
            ticket.setTextSize(1, 2);
            ticket.addNewLine(1, dateFormatterFull.format(new Date()), new Object[0]);
            ticket.blankLine(5);
            ticket.cut();

            // The message passed on failure names the cash ticket, matching the printer this
            // ticket is sent to.
            printTicket(printerCaisse.getIp(),printerCaisse.getNamePrinter(),printerCaisse.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket caisse a échoué.");

    }

    /**
     * Prints modification tickets for an order already sent to the kitchen, from three lists of
     * deleted, added and updated lines; a printer gets a ticket only when at least one entry in
     * those lists is routed to it.
     */
    public void printKitchenTicketsMAJ(TicketInfo order, String message, List<PrinterInfo> printers, List<TicketLineInfo> deleteList, List<TicketLineInfo> addList, List<TicketLineInfo> updateList, boolean fond_noir) {
        int size = printers.size();
        int i = 1;
        for(PrinterInfo printer : printers){
            // For a menu line only its items routed to this printer are counted, the menu's own
            // printer ID is not; for any other line the line's own printer ID decides.
            int countDelete = 0;
            for(TicketLineInfo product : deleteList){
                // Si un menu, on parcours les produits pour savoir si l'id d'imprimante correspond
                if(product.isMenu()){
                    for(ProductTicket productMenu :product.getListProducts()){
                        // Si l'id du produit correspond a l'imprimante en cours on le compte
                        if(productMenu.getPrinterID() == printer.getId())
                            countDelete++;
                    }
                }else{
                    // Si l'id produit correspond a l'imprimante en cours on le compte
                    if(product.getPrinterID() == printer.getId())
                        countDelete++;
                }
            }

            // Added lines are counted with the same rule as deleted ones, so a menu added with no
            // item for this printer contributes nothing.
            int countAdd = 0;
            for(TicketLineInfo product : addList){
                // Si un menu, on parcours les produits pour savoir si l'id d'imprimante correspond
                if(product.isMenu()){
                    for(ProductTicket productMenu :product.getListProducts()){
                        // Si l'id du produit correspond a l'imprimante en cours on le compte
                        if(productMenu.getPrinterID() == printer.getId())
                            countAdd++;
                    }
                }else{
                    // Si l'id produit correspond a l'imprimante en cours on le compte
                    if(product.getPrinterID() == printer.getId())
                        countAdd++;
                }
            }

            // For an updated menu, removed, new and changed items all count, since each kind
            // produces a row on this printer's ticket.
            int countUpdate = 0;
            for(TicketLineInfo product : updateList){
                // Si un menu, on parcours les produits pour savoir si l'id d'imprimante correspond
                if(product.isMenu()){
                    for(ProductTicket productMenu :product.getListDelete()){
                        // Si l'id du produit correspond a l'imprimante en cours on le compte
                        if(productMenu.getPrinterID() == printer.getId())
                            countUpdate++;
                    }

                    for(ProductTicket productMenu :product.getListNew()){
                        // Si l'id du produit correspond a l'imprimante en cours on le compte
                        if(productMenu.getPrinterID() == printer.getId())
                            countUpdate++;
                    }

                    for(ProductTicket productMenu :product.getListUpdate()){
                        // Si l'id du produit correspond a l'imprimante en cours on le compte
                        if(productMenu.getPrinterID() == printer.getId())
                            countUpdate++;
                    }

                }else{
                    // Si l'id produit correspond a l'imprimante en cours on le compte
                    if(product.getPrinterID() == printer.getId())
                        countUpdate++;
                }
            }

            // Printers with nothing to show are skipped, but i still advances for them at the end
            // of the loop, so the numbering follows the list position, e.g. with three printers
            // and nothing for the second the tickets read 1/3 and 3/3.
            if(countDelete != 0 || countAdd != 0 || countUpdate != 0){
                // Widths are set only when a ticket is really built, so a skipped printer leaves
                // the previous values in place.
                TICKET_WIDTH = printer.getWith();
                AVAILABLE_WIDTH = printer.getWith();

                Ticket2 ticket2= new Ticket2(printer.getWith(),printer.getWith());
                String text;
                ticket2.setTextSize(1,2);
                // The free message given by the caller is passed as the second value of the
                // "Ticket i/n" header row.
                ticket2.addNewLine(3, String.format("Ticket %d/%d", i, size), message);

                ticket2.setBoldText(true);
                ticket2.addNewLine(1, "Modification de la Commande " + order.getNumero_order());
                // Affichage du numéro de table
                if (order.getTable() != null) {
                    text = "Table N° " + order.getTable().getNumber();
                    ticket2.addNewLine(1, text);
                }
                // Affichage du num de bipper
                if (order.getBipper() != 0) {
                    // The bipper row is printed only for a non-zero bipper number, in bold like
                    // the order and table rows above it.
                    text = "Bipper° " + order.getBipper();
                    ticket2.addNewLine(1, text);
                }
                ticket2.setBoldText(false);


                // Deleted entries are listed first, each prefixed with "-".
                if (countDelete !=0) {
                    ticket2.setTextSize(1,2);
                    for(TicketLineInfo product : deleteList) {
                        if (product.isMenu()) {
                            int countDeleteMenu = 0;
                            for (ProductTicket productMenu : product.getListProducts()) {
                                // Si l'id du produit correspond a l'imprimante en cours on le compte
                                if (productMenu.getPrinterID() == printer.getId()) {
                                    countDeleteMenu++;
                                }
                            }
                            // A deleted menu is shown as one "-name" row when at least one of its
                            // items is routed here; the individual items are not listed.
                            if (countDeleteMenu > 0){
                                text = formatMax("-" + product.printName());
                                ticket2.align(0, text);
                                if (text.length() < TICKET_WIDTH) {
                                    int numSpace = TICKET_WIDTH - text.length();
                                    for (int s = 0; s < numSpace; s++) {
                                        ticket2.append(" ");
                                    }
                                }
                                ticket2.blankLine(1);
                            }

                        } else {
                            if (product.getPrinterID() == printer.getId()) {
                                ticket2.setTextSize(1, 2);
                                // Deleted separators are never printed, even when their printer ID
                                // matches.
                                if (!product.isNext()) {
                                    text = formatMax("-" + product.printName());
                                    ticket2.align(0, text);
                                    if (text.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - text.length();
                                        for (int s = 0; s < numSpace; s++) {
                                            ticket2.append(" ");
                                        }
                                    }
                                    ticket2.blankLine(1);
                                }


                            }
                        }
                    }
                }

                    // Updated lines come after the deletions, set apart by one blank line.
                    if(countUpdate !=0){
                        ticket2.blankLine(1);


                        for(TicketLineInfo product : updateList){
                            ticket2.setTextSize(1,2);
                            if (product.isMenu()) {
                                // n counts this printer's removed, changed and new items of an
                                // updated menu; the menu name is printed once above them only when
                                // n is positive.
                                int n =0;
                                for(ProductTicket productMenu :product.getListDelete()) {
                                    // Si l'id du produit correspond a l'imprimante en cours on le compte
                                    if(productMenu.getPrinterID() == printer.getId()) {
                                        n++;
                                    }
                                }
                                for(ProductTicket productMenu :product.getListUpdate()){
                                    // Si l'id du produit correspond a l'imprimante en cours on le compte
                                    if(productMenu.getPrinterID() == printer.getId()) {
                                        n++;
                                    }
                                }

                                for(ProductTicket productMenu :product.getListNew()){
                                    // Si l'id du produit correspond a l'imprimante en cours on le compte
                                    if(productMenu.getPrinterID() == printer.getId()) {
                                        n++;
                                    }
                                }

                                if(n > 0 )
                                {
                                    text = formatMax(product.printName());
                                    ticket2.align(0, text);
                                    if (text.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - text.length();
                                        for (int s = 0; s < numSpace; s++) {
                                            ticket2.append(" ");
                                        }
                                    }
                                    ticket2.blankLine(1);
                                }


                                // Deleted sub-products of a modified menu are printed with a " -"
                                // prefix, each on its own printer's ticket.
                                for(ProductTicket productMenu :product.getListDelete()){
                                    // Removed items of an updated menu are listed with a " -"
                                    // prefix and without options.
                                    if(productMenu.getPrinterID() == printer.getId()) {
                                        text = formatMax(" -" + productMenu.getNameProduct());
                                        ticket2.align(0, text);
                                        if (text.length() < TICKET_WIDTH) {
                                            int numSpace = TICKET_WIDTH - text.length();
                                            for (int s = 0; s < numSpace; s++) {
                                                ticket2.append(" ");
                                            }
                                        }
                                        ticket2.blankLine(1);
                                    }
                                }

                                for(ProductTicket productMenu :product.getListUpdate()){
                                    if(productMenu.getPrinterID() == printer.getId()) {

                                        // Reversed printing covers only the changed item row and
                                        // is turned off after its padded line, before its options.
                                        if(fond_noir)
                                            ticket2.setReversedText(true);
                                        // NECESSAIRE POUR LE FOND NOIR
                                        text = formatMax("  *" + productMenu.getNameProduct() + "(modifie)");
                                        ticket2.align(0,text);
                                        if(text.length() < TICKET_WIDTH) {
                                            int numSpace = TICKET_WIDTH - text.length();
                                            for(int s = 0; s < numSpace; s++){
                                                ticket2.append(" ");
                                            }
                                        }
                                        ticket2.blankLine(1);
                                        ticket2.setReversedText(false);
                                        // Affichage des ingrédients supprimés

                                            for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                                //Si l'id du produit-ingredient = id du multi
                                                if(ingredient.getIdProduct() == productMenu.getIdProduct()){
                                                    // Here options are tied to a menu item by product ID
                                                    // alone, without the card ID and card index used on
                                                    // the first kitchen tickets.
                                                    text = formatMax("     ---SANS " + ingredient.getNameSupplement() + " ---");
                                                    ticket2.addNewLine(1, text);
                                                }
                                            }

                                        // Affichage des suppléments
                                            for (OptionItemOrder ingredient : product.getListSupplements()) {
                                                //Si l'id du produit-suppleement = id du multi
                                                if(ingredient.getIdProduct() == productMenu.getIdProduct()) {
                                                    text = formatMax("     +" + ingredient.getNameSupplement());
                                                    if (ingredient.getIsBold()) {
                                                        ticket2.setBoldText(true);
                                                        ticket2.addNewLine(text.toUpperCase());
                                                        ticket2.setBoldText(false);
                                                    } else {
                                                        ticket2.addNewLine(text);
                                                    }
                                                }

                                            }
                                    }

                                }
                                // New items of an updated menu print their name with three spaces
                                // of indent and their options, but no "(modifie)" mark.
                                for(ProductTicket productMenu :product.getListNew()){

                                    if(productMenu.getPrinterID() == printer.getId()) {

                                        if(fond_noir)
                                            ticket2.setReversedText(true);
                                        // NECESSAIRE POUR LE FOND NOIR
                                        text = formatMax("   " + productMenu.getNameProduct() );
                                        ticket2.align(0,text);
                                        if(text.length() < TICKET_WIDTH) {
                                            int numSpace = TICKET_WIDTH - text.length();
                                            for(int s = 0; s < numSpace; s++){
                                                ticket2.append(" ");
                                            }
                                        }
                                        ticket2.blankLine(1);
                                        ticket2.setReversedText(false);
                                        // Affichage des ingrédients supprimés

                                            for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                                //Si l'id du produit-ingredient = id du multi

                                            if(ingredient.getIdProduct() == productMenu.getIdProduct()){
                                                text = formatMax("     ---SANS " + ingredient.getNameSupplement() + " ---");
                                                ticket2.addNewLine(text);
                                            }
                                        }

                                        // Affichage des suppléments
                                        for (OptionItemOrder ingredient : product.getListSupplements()) {
                                            //Si l'id du produit-suppleement = id du multi

                                            if(ingredient.getIdProduct() == productMenu.getIdProduct()) {
                                                text = formatMax("     +" + ingredient.getNameSupplement());
                                                if (ingredient.getIsBold()) {
                                                    ticket2.setBoldText(true);
                                                    ticket2.addNewLine(text.toUpperCase());
                                                    ticket2.setBoldText(false);
                                                } else {
                                                    ticket2.addNewLine(text);
                                                }
                                            }

                                        }
                                    }

                                }



                            } else {

                                // An updated simple line is printed only on its own printer, and
                                // separators in the update list are passed over.
                                if (product.getPrinterID() == printer.getId()) {
                                    if (!product.isNext()) {

                                        // The reversed name row reads " name(modifie)" for a
                                        // quantity of 1, e.g. " 2* name(modifie) - size" for a
                                        // quantity of 2 with a size, and without " - size" when
                                        // the size is null.
                                        if(fond_noir)
                                            ticket2.setReversedText(true);

                                        // Si QTE = 1
                                        if(product.getMultiply() ==1)
                                        {
                                            // si un nom de taille alors
                                            if(product.getSizeProduct() !=null)
                                                text = formatMax(" "  +  product.printName() + "(modifie)" + " - " + product.getSizeProduct() );
                                            else
                                                text = formatMax(" "  + product.printName() + "(modifie)" );
                                        }
                                        else
                                        {
                                            if(product.getSizeProduct() !=null)
                                                text = formatMax(" " + product.printMultiply() + "* "  + product.printName() + "(modifie)" + " - " + product.getSizeProduct() );
                                            else
                                                text = formatMax(" " + product.printMultiply() + "* "  + product.printName() + "(modifie)" );
                                        }



                                        ticket2.align(0, text);
                                        if (text.length() < TICKET_WIDTH) {
                                            int numSpace = TICKET_WIDTH - text.length();
                                            for (int j2 = 0; j2 < numSpace; j2++) {
                                                ticket2.append(" ");
                                            }
                                        }
                                        ticket2.blankLine(1);
                                        ticket2.setReversedText(false);
                                        // Affichage des ingrédients supprimés
                                        for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                            // A simple line has no menu items, so every ingredient
                                            // and every supplement of it is printed without the
                                            // product ID filter used for menus.
                                            text = formatMax("  ---SANS " + ingredient.getNameSupplement() + " ---");
                                            ticket2.addNewLine(1, text);
                                        }
                                        // Affichage des suppléments
                                        for (OptionItemOrder supplement : product.getListSupplements()) {
                                            text = formatMax("  + " + supplement.getNameSupplement());
                                            if (supplement.getIsBold()) {
                                                ticket2.setBoldText(true);
                                                ticket2.addNewLine(text.toUpperCase());
                                                ticket2.setBoldText(false);
                                            } else {
                                                ticket2.addNewLine(text);
                                            }
                                        }
                                        ticket2.blankLine(1);
                                        // The note of an updated line is wrapped to TICKET_WIDTH
                                        // with the same word-joining rule as on the first kitchen
                                        // tickets.
                                        if (product.getNote() != null) {
                                            // Découpage de la note en lignes de la largeur du ticket
                                            String[] tabNote = product.getNote().split(" ");
                                            String stringSpace;
                                            String stringNote = "";
                                            for (int k = 0; k < tabNote.length; k++) {
                                                stringSpace = stringNote + " " + tabNote[k];
                                                if (stringSpace.length() <= TICKET_WIDTH) {
                                                    stringNote += " " + tabNote[k];
                                                } else {
                                                    text = formatMax(stringNote);
                                                    ticket2.align(0, text);
                                                    if (text.length() < TICKET_WIDTH) {
                                                        int numSpace = TICKET_WIDTH - text.length();
                                                        for (int j2 = 0; j2 < numSpace; j2++) {
                                                            ticket2.append(" ");
                                                        }
                                                    }
                                                    ticket2.blankLine(1);
                                                    stringNote = tabNote[k];
                                                }

                                            }

                                            text = formatMax(stringNote);
                                            ticket2.align(0, text);
                                            if (text.length() < TICKET_WIDTH) {
                                                int numSpace = TICKET_WIDTH - text.length();
                                                for (int j2 = 0; j2 < numSpace; j2++) {
                                                    ticket2.append(" ");
                                                }
                                            }
                                            ticket2.blankLine(1);
                                        }

                                    }
                                }

                            }
                        }





                    }

                // Added lines come last; menus print their name when an item is routed here, then
                // each routed item with its options.
                if (countAdd !=0){
                    ticket2.blankLine(1);
                    int i2 = 0;
                    for(TicketLineInfo product : addList) {

                        if (product.isMenu()) {
                            ticket2.setTextSize(1,2);
                            int n =0;

                            for(ProductTicket productMenu :product.getListProducts()) {
                                // Si l'id du produit correspond a l'imprimante en cours on le compte
                                if(productMenu.getPrinterID() == printer.getId()) {
                                    n++;
                                }
                            }
                            // The menu name appears once only when n is positive, but the item
                            // loop below runs either way and prints only items routed to this
                            // printer.
                            if(n > 0 )
                            {
                                text = formatMax(product.printName());
                                ticket2.align(0, text);
                                if (text.length() < TICKET_WIDTH) {
                                    int numSpace = TICKET_WIDTH - text.length();
                                    for (int s = 0; s < numSpace; s++) {
                                        ticket2.append(" ");
                                    }
                                }
                                ticket2.blankLine(1);
                            }

                                for(ProductTicket productMenu : product.getListProducts()){
                                // Si l'id du produit correspond a l'imprimante en cours on l'imprime
                                if(productMenu.getPrinterID() == printer.getId()) {

                                    if(fond_noir)
                                        ticket2.setReversedText(true);
                                    // NECESSAIRE POUR LE FOND NOIR
                                    text = formatMax("  " + productMenu.getNameProduct() );
                                    ticket2.align(0,text);
                                    if(text.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - text.length();
                                        for(int s = 0; s < numSpace; s++){
                                            ticket2.append(" ");
                                        }
                                    }
                                    ticket2.blankLine(1);
                                    ticket2.setReversedText(false);
                                    // Affichage des ingrédients supprimés

                                    for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                        //Si l'id du produit-ingredient = id du multi

                                        if(ingredient.getIdProduct() == productMenu.getIdProduct()){
                                            // Removed ingredients of an added menu item are
                                            // matched by product ID alone, like the updated items
                                            // above.
                                            text = formatMax("     --- SANS" + ingredient.getNameSupplement() + " ---");
                                            ticket2.addNewLine(1, text);
                                        }
                                    }

                                    // Affichage des suppléments
                                    for (OptionItemOrder ingredient : product.getListSupplements()) {
                                        //Si l'id du produit-suppleement = id du multi

                                        if(ingredient.getIdProduct() == productMenu.getIdProduct()) {
                                            text = formatMax("     +" + ingredient.getNameSupplement());
                                            if (ingredient.getIsBold()) {
                                                ticket2.setBoldText(true);
                                                ticket2.addNewLine(text.toUpperCase());
                                                ticket2.setBoldText(false);
                                            } else {
                                                ticket2.addNewLine(text);
                                            }
                                        }

                                    }
                                }

                            }

                        } else {

                            if (product.getPrinterID() == printer.getId()) {
                                ticket2.setTextSize(1, 2);
                                // Added separators are not printed; only real lines routed to this
                                // printer get a row.
                                if (!product.isNext()) {
                                    if(fond_noir)
                                        ticket2.setReversedText(true);
                                    // NECESSAIRE POUR LE FOND NOIR
                                    // Si QTE = 1
                                    if(product.getMultiply() ==1)
                                    {
                                        // si un nom de taille alors
                                        if(product.getSizeProduct() !=null)
                                             text = formatMax(" +" + product.printName() + " - " + product.getSizeProduct() );
                                        else
                                            text = formatMax(" +" + product.printName() );
                                    }
                                    else
                                        {
                                            // Added simple lines get a " +" prefix, e.g. " +2*
                                            // name - size" for a quantity of 2 with a size, or "
                                            // +name" for a single unsized product.
                                            if(product.getSizeProduct() !=null)
                                                text = formatMax(" +" + product.printMultiply() + "* " + product.printName() + " - " + product.getSizeProduct() );
                                            else
                                                text = formatMax(" +" + product.printMultiply() + "* " + product.printName() );
                                    }



                                    ticket2.align(0, text);
                                    if (text.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - text.length();
                                        for (int s = 0; s < numSpace; s++) {
                                            ticket2.append(" ");
                                        }
                                    }
                                    ticket2.blankLine(1);
                                    ticket2.setReversedText(false);
                                    // Affichage des ingrédients supprimés
                                    for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                        // Every ingredient and supplement of an added simple line
                                        // is printed, since without menu items there is nothing to
                                        // filter.
                                        text = formatMax("  ---SANS " + ingredient.getNameSupplement() + " ---");
                                        ticket2.addNewLine(1, text);
                                    }
                                    // Affichage des suppléments
                                    for (OptionItemOrder supplement : product.getListSupplements()) {
                                        text = formatMax("  + " + supplement.getNameSupplement());
                                        if (supplement.getIsBold()) {
                                            ticket2.setBoldText(true);
                                            ticket2.addNewLine(text.toUpperCase());
                                            ticket2.setBoldText(false);
                                        } else {
                                            ticket2.addNewLine(text);
                                        }
                                    }
                                    // The note is wrapped with the same rule as elsewhere, so an
                                    // added line can take several rows.
                                    if (product.getNote() != null) {
                                        // Découpage de la note en lignes de la largeur du ticket
                                        String[] tabNote = product.getNote().split(" ");
                                        String stringSpace;
                                        String stringNote = "";
                                        for (int k = 0; k < tabNote.length; k++) {
                                            stringSpace = stringNote + " " + tabNote[k];
                                            if (stringSpace.length() <= TICKET_WIDTH) {
                                                stringNote += " " + tabNote[k];
                                            } else {
                                                text = formatMax(stringNote);
                                                ticket2.align(0, text);
                                                if (text.length() < TICKET_WIDTH) {
                                                    int numSpace = TICKET_WIDTH - text.length();
                                                    for (int j2 = 0; j2 < numSpace; j2++) {
                                                        ticket2.append(" ");
                                                    }
                                                }
                                                ticket2.blankLine(1);
                                                stringNote = tabNote[k];
                                            }

                                        }

                                        text = formatMax(stringNote);
                                        ticket2.align(0, text);
                                        if (text.length() < TICKET_WIDTH) {
                                            int numSpace = TICKET_WIDTH - text.length();
                                            for (int j2 = 0; j2 < numSpace; j2++) {
                                                ticket2.append(" ");
                                            }
                                        }
                                        ticket2.blankLine(1);
                                    }
                                }

                            }

                        }
                        i2++;
                    }


                }


                // Modification tickets end with the print time but, unlike the first kitchen
                // tickets, without the type and bipper block.
                ticket2.blankLine(3);
                ticket2.setTextSize(1,2);
                ticket2.addNewLine(2, dateFormatterFull.format(new Date()));
                ticket2.blankLine(4);
                ticket2.cut();
                // Copies are sent printer.getNumber() times, each through its own printTicket
                // call.
                for(int k = 0; k< printer.getNumber(); k++) {
                    printTicket(printer.getIp(), printer.getNamePrinter() , printer.getType(), ticket2, "Commande n°"+order.getNumero_order(),"L'impression du ticket cuisine a échoué.");
                }
            }


            // i advances even for skipped printers, which keeps "Ticket i/n" tied to the position
            // in the printers list.
            i++;
        }
    }

	/*Impression des tickets cuisine pour les mises a jours*/
	public void printKitchenTicketsMAJ1(TicketInfo order, String type, List<PrinterInfo> printers, List<TicketLineInfo> productToprint, List<TicketLineInfo> deleteList, boolean fondNoir) {
		// Takes one list of changed lines, each tagged by getTypeUpdate, plus a list of deleted
		// lines; a printer gets a ticket only when a deleted or changed entry is routed to it, and
		// tickets are numbered by list position.
		int numberOfprinters = printers.size();

		String str;
		int countProduct, countDeleteMenu;

		int i = 1;

		// The debug print shows each printer's ID on the console before its counts are made.
		for (PrinterInfo printer : printers) {
			System.out.println("+++++++++++++++++++++ : " + printer.getId());
			int countDelete = 0;
			int countUpdate = 0;

			//recuperation du nombre de produit à supprimer
			for (TicketLineInfo product : deleteList) {
				// Deleted menus count both their own printer ID and each routed item, so a single
				// menu can add several; only whether the total is zero matters.
				if (product.getPrinterID() == printer.getId()) {
					countDelete++;
				}

				if (product.isMenu()) {
					for (ProductTicket productMenu : product.getListProducts()) {
						if (productMenu.getPrinterID() == printer.getId()) {
							countDelete++;
						}
					}
				}
			}

			//recuperation du nombre de produit ajouté ou modifié
			for (TicketLineInfo product : productToprint) {

				//recuperation du nombre de produit ajouter au fur et à mesure
				if ("add".equals(product.getTypeUpdate())) {
					// Only the literal "add" selects this branch; putting the literal first means
					// a null type does not throw and is counted by the update branch instead.
					if (product.getPrinterID() == printer.getId()) {
						countUpdate++;
					}

					if (product.isMenu()) {
						for (ProductTicket productMenu : product.getListProducts()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}
					}
				} else {//recuperation du nombre de produit modifié
					System.out.println("++++++++++++++++++++++++ product.getPrinterID() : " + product.getPrinterID());
					System.out.println("++++++++++++++++++++++ : printer.getId() : " + printer.getId());
					// Every type other than "add" is counted as an update: the line's own printer,
					// plus for menus its removed, new and changed items.
					if (product.getPrinterID() == printer.getId()) {
						countUpdate++;

					}
					if (product.isMenu()) {
						for (ProductTicket productMenu : product.getListDelete()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}

						for (ProductTicket productMenu : product.getListNew()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}

						for (ProductTicket productMenu : product.getListUpdate()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}
					}
				}

			}

			/* on verifie qu'il y'a un produit modifié ou supprimé, si oui on crée le ticket pour cette imprimante */
			if (countDelete != 0 || countUpdate != 0) {

				// The widths are set only for printers that really get a ticket, just before the
				// first formatMax call on it.
				TICKET_WIDTH = printer.getWith();
				AVAILABLE_WIDTH = printer.getWith();

				Ticket2 kitchenTicket = new Ticket2(printer.getWith(), printer.getWith());
				kitchenTicket.setTextSize(1, 2);
				// The order type is the second value of the "Ticket i/n" header row.
				kitchenTicket.addNewLine(3, String.format("Ticket %d/%d", i, numberOfprinters), new Object[]{type});

				kitchenTicket.setBoldText(true);
				kitchenTicket.addNewLine(1, "Modification de la Commande " + order.getNumero_order());
				// Unlike printKitchenTicketsMAJ, no bipper row is added here; the bipper appears
				// in the block at the end of the ticket.
				if (order.getTable() != null) {
					str = "Table N° " + order.getTable().getNumber();
					kitchenTicket.addNewLine(1, str);
				}

				kitchenTicket.setBoldText(false);

				/*affichage des produits à supprimer*/
				if (countDelete != 0) {
					// Deleted entries come first, each prefixed with "-".
					kitchenTicket.setTextSize(1, 2);
					for (TicketLineInfo product : deleteList) {
						/*si le produit à supprimé est un menu, on verifie si l'un des produit du menu est à remove */
						if (product.isMenu()) {
							countDeleteMenu = 0;
							for (ProductTicket productMenu : product.getListProducts()) {
								if (productMenu.getPrinterID() == printer.getId()) {
									countDeleteMenu++;
								}
							}

							// A deleted menu is listed when any item is routed here or when the
							// menu's own printer matches, which is wider than the rule in
							// printKitchenTicketsMAJ.
							if (countDeleteMenu > 0 || product.getPrinterID() == printer.getId()) {
								//on affiche le menu
								str = "-" + product.printName();
								str = formatMax(str);
								kitchenTicket.align(0, str);

								if (str.length() < TICKET_WIDTH) {
                                    int dif = TICKET_WIDTH - str.length(); 
                                    for (int j = 0; j < dif; j++) {
                                        kitchenTicket.append(" ");
                                    }
                                }

								kitchenTicket.blankLine(1);
							}
						} else {
							if (product.getPrinterID() == printer.getId()) {
								kitchenTicket.setTextSize(1, 2);
								// Deleted separators are never printed.
								if (!product.isNext()) {
									str = "-" + product.printName();
									str = formatMax(str);
									kitchenTicket.align(0, str);

									if (str.length() < TICKET_WIDTH) {
                                        int dif = TICKET_WIDTH - str.length(); 
                                        for (int j = 0; j < dif; j++) {
                                            kitchenTicket.append(" ");
                                        }
                                    }

									kitchenTicket.blankLine(1);
								}
							}
						}
					}
				}

				/*affichage des produits modifiés*/
				if (countUpdate != 0) {
					// Changed entries are set apart from deletions by one blank line.
					kitchenTicket.blankLine(1);

					// j is the index in productToprint and advances for every entry, so
					// neighbouring separators can be read with j - 1 and j + 1.
					int j = 0;
					for (TicketLineInfo product : productToprint) {
						// Separators are not printed as entries; they only show up as headings
						// through the neighbour checks of the entries around them.
						if (!product.isNext()) {

							// Only the literal "update" takes this branch; every other type, "add"
							// included, is printed as an added entry by the branches further down.
							if ("update".equals(product.getTypeUpdate())) {
								kitchenTicket.setTextSize(1, 2);
								/*si le produit à modifier est un menuon verifie si l'un des produit du menu est à remove, add done update*/
								if (product.isMenu()) {
									// countProduct counts this printer's removed, changed and new
									// items of an updated menu; the menu header is printed when it
									// is positive or when the menu itself is routed here.
									countProduct = 0;

									for (ProductTicket productMenu : product.getListDelete()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											countProduct++;
										}
									}

									for (ProductTicket productMenu : product.getListUpdate()) {

										if (productMenu.getPrinterID() == printer.getId()) {
											countProduct++;
										}
									}

									for (ProductTicket productMenu : product.getListNew()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											countProduct++;
										}
									}

									if (countProduct > 0 || product.getPrinterID() == printer.getId()) {
										// From index 2 on, a separator just before this entry is
										// printed when no earlier entry on this printer stamped
										// it, since a stamped separator carries this printer's ID.
										if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
											kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
											kitchenTicket.blankLine(2);
										}

										//on affiche la description du plat
										if (fondNoir) {
											kitchenTicket.setReversedText(true);
										}

										// The name row reads " name(modifie)" for a quantity of 1,
										// or " 2* name(modifie) - size" for a quantity of 2 with a
										// size.
										if (product.getMultiply() == 1) {
											if (product.getSizeProduct() != null) {
												str = " " + product.printName() + "(modifie) - " + product.getSizeProduct();
											} else {
												str = " " + product.printName() + "(modifie)";
											}
										} else if (product.getSizeProduct() != null) {
											str = " " + product.printMultiply() + "* " + product.printName() + "(modifie) - " + product.getSizeProduct();
										} else {
											str = " " + product.printMultiply() + "* " + product.printName() + "(modifie)";
										}

										str = formatMax(str);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length(); 
                                            for (int l = 0; l < dif; l++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);
										kitchenTicket.setReversedText(false);

										//affichage des ingredients
										if (product.getPrinterID() == printer.getId()) {
											// The menu's own options, those with product ID -1,
											// are printed only when the menu is routed to this
											// printer.
											for (ItemOrderInfo suppl : product.getListIngredients()) {
												if (suppl.getIdProduct() == -1) {
													str = formatMax("  ---SANS " + suppl.getNameSupplement() + " ---");

													kitchenTicket.addNewLine(1, str);
												}
											}

											//affichage des supplements
											for (OptionItemOrder suppl : product.getListSupplements()) {
												if (suppl.getIdProduct() == -1) {
													// Separate supplements repeat one row per unit, e.g.
													// 3 gives three "  + name" rows; others fold the
													// count into one row such as "  + 3 name".
													if (suppl.isSeparate()) {
														//boucle pour afficher les supplements separement (ex : Pizza)
														for (int k = 0; k < suppl.getNumberOption(); k++) {
															str = formatMax("  + " + suppl.getNameSupplement());

															if (suppl.getIsBold()) {
																kitchenTicket.setBoldText(true);
																kitchenTicket.addNewLine(str.toUpperCase());
																kitchenTicket.setBoldText(false);
															} else {
																kitchenTicket.addNewLine(str);
															}
														}
													} else {
														if (suppl.getNumberOption() > 1) {
															str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
														} else {
															str = formatMax("  + " + suppl.getNameSupplement());
														}

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}
												}
											}
										}
									}

									// These item loops sit outside the header check, but each
									// prints only items routed here, and any such item already
									// made countProduct positive, so the header is printed above
									// them.
									for (ProductTicket productMenu : product.getListDelete()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											str = " -" + productMenu.getNameProduct();
											str = formatMax(str);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length();
                                                for (int l = 0; l < dif; l++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }

											kitchenTicket.blankLine(1);
										}
									}

									for (ProductTicket productMenu : product.getListUpdate()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											// Changed items are marked with "*" and "(modifie)";
											// their options are matched by product ID, card ID and
											// card index together.
											str = "  *" + productMenu.getNameProduct() + "(modifie)";
											str = formatMax(str);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length(); 
                                                for (int k = 0; k < dif; k++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }

											kitchenTicket.blankLine(1);

											//affichage des ingredients
											for (ItemOrderInfo suppl : product.getListIngredients()) {
												// All three keys must match, so options of the same
												// product chosen at another card or index stay with
												// that other item.
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													str = formatMax("     ---SANS " + suppl.getNameSupplement() + " ---");
													kitchenTicket.addNewLine(1, str);
												}
											}

											//affichage des supplements
											for (OptionItemOrder suppl : product.getListSupplements()) {
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													if (suppl.isSeparate()) {
														for (int k = 0; k < suppl.getNumberOption(); k++) {
															str = formatMax("  + " + suppl.getNameSupplement());

															if (suppl.getIsBold()) {
																kitchenTicket.setBoldText(true);
																kitchenTicket.addNewLine(str.toUpperCase());
																kitchenTicket.setBoldText(false);
															} else {
																kitchenTicket.addNewLine(str);
															}
														}
													} else {
														if (suppl.getNumberOption() > 1) {
															str = formatMax("     +" + suppl.getNumberOption() + " " + suppl.getNameSupplement());
														} else {
															str = formatMax("     +" + suppl.getNameSupplement());
														}

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}

												}
											}
										}
									}

									// New items print with a three-space indent and their matched
									// options, but without a change mark.
									for (ProductTicket productMenu : product.getListNew()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											str = "   " + productMenu.getNameProduct();
											str = formatMax(str);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length();
                                                for (int k = 0; k < dif; k++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }
                                            
											kitchenTicket.blankLine(1);

											//affichage des ingredients
											for (ItemOrderInfo suppl : product.getListIngredients()) {
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													str = formatMax("     ---SANS " + suppl.getNameSupplement() + " ---");
													kitchenTicket.addNewLine(1, str);
												}
											}

											//affichage des supplements
											for (OptionItemOrder suppl : product.getListSupplements()) {
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													if (suppl.isSeparate()) {
														for (int k = 0; k < suppl.getNumberOption(); k++) {
															str = formatMax("  + " + suppl.getNameSupplement());

															if (suppl.getIsBold()) {
																kitchenTicket.setBoldText(true);
																kitchenTicket.addNewLine(str.toUpperCase());
																kitchenTicket.setBoldText(false);
															} else {
																kitchenTicket.addNewLine(str);
															}
														}
													} else {
														if (suppl.getNumberOption() > 1) {
															str = formatMax("     +" + suppl.getNumberOption() + " " + suppl.getNameSupplement());
														} else {
															str = formatMax("     +" + suppl.getNameSupplement());
														}

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}

												}
											}
										}
									}

									// A separator right after an updated menu shown on this ticket
									// is printed and stamped with this printer's ID, so the check
									// before the next entry does not print it again.
									if ((countProduct > 0 || product.getPrinterID() == printer.getId()) && j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
										kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
										kitchenTicket.blankLine(2);
										productToprint.get(j + 1).setPrinterID(printer.getId());
									}
								} else if (product.getPrinterID() == printer.getId()) {
									if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
										kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
										kitchenTicket.blankLine(2);
									}

									if (fondNoir) {
										kitchenTicket.setReversedText(true);
									}

									//on affiche la description du plat
									if (product.getMultiply() == 1) {
										if (product.getSizeProduct() != null) {
											str = " " + product.printName() + "(modifie) - " + product.getSizeProduct();
										} else {
											str = " " + product.printName() + "(modifie)";
										}
									} else if (product.getSizeProduct() != null) {
										str = " " + product.printMultiply() + "* " + product.printName() + "(modifie) - " + product.getSizeProduct();
									} else {
										str = " " + product.printMultiply() + "* " + product.printName() + "(modifie)";
									}

									str = formatMax(str);
									kitchenTicket.align(0, str);

									if (str.length() < TICKET_WIDTH) {
                                        int dif = TICKET_WIDTH - str.length();
                                        for (int l = 0; l < dif; l++) {
                                            kitchenTicket.append(" ");
                                        }
                                    }

									kitchenTicket.blankLine(1);
									kitchenTicket.setReversedText(false);

									//affichage des ingredients
									for (ItemOrderInfo suppl : product.getListIngredients()) {
										// A simple line has no menu items, so all of its
										// ingredients and supplements are printed.
										str = formatMax("  ---SANS " + suppl.getNameSupplement() + " ---");

										kitchenTicket.addNewLine(1, str);
									}

									//affichage des supplements
									for (OptionItemOrder suppl : product.getListSupplements()) {
										if (suppl.isSeparate()) {
											//boucle pour afficher les supplements separement (ex : Pizza)
											for (int k = 0; k < suppl.getNumberOption(); k++) {
												str = formatMax("  + " + suppl.getNameSupplement());

												if (suppl.getIsBold()) {
													kitchenTicket.setBoldText(true);
													kitchenTicket.addNewLine(str.toUpperCase());
													kitchenTicket.setBoldText(false);
												} else {
													kitchenTicket.addNewLine(str);
												}
											}
										} else {
											if (suppl.getNumberOption() > 1) {
												str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
											} else {
												str = formatMax("  + " + suppl.getNameSupplement());
											}

											if (suppl.getIsBold()) {
												kitchenTicket.setBoldText(true);
												kitchenTicket.addNewLine(str.toUpperCase());
												kitchenTicket.setBoldText(false);
											} else {
												kitchenTicket.addNewLine(str);
											}
										}
									}

									kitchenTicket.blankLine(1);

									//affichage des note
									if (product.getNote() != null) {
										// The note of an updated simple line is wrapped to
										// TICKET_WIDTH, joining words while the row with its
										// joining space fits.
										String[] TabNote = product.getNote().split(" ");

										String stringNote = "";
										for (int k = 0; k < TabNote.length; k++) {
											if ((stringNote + " " + TabNote[k]).length() <= TICKET_WIDTH) {
												stringNote = stringNote + " " + TabNote[k];
											} else {
												str = formatMax(stringNote);
												kitchenTicket.align(0, str);

												if (str.length() < TICKET_WIDTH) {
                                                    int dif = TICKET_WIDTH - str.length();
                                                    for (int l = 0; l < dif; l++) {
                                                        kitchenTicket.append(" ");
                                                    }
                                                }

												kitchenTicket.blankLine(1);
												stringNote = TabNote[k];
											}

										}

										// derniere ligne de la note
										str = formatMax(stringNote);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length(); 
                                            for (int l = 0; l < dif; l++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);
									}

									if (j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
										kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
										kitchenTicket.blankLine(2);
										productToprint.get(j + 1).setPrinterID(printer.getId());
									}
								}
							} else if (product.isMenu()) {
								/*produit ajouté : menu*/
								kitchenTicket.setTextSize(1, 2);
								// Added menus, and any entry whose type is not "update", come
								// here; the header row uses addNameProduit, e.g. "2 X  name",
								// instead of the "(modifie)" text.
								countProduct = 0;

								for (ProductTicket productMenu : product.getListProducts()) {
									if (productMenu.getPrinterID() == printer.getId()) {
										countProduct++;
									}
								}

								if (countProduct > 0 || product.getPrinterID() == printer.getId()) {
									if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
										kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
										kitchenTicket.blankLine(2);
									}

									if (fondNoir) {
										kitchenTicket.setReversedText(true);
									}

									// The reversed colours cover only the name row and are
									// switched off after the blank line that follows it.
									addNameProduit(kitchenTicket, product);
									kitchenTicket.blankLine(1);
									kitchenTicket.setReversedText(false);

									// As for updated menus, the menu's own options print only when
									// the menu itself is routed to this printer.
									if (product.getPrinterID() == printer.getId()) {
										//affichage des ingredients
										for (ItemOrderInfo suppl : product.getListIngredients()) {
											if (suppl.getIdProduct() == -1) {
												str = formatMax("   ---SANS " + suppl.getNameSupplement() + " ---");
												kitchenTicket.addNewLine(1, str);
											}
										}

										//affichage des supplements
										for (OptionItemOrder suppl : product.getListSupplements()) {
											if (suppl.getIdProduct() == -1) {
												if (suppl.isSeparate()) {
													for (int k = 0; k < suppl.getNumberOption(); k++) {
														str = formatMax("  + " + suppl.getNameSupplement());

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}
												} else {
													if (suppl.getNumberOption() > 1) {
														str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
													} else {
														str = formatMax("  + " + suppl.getNameSupplement());
													}

													if (suppl.getIsBold()) {
														kitchenTicket.setBoldText(true);
														kitchenTicket.addNewLine(str.toUpperCase());
														kitchenTicket.setBoldText(false);
													} else {
														kitchenTicket.addNewLine(str);
													}
												}
											}
										}
									}
								}

								// Items of an added menu are listed for this printer whether or
								// not the header was printed, and each item carries options
								// matched on all three keys.
								for (ProductTicket productMenu : product.getListProducts()) {
									if (productMenu.getPrinterID() == printer.getId()) {
										str = "  " + productMenu.getNameProduct();
										str = formatMax(str);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length();
                                            for (int k = 0; k < dif; k++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);

										//affichage des ingredients
										for (ItemOrderInfo suppl : product.getListIngredients()) {
											if (suppl.getIdProduct() == productMenu.getIdProduct()
													&& suppl.getIdCarte() == productMenu.getIdCarte()
													&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
												str = formatMax("     ---SANS " + suppl.getNameSupplement() + " ---");
												kitchenTicket.addNewLine(1, str);
											}
										}

										//affichage des supplements
										for (OptionItemOrder suppl : product.getListSupplements()) {
											if (suppl.getIdProduct() == productMenu.getIdProduct()
													&& suppl.getIdCarte() == productMenu.getIdCarte()
													&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
												if (suppl.isSeparate()) {
													for (int k = 0; k < suppl.getNumberOption(); k++) {
														str = formatMax("  + " + suppl.getNameSupplement());

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}
												} else {
													if (suppl.getNumberOption() > 1) {
														str = formatMax("     +" + suppl.getNumberOption() + " " + suppl.getNameSupplement());
													} else {
														str = formatMax("     +" + suppl.getNameSupplement());
													}

													if (suppl.getIsBold()) {
														kitchenTicket.setBoldText(true);
														kitchenTicket.addNewLine(str.toUpperCase());
														kitchenTicket.setBoldText(false);
													} else {
														kitchenTicket.addNewLine(str);
													}
												}
											}
										}
									}
								}

								// The separator after an added menu is printed and stamped only
								// when something of that menu appeared on this ticket.
								if ((countProduct > 0 || product.getPrinterID() == printer.getId()) && j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
									kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
									kitchenTicket.blankLine(2);
									productToprint.get(j + 1).setPrinterID(printer.getId());
								}
							} else if (product.getPrinterID() == printer.getId()) {
								/*produit ajouté : produit simple*/
								if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
									kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
									kitchenTicket.blankLine(2);
								}

								// An added simple line gets its reversed name row from
								// addNameProduit, then all its options and its wrapped note.
								kitchenTicket.setTextSize(1, 2);
								if (fondNoir) {
									kitchenTicket.setReversedText(true);
								}

								addNameProduit(kitchenTicket, product);
								kitchenTicket.blankLine(1);
								kitchenTicket.setReversedText(false);

								//affichage des ingredients
								for (ItemOrderInfo suppl : product.getListIngredients()) {
									str = formatMax("  ---SANS " + suppl.getNameSupplement() + " ---");
									kitchenTicket.addNewLine(1, str);
								}

								//affichage des supplements
								for (OptionItemOrder suppl : product.getListSupplements()) {
									if (suppl.isSeparate()) {
										for (int k = 0; k < suppl.getNumberOption(); k++) {
											str = formatMax("  + " + suppl.getNameSupplement());

											if (suppl.getIsBold()) {
												kitchenTicket.setBoldText(true);
												kitchenTicket.addNewLine(str.toUpperCase());
												kitchenTicket.setBoldText(false);
											} else {
												kitchenTicket.addNewLine(str);
											}
										}
									} else {
										if (suppl.getNumberOption() > 1) {
											str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
										} else {
											str = formatMax("  + " + suppl.getNameSupplement());
										}

										if (suppl.getIsBold()) {
											kitchenTicket.setBoldText(true);
											kitchenTicket.addNewLine(str.toUpperCase());
											kitchenTicket.setBoldText(false);
										} else {
											kitchenTicket.addNewLine(str);
										}
									}
								}

								//affichage des note
								if (product.getNote() != null) {
									String[] TabNote = product.getNote().split(" ");

									String stringNote = "";
									for (int k = 0; k < TabNote.length; k++) {
										if ((stringNote + " " + TabNote[k]).length() <= TICKET_WIDTH) {
											stringNote = stringNote + " " + TabNote[k];
										} else {
											str = formatMax(stringNote);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length();
                                                for (int l = 0; l < dif; l++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }

											kitchenTicket.blankLine(1);
											stringNote = TabNote[k];
										}
									}

									// derniere ligne de la note
									str = formatMax(stringNote);
									kitchenTicket.align(0, str);

									if (str.length() < TICKET_WIDTH) {
                                        int dif = TICKET_WIDTH - str.length();
                                        for (int l = 0; l < dif; l++) {
                                            kitchenTicket.append(" ");
                                        }
                                    }

									kitchenTicket.blankLine(1);
								}

								// The separator after an added simple line is printed and stamped
								// with this printer's ID so it is not repeated before the next
								// entry.
								if (j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
									kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
									kitchenTicket.blankLine(2);
									productToprint.get(j + 1).setPrinterID(printer.getId());
								}
							}
						}
						// j advances for every entry, separators and entries routed elsewhere
						// included, to stay equal to the list index.
						j++;
					}
				}

				// Type and bipper close the ticket as on the first kitchen tickets, followed by
				// the print time.
				addBloc(kitchenTicket, type, order.getBipper());
				kitchenTicket.blankLine(3);
				kitchenTicket.setTextSize(1, 2);
				kitchenTicket.addNewLine(2, dateFormatterFull.format(new Date()));
				kitchenTicket.blankLine(4);
				kitchenTicket.cut();

				// impression du ticket correspondant aux produits de l'imprimante
				for (int k = 0; k < printer.getNumber(); k++) {
					// Each of the printer's copies is a separate printTicket call with the same
					// ticket.
					printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), kitchenTicket,
							"Commande n°" + order.getNumero_order(),
							"L'impression du ticket cuisine a échoué.");
				}
			}
			// i advances for skipped printers too, so "Ticket i/n" follows the list position.
			i++;
		}
	}


    /**
     * Impression caisse
     *
     * @param order the ticket information
     */
    public void printCaisseTickets(int orderId, TicketInfo order, EnteteInfo entete) {
        // The receipt takes the cash printer's width for both the row padding and the formatMax
        // limit.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        // The line counter is zeroed before any row is added, so the footer reports only rows
        // produced by appendProduct and appendSupplement for this receipt.
        nombreLignesInCammande = 0;
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

        ticket.setBoldText(true);

        // With no license text the company header is left out; a license validity of 30 replaces
        // the whole header with the trial banner.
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
                    // The NAF code goes as the second value of the Siret row, so it appears even
                    // when it is null in text form.
                    if (entete.getSiret() != null)
                        ticket.addNewLine(1, "Siret : " + entete.getSiret(), " NAF : " + entete.getCodeNAF());
                    // The intra-community VAT number is printed only when a NAF code is also
                    // present.
                    if (entete.getTvaIntra() != null && entete.getCodeNAF() != null)
                        ticket.addNewLine(1, "TVA INTRA : " + entete.getTvaIntra());
                    System.out.println("++++++++++++++++++++++++AppLocal.phoneRestaurant" + AppLocal.phoneRestaurant);
                    // The phone number comes from AppLocal rather than from the header object.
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
        // entete is read here without a null test, so callers must pass a header; a positive print
        // count turns the receipt into a duplicate.
        if (entete.getNbPrint() > 0) {
            ticket.addNewLine(1, "DUPLICATA Ticket N°" + orderId + " Caisse 1 ");
        } else {
            ticket.addNewLine(1, "Ticket N°" + orderId + " Caisse 1 ");
        }

        // The date is the time of printing, not the order time, followed by the order type in
        // upper case.
        ticket.addNewLine(1, dateFormatterFull.format(new Date()) + " - " + order.getType().toUpperCase());
        if (order.getTable() != null) {
            String str = "Table N° " + order.getTable().getNumber();

            // The table row is passed to align with code 0 and padded with spaces to exactly
            // TICKET_WIDTH before the blank line.
            ticket.align(0, str);
            if (str.length() < TICKET_WIDTH) {
                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {
                    ticket.append(" ");
                }
            }
            ticket.blankLine(1);
        }

        // The seller name comes from the order's user, which must be set.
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
        // The two column titles go into one row, the second value placed after the first by the
        // same call shape used for price rows.
        ticket.addNewLine(3, "QTE DESIGNATION", "PRIX   TVA");
        ticket.addLineOfDashes();
        for (TicketLineInfo line : order.getLines()) {
            // Separator lines are left off the receipt; every other line goes through
            // appendProduct, which also counts its rows.
            if (!line.isNext()) {
                appendProduct(line, ticket);
            }

        }

        ticket.blankLine(1);
        ticket.addNewLine(0, "Nb. Article : " + order.getNbrArticles());

        // The VAT table shows, per rate, its number, name and amount, then the tax-free and
        // tax-included bases.
        ticket.addNewLine(3, "TVA        Mt.TVA", "Base HT   Base TTC");
        double mtTva = 0;
        double baseHT = 0;
        double baseTTC = 0;
        for (TaxLineInfo taxe : order.getTaxes()) {
            String name = taxe.getName();
            // A three-character tax name gets a trailing space so it lines up with four-character
            // names in the first column.
            if (name.length() == 3)
                name = name + " ";
            System.out.println("======================taxe.getName()" + taxe.getName() + " " + name);
            // The tax-included amount is right-aligned in an 11-character field after the tax-free
            // one, e.g. a 5-character amount gets 6 spaces in front of it.
            int nmbSpce = 11 - taxe.printSumTTC().length();
            StringBuilder stringBuilder = new StringBuilder("");
            stringBuilder.append(taxe.printSumHT());
            for (int i = 0; i < nmbSpce; i++) {
                stringBuilder.append(" ");
            }
            // The rate number is the tax ID plus one, computed as a number before the text is
            // joined, so ID 0 prints as 1; appendProduct prints the same number on each product
            // row.
            ticket.addNewLine(3,
                    Integer.valueOf(taxe.getId()) + 1 + " a " + name + "   " + taxe.printAmount(),
                    stringBuilder.toString() + taxe.printSumTTC());
            // The three running sums feed the totals row, built with the same 11-character
            // alignment.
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
        // The bold total is the order's own printed total, not the sum of the VAT table.
        ticket.addNewLine(3, "Total T.T.C. ", order.printTotal());
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        System.out.println("=+=====++===+===+==++=++Payments " + order.getPayments().size());
        // Payments are sorted by name ignoring case, in place, so the order's payment list stays
        // in that order after printing.
        Collections.sort(order.getPayments(), new Comparator<PaymentInfo>() {
            @Override
            public int compare(PaymentInfo s1, PaymentInfo s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });

        // "Mode de paiement" is printed once before the first payment, and not at all when there
        // are no payments.
        boolean isFirst = true;
        for (PaymentInfo payment : order.getPayments()) {
            if (isFirst) {
                ticket.addNewLine(1, "Mode de paiement");
                isFirst = false;
            }
            System.out.println("########### Caisse " + payment);

            ticket.addNewLine(3, payment.getName(), payment.printPaid());
        }


        // The total change line needs both the global AppLocal.ISRENDMONNAIE flag and a positive
        // change on the order.
        if (AppLocal.ISRENDMONNAIE && order.getRetourMonnaie() > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);
            ticket.addNewLine(1, "Rendu monnaie: " + order.printRetourMonnaie());
        }
        // Per-payment change is shown only when the order has change; a payment returns change
        // when paid exceeds its total, e.g. paid 20.00 on a total of 17.50 gives 2.50.
        for (PaymentInfo payment : order.getPayments()) {
            System.out.println("########### Caisse " + payment);
            if (order.getRetourMonnaie() > 0) {
                if (payment.getPaid() - payment.getTotal() > 0) {
                    ticket.addNewLine(3, "Rendu " + payment.getName(), Formats.CURRENCY.formatValue(payment.getPaid() - payment.getTotal()));
                }
            }
        }
        ticket.blankLine(1);

        ticket.setBoldText(true);

        ticket.addNewLine(1, "Version logiciel : " + "3.91.83");
        ticket.addNewLine(1, "Type d'opération : " + entete.getTypeOperation());
        // A reprint shows the print count and the order's article count; a first print shows the
        // row counter built by appendProduct.
        if (entete.getNbPrint() != 0) {
            ticket.addNewLine(1, "Réimpression n°" + entete.getNbPrint() + " - " + order.getNbrArticles() + " ligne(s)");
        } else {
            ticket.addNewLine(1, " - " + nombreLignesInCammande + " ligne(s)");
        }
        ticket.setBoldText(false);

        // The footer text is centred with size 1x1 on both sides of it.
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
        // Each stored Integer keeps only its low eight bits through byteValue, and the bytes are
        // decoded with the platform default charset solely for the console log; the printers
        // receive the Ticket2 itself.
        int j = 0;
        for (Integer b : ticket.bytes) {
            mesBytes[j++] = b.byteValue();
        }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);

        // open the cash drawer
        Ticket ticketPrinter = null;

        // A separate one-command ticket opens the cash drawer and is sent before the receipt
        // copies, through the Ticket overload of printTicket.
        PrinterCommand openDrawerCommand = new PrinterCommand.Builder().openDrawer(true).build();
        ticketPrinter = new Ticket.Builder().add(openDrawerCommand).build();
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticketPrinter,
                "TIROIR CAISSE", "L'ouverture du tiroir caisse a échoué.");
        // The receipt is sent printerCaisse.getNumber() times, each copy through its own call.
        for (int i = 0; i < printerCaisse.getNumber(); i++) {
            printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket,
                    "Commande n°" + String.valueOf(orderId), "L'impression du ticket caisse a échoué.");
        }
    }


    /**
     * Reprints a receipt; impressionNumber is shown only on the footer reprint line, and the line
     * counter is not zeroed here, so callers can reset it through setNombreLignesInCammande first.
     */
    public void printRappelTickets(int orderId, TicketInfo order, EnteteInfo entete, long impressionNumber) {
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
        // A duplicate shows orderId; a non-duplicate shows the order's own number instead.
        if (entete.getNbPrint() > 0) {
            ticket.addNewLine(1, "DUPLICATA Ticket N°" + orderId + " Caisse 1 ");
        } else {
            ticket.addNewLine(1, "Ticket N°" + order.getNumero_order() + " Caisse 1 ");
        }
        // A negative order total marks a credit note, and the number of the cancelled ticket it
        // comes from is printed below the ticket number.
        if (order.getTotal() < 0) {
            ticket.addNewLine(1, "Avoir du Ticket N°" + order.getOrigineCanceledTicket() + " Caisse 1 ");
        }
        // The printed date is the moment of reprinting, not the original sale time.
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
        // Separators are left off, as on the first receipt, and each product row adds to the line
        // counter.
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
        // The payment list is sorted by name ignoring case, in place, before the amounts are
        // listed.
        Collections.sort(order.getPayments(), new Comparator<PaymentInfo>() {
            @Override
            public int compare(PaymentInfo s1, PaymentInfo s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });
        // Change is summed over all payments as tendered minus paid, e.g. 50.00 tendered for 42.00
        // paid gives 8.00.
        double renduMonnaie = 0;
        boolean isFirst = true;
        boolean isNegative = false;
        System.out.println("order.getPayments() " + order.getPayments().size());
        for (PaymentInfo payment : order.getPayments()) {
            if (isFirst) {
                // Only the first payment decides the mode: a positive tendered amount gives the
                // normal heading, zero or less switches the whole block to refund mode.
                if (payment.getTendered() > 0) {
                    ticket.addNewLine(1, "Mode de paiement");
                } else {
                    ticket.addNewLine(1, "----Remboursement----");
                    isNegative = true;
                }
                isFirst = false;
            }
            System.out.println("########### " + payment);
            // In refund mode no payment rows are printed, but change is still summed from every
            // payment.
            if (!isNegative) {
                ticket.addNewLine(3, payment.getName(), payment.printTendered());
            }
            renduMonnaie = renduMonnaie + (payment.getTendered() - payment.getPaid());
        }
        // A refund is shown as a single "Espece" row carrying the order total.
        if (isNegative) {
            ticket.addNewLine(3, "Espece", order.printTotal());
        }
        // The total change line needs AppLocal.ISRENDMONNAIE and a positive sum from the loop
        // above.
        if (AppLocal.ISRENDMONNAIE && renduMonnaie > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);
            ticket.addNewLine(1, "Rendu monnaie: " + Formats.CURRENCY.formatValue(renduMonnaie));
        }
        for (PaymentInfo payment : order.getPayments()) {
            System.out.println("########### rappel " + payment);
            // Per-payment change rows appear only when the summed change is positive and this
            // payment's own difference is positive.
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
            // Both branches print the instance row counter, which this method increases through
            // appendProduct without clearing it first.
            ticket.addNewLine(1, "Réimpression N°" + impressionNumber + " - " + nombreLignesInCammande + " ligne(s)");
        } else {
            ticket.addNewLine(1, " - " + nombreLignesInCammande + " ligne(s)");
        }
        ticket.setBoldText(false);

        // The footer is centred with no size change and no blank lines around it.
        if (entete.getFootr() != null)
            ticket.align(1, entete.getFootr());

        ticket.blankLine(5);

        ticket.cut();

        // The reprint is sent once, whatever printerCaisse.getNumber() is, and the drawer is not
        // opened.
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket,
                "Commande n°" + String.valueOf(orderId), "L'impression du ticket caisse a échoué.");
    }

    /**
     * Prints the order for the follow-up screen printer as one Ticket2 that can contain several
     * cut pieces: each time a takeaway separator comes before a product, the current piece is
     * closed and cut and a new piece starts.
     */
    public void printEcranSuiviTickets(final TicketInfo order, String type, final List<TicketLineInfo> products) {
        // The printer is read from AppLocal at each call, not from the instance field set at
        // construction.
        PrinterInfo printer = AppLocal.printerEcranSuivi;
        TICKET_WIDTH = printer.getWith();
        AVAILABLE_WIDTH = printer.getWith();
        Ticket2 ticket = new Ticket2(printer.getWith(), printer.getWith());
        // index is the position in products, separators included, and is used to read neighbouring
        // separators.
        int index = 0;
        int j = 1;

        // Create Ticket For Screen Suivi
        ticket.setTextSize(1, 2);
        // The "Ticket 1/1" header carries the order type as its second value.
        ticket.addNewLine(3, ((String.format("Ticket %d/%d", j, 1))), type);
        ticket.setTextSize(2, 2);
        ticket.addNewLine("Commande " + order.getNumero_order());
        if (order.getTable() != null) {
            String str = "Table N° " + order.getTable().getNumber();
            ticket.addNewLine(1, str);
        }
        if (order.getBipper() != 0) {
            String str = "Bipper° " + order.getBipper();
            ticket.addNewLine(1, str);
        }
        ticket.blankLine(4);
        for (TicketLineInfo product : products) {
            if (product.isNext()) {
                index++;
                // Separators skip the rest of the iteration, so index must be advanced before
                // continue; the increment at the end of the loop body is not reached for them.
                continue;
            }
            if (product.isMenu()) {
                ticket.setTextSize(1, 2);
                // From index 2 on, a separator just before a menu is handled here; one whose text
                // contains "Emporter" ends the current piece.
                if (index > 1 && products.get(index - 1).isNext()) {
                    if (products.get(index - 1).getNextRetourn().contains("Emporter")) {
                        // The bipper and type share one row, both in reversed colours, with the
                        // gap between them padded.
                        if (order.getBipper() != 0) {
                            String strBip = " Bipper N° " + order.getBipper() + " ";
                            ticket.setReversedText(true);
                            ticket.append(strBip);
                            ticket.setReversedText(false);
                            type = " " + type + " ";
                            // The gap is TICKET_WIDTH minus both texts minus one, e.g. 40 columns
                            // with a 13-character bipper text and a 10-character type leave 16
                            // spaces.
                            if ((strBip.length() + type.length()) < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - (strBip.length() + type.length()) - 1;
                                for (int h = 0; h < numSpace; h++) {
                                    ticket.append(" ");
                                }
                            }
                            ticket.setReversedText(true);
                            ticket.append(type);
                            ticket.setReversedText(false);
                        }
                        // After the bipper row the piece gets the print time, five blank lines and
                        // a cut.
                        ticket.blankLine(1);

                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, dateFormatterFull.format(new Date()));
                        ticket.blankLine(5);
                        ticket.cut(); // //Operation Cut Ticket
                        // The new piece repeats the order number and prints the separator text as
                        // its heading.
                        ticket.setTextSize(2, 2);
                        ticket.addNewLine(1, "Commande " + order.getNumero_order());
                        ticket.blankLine(2);
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, products.get(index - 1).getNextRetourn());
                        ticket.blankLine(2);

                    } else {
                        // Other separators are printed inline as a heading, with no cut.
                        ticket.addNewLine(products.get(index - 1).getNextRetourn());
                        ticket.blankLine(2);
                    }
                }

                // The menu name row is printed reversed and padded to TICKET_WIDTH so the colour
                // covers the whole row.
                ticket.setReversedText(true);
                String str;
                // The name row reads " name" or " name - size" for a quantity of 1, and " 2* name
                // - size" for a quantity of 2 with a size.
                if (product.getMultiply() == 1) {
                    if (product.getSizeProduct() != null) {
                        str = formatMax(" " + product.printName() + " - " + product.getSizeProduct());
                    } else {
                        str = formatMax(" " + product.printName());
                    }
                } else {
                    if (product.getSizeProduct() != null) {
                        str = formatMax(" " + product.printMultiply() + "* " + product.printName() + " - " + product.getSizeProduct());
                    } else {
                        str = formatMax(" " + product.printMultiply() + "* " + product.printName());
                    }
                }
                ticket.align(0, str);
                if (str.length() < TICKET_WIDTH) {
                    int numSpace = TICKET_WIDTH - str.length();
                    for (int i = 0; i < numSpace; i++) {
                        ticket.append(" ");
                    }
                }
                ticket.blankLine(1);

                // Ingredients
                ticket.setReversedText(false);
                // Only the menu's own options, with product ID -1, are listed directly under the
                // menu name.
                for (ItemOrderInfo ingredient : product.getListIngredients()) {
                    if (ingredient.getIdProduct() == -1) {
                        String str1 = formatMax("  --- SANS " + ingredient.getNameSupplement() + " ---");
                        ticket.addNewLine(1, str1);
                    }
                }
                for (OptionItemOrder supplement : product.getListSupplements()) {
                    if (supplement.getIdProduct() == -1) {
                        String str1;
                        // A count above one is folded into the row, e.g. "  + 2 " and the name; a
                        // bold supplement is printed in upper case and followed by a blank line.
                        if (supplement.getNumberOption() > 1) {
                            System.out.println("+_= supplement.getNumberOption() " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                            str1 = formatMax("  + " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                        } else {
                            System.out.println("+_= supplement.getNumberOption()  " + supplement.getNameSupplement());
                            str1 = formatMax("  + " + supplement.getNameSupplement());
                        }
                        if (supplement.getIsBold()) {
                            ticket.setBoldText(true);
                            ticket.addNewLine(str1.toUpperCase());
                            ticket.setBoldText(false);
                            ticket.blankLine(1);
                        } else {
                            ticket.addNewLine(str1);
                        }
                    }
                }

                // Every item of the menu is listed, since this printer receives the whole order.
                for (ProductTicket productMenu : product.getListProducts()) {
                    String str2 = formatMax("  " + productMenu.getNameProduct());
                    ticket.align(0, str2);
                    if (str2.length() < TICKET_WIDTH) {
                        int numSpace = TICKET_WIDTH - str2.length();
                        for (int i = 0; i < numSpace; i++) {
                            ticket.append(" ");
                        }
                    }
                    ticket.blankLine(1);

                    // Ingredients
                    for (ItemOrderInfo ingredient : product.getListIngredients()) {
                        // Item options are matched by product ID alone here.
                        if (ingredient.getIdProduct() == productMenu.getIdProduct()) {
                            str2 = formatMax("    --- SANS " + ingredient.getNameSupplement() + " ---");
                            ticket.addNewLine(1, str2);
                        }
                    }
                    for (OptionItemOrder ingredient : product.getListSupplements()) {
                        if (ingredient.getIdProduct() == productMenu.getIdProduct()) {
                            if (ingredient.getNumberOption() > 1) {
                                System.out.println("+_+_+_+_ ingredient.getNumberOption()+\" \"+ingredient.getNameSupplement()     +" + ingredient.getNumberOption() + " " + ingredient.getNameSupplement());
                                str2 = formatMax("     +" + ingredient.getNumberOption() + " " + ingredient.getNameSupplement());
                            } else {
                                System.out.println("+_+_+_+_      +" + ingredient.getNameSupplement());
                                str2 = formatMax("     +" + ingredient.getNameSupplement());
                            }
                            if (ingredient.getIsBold()) {
                                ticket.setBoldText(true);
                                ticket.addNewLine(str2.toUpperCase());
                                ticket.setBoldText(false);
                                ticket.blankLine(1);
                            } else {
                                ticket.addNewLine(str2);
                            }
                        }
                    }

                }

                // A separator after the product is printed inline unless it contains "Emporter";
                // those are handled when the following product is reached, where they end the
                // piece.
                if (index < products.size() - 1 && products.get(index + 1).isNext()) {
                    if (!products.get(index + 1).getNextRetourn().contains("Emporter")) {
                        ticket.addNewLine(products.get(index + 1).getNextRetourn());
                        ticket.blankLine(2);
                    }
                }

            } else {
                // Simple lines follow the same separator rules as menus: a takeaway separator
                // before them closes and cuts the current piece.
                if (index > 1 && products.get(index - 1).isNext()) {
                    if (products.get(index - 1).getNextRetourn().contains("Emporter")) {
                        if (order.getBipper() != 0) {
                            String strBip = " Bipper N° " + order.getBipper() + " ";
                            ticket.setReversedText(true);
                            ticket.append(strBip);
                            ticket.setReversedText(false);
                            type = " " + type + " ";
                            if ((strBip.length() + type.length()) < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - (strBip.length() + type.length()) - 1;
                                for (int h = 0; h < numSpace; h++) {
                                    ticket.append(" ");
                                }
                            }
                            ticket.setReversedText(true);
                            ticket.append(type);
                            ticket.setReversedText(false);
                        }
                        ticket.blankLine(1);

                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, dateFormatterFull.format(new Date()));
                        ticket.blankLine(5);
                        ticket.cut(); // //Operation Cut Ticket
                        ticket.setTextSize(2, 2);
                        ticket.addNewLine(1, "Commande " + order.getNumero_order());
                        ticket.blankLine(2);
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, products.get(index - 1).getNextRetourn());
                        ticket.blankLine(2);

                    } else {
                        ticket.addNewLine(products.get(index - 1).getNextRetourn());
                        ticket.blankLine(2);
                    }

                }

                // The simple line name row is printed reversed in 1x2 size and padded to the full
                // width.
                ticket.setTextSize(1, 2);
                ticket.setReversedText(true);

                String str;
                if (product.getMultiply() == 1) {
                    if (product.getSizeProduct() != null) {
                        str = formatMax(" " + product.printName() + " - " + product.getSizeProduct());
                    } else {
                        str = formatMax(" " + product.printName());
                    }
                } else {
                    if (product.getSizeProduct() != null) {
                        str = formatMax(" " + product.printMultiply() + "* " + product.printName() + " - " + product.getSizeProduct());
                    } else {
                        str = formatMax(" " + product.printMultiply() + "* " + product.printName());
                    }
                }

                ticket.align(0, str);
                if (str.length() < TICKET_WIDTH) {
                    int numSpace = TICKET_WIDTH - str.length();
                    for (int i = 0; i < numSpace; i++) {
                        ticket.append(" ");
                    }
                }
                ticket.blankLine(1);

                // Ingredients
                ticket.setReversedText(false);
                // A simple line has no menu items, so all its ingredients and supplements are
                // listed.
                for (ItemOrderInfo ingredient : product.getListIngredients()) {
                    System.out.println("+_+_+_+_" + ingredient.getNameSupplement());
                    str = formatMax("  ---SANS " + ingredient.getNameSupplement() + " ---");
                    ticket.addNewLine(1, str);
                }
                for (OptionItemOrder supplement : product.getListSupplements()) {
                    if (supplement.getNumberOption() > 1) {
                        System.out.println("++_+_+_+_+  + " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                        str = formatMax("  + " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                    } else {
                        System.out.println("+_+_+_+_+_+_  + " + supplement.getNameSupplement());
                        str = formatMax("  + " + supplement.getNameSupplement());
                    }
                    System.out.println("supplement" + supplement);
                    System.out.println("supplement.getIsBold()" + supplement.getIsBold());
                    if (supplement.getIsBold()) {
                        ticket.setBoldText(true);
                        ticket.addNewLine(str.toUpperCase());
                        ticket.setBoldText(false);
                        ticket.blankLine(1);
                    } else {
                        ticket.addNewLine(str);
                    }
                }
                // Note, wrapped to the ticket width
                if (product.getNote() != null) {
                    // The note is wrapped to TICKET_WIDTH: words join while the row with its
                    // joining space fits, and an overflowing word opens the next row.
                    String[] tabNote = product.getNote().split(" ");
                    String stringNote = "";
                    for (int i = 0; i < tabNote.length; i++) {
                        String check = stringNote + " " + tabNote[i];
                        if (check.length() <= TICKET_WIDTH) {
                            stringNote = stringNote + " " + tabNote[i];
                        } else {
                            str = formatMax(stringNote);
                            ticket.align(0, str);
                            if (str.length() < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - str.length();
                                for (int h = 0; h < numSpace; h++) {
                                    ticket.append(" ");
                                }
                            }
                            ticket.blankLine(1);
                            stringNote = tabNote[i];
                        }
                    }
                    // The last line, the one a wrapped word opened included, is printed here.
                    str = formatMax(stringNote);
                    // The last collected row is printed after the loop and padded like the others.
                    ticket.align(0, str);

                    if (str.length() < TICKET_WIDTH) {
                        int numSpace = TICKET_WIDTH - str.length();
                        for (int h = 0; h < numSpace; h++) {
                            ticket.append(" ");
                        }
                    }
                    ticket.blankLine(1);

                }

                if (index < products.size() - 1 && products.get(index + 1).isNext()) {
                    if (!products.get(index + 1).getNextRetourn().contains("Emporter")) {
                        ticket.addNewLine(products.get(index + 1).getNextRetourn());
                        ticket.blankLine(2);
                    }
                }

            }
            // Non-separator lines advance index here; separators did so before their continue.
            index++;
        }
        // The final piece ends with the print time and a cut.
        ticket.blankLine(2);
        ticket.setTextSize(1, 2);
        ticket.addNewLine(2, dateFormatterFull.format(new Date()));
        ticket.blankLine(2);
        ticket.cut();
        // The whole multi-piece ticket is sent printer.getNumber() times.
        for (int h = 0; h < printer.getNumber(); h++) {
            printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket dans l'Ecran Suivi a échoué.");
        }
        j++;

    }

    /**
     * Prints a priced order summary on the cash printer, with menu contents and options, the
     * tax-free total, each tax and the amount to pay.
     */
    public void printOrderTickets(final int orderId,
            final TicketInfo order,
            final String deviceName) {
        // TICKET_WIDTH comes from the cash printer and drives the table and bipper padding, while
        // the Ticket2 itself is built with the fixed kitchen width.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(KITCHEN_TICKET_WIDTH, KITCHEN_TICKET_WIDTH);

        // head
        ticket.addLineOfDashes();
        // The order number and the print time share the first row.
        ticket.addNewLine(3, ("COMMANDE " + orderId), dateFormatterFull.format(new Date()));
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

        ticket.addNewLine(order.getType().toUpperCase());
        // The server name comes from the order's user, which must be set.
        ticket.addNewLine(0, "Serveur : " + order.getUser().getName());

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
        ticket.addLineOfDashes();
        // body
        ticket.addNewLine(3, "QTE DESIGNATION", " PRIX  TOTAL");
        for (TicketLineInfo line : order.getLines()) {
            // Quantities below 10 get one extra space before the name, so one- and two-digit
            // quantities line up.
            String itemName = ticket.formatMax(line.printMultiply() + ((line.getMultiply() < 10) ? " " : "") + " " + line.printName());
            // The price column joins the line price and the line value, with the second padded
            // according to its length.
            String prices = Formats.DOUBLE.formatValue(line.getPrice());
            String itemBasePrice = Formats.DOUBLE.formatValue(line.getValue());

            // A 4-character value gets two spaces in front and a 5-character one gets one, so
            // values up to 6 characters end in the same column.
            switch (itemBasePrice.length()) {
                case 4:
                    prices += "  " + itemBasePrice;
                    break;
                case 5:
                    prices += " " + itemBasePrice;
                    break;
                default:
                    prices += "" + itemBasePrice;
            }
            ticket.addNewLine(3, itemName, prices);
            if (line.isMenu()) {
                // Menu contents come from the menu cards here, each card followed by its products
                // and their "*Sans" and "*Avec" rows.
                for (CarteOrder carte : line.getSupplementsMenu()) {
                    String str = formatMax("  " + carte.getName());
                    ticket.addNewLine(0, str);

                    for (ProductOrder product : carte.getListProducts()) {
                        str = formatMax("   " + product.getName());
                        ticket.addNewLine(0, str);
                        for (String ingredient : product.getListIngredient()) {
                            str = formatMax("   *Sans " + ingredient);
                            ticket.addNewLine(0, str);
                        }
                        for (String option : product.getListOptions()) {
                            str = formatMax("   *Avec " + option);
                            ticket.addNewLine(0, str);
                        }
                    }
                }
            } else {
                // Ingredients
                for (ItemOrderInfo ingredient : line.getListIngredients()) {
                    // For a simple line, each removed ingredient prints as "  *Sans" and each
                    // supplement as "  *Avec".
                    String str = formatMax("  *Sans " + ingredient.getNameSupplement());
                    ticket.addNewLine(0, str);
                }

                for (OptionItemOrder supplement : line.getListSupplements()) {
                    String str = formatMax("  *Avec " + supplement.getNameSupplement());
                    // Bold supplements are upper-cased between bold on and bold off.
                    if (supplement.getIsBold()) {
                        ticket.setBoldText(true);
                        ticket.addNewLine(0, str.toUpperCase());
                        ticket.setBoldText(false);
                    } else {
                        ticket.addNewLine(0, str);
                    }
                }
            }
        }
        ticket.addLineOfDashes();
        // footer
        ticket.addNewLine("Total HT: %s\n", order.printSubTotal());
        // Each tax prints its name and amount through a format-style call.
        for (TaxLineInfo taxe : order.getTaxes()) {
            ticket.addNewLine("%s: %s\n", "TVA  " + taxe.getName(),
                    taxe.printAmount());
        }
        ticket.blankLine(2);
        ticket.setTextSize(2, 2);

        // The amount to pay is printed double size.
        ticket.addNewLine(2, "NET A PAYER: " + order.printTotal());

        // The change line needs AppLocal.ISRENDMONNAIE and a positive change on the order.
        if (AppLocal.ISRENDMONNAIE && order.getRetourMonnaie() > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);
            ticket.addNewLine(2, "Rendu monnaie: " + order.printRetourMonnaie());
        }
        ticket.setTextSize(1, 1);
        ticket.blankLine(1);
        ticket.align(1, "Merci et à bientôt");
        ticket.blankLine(2);
        ticket.setTextSize(1, 1);
        ticket.addNewLine(2, dateFormatterFull.format(new Date()));
        ticket.blankLine(4);
        ticket.cut(); // //Operation Cut Ticket
        // The summary is sent once, with no drawer opening.
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket, "Commande n°" + String.valueOf(orderId), "L'impression du ticket caisse a échoué.");

    }

    
    
    
   /**
    * Prints the delivery ticket on the cash printer: company header, customer and delivery
    * address, payment mode, driver, lines and totals; the printerIP parameter is not read.
    */
   public void printLivraisonTickets(int orderId, TicketInfo order,
                                          AddressInfo addressCustomer,
                                          LivreurInfo livreur,
                                          String printerIP, EnteteInfo entete) {
        // The widths come from the cash printer because the ticket is sent there.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
       Ticket2 Livrainfo= new Ticket2(TICKET_WIDTH,TICKET_WIDTH);
       if (AppLocal.licenseText != null) {
                   // A validity of 30 prints the trial banner instead of the company header.
                   if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                       Livrainfo.setTextSize(1, 2);
                       Livrainfo.addNewLine(1,"version d'essai");
                       Livrainfo.setTextSize(1, 1);
                   } else if (entete != null) {                                      
                      // Each header field is printed only when present; Siret carries the NAF code
                      // as its second value.
                      if (entete.getCompany()!=null ){                          
                           Livrainfo.setTextSize(1, 2);
                           Livrainfo.addNewLine(1,
                                   entete.getCompany());
                           Livrainfo.setTextSize(1, 1);
                       }
                      if (entete.getAddress()!=null ){           
                          Livrainfo.addNewLine(1, entete.getAddress());
                      }
                     if (entete.getZipCode()!=null && entete.getCity()!=null ){          
                         Livrainfo.addNewLine(1, entete.getZipCode()
                                   + " " + entete.getCity());
                     }
                     if (entete.getSiret()!=null ){          
                         Livrainfo.addNewLine(1,
                                   "Siret : " + entete.getSiret()
                                           ,
                                   " NAF : " + entete.getCodeNAF());
                     }
                      if (entete.getTvaIntra()!=null && entete.getCodeNAF()!=null ){          
                         Livrainfo.addNewLine(1,
                                   "TVA INTRA : " + entete.getTvaIntra());
                     }
                     if (AppLocal.phoneRestaurant!=null){
                         Livrainfo.addNewLine(1,
                                   "TEL : " +AppLocal.phoneRestaurant);
                     }

                   }
               }
       Livrainfo.addLineOfDashes();
       // The order must have a customer, since name and phone are read without a check.
       Livrainfo.addNewLine(1, " Nom du client: "+order.getCustomer().printName());
       Livrainfo.addNewLine(1, " Numero du client: "+order.getCustomer().getPhone());
       Livrainfo.addNewLine(1, " Adresse de livraison:");
       // The address and the zip code with city are always printed; addressCustomer must not be
       // null.
       Livrainfo.addNewLine(1, addressCustomer.getAddress());
       Livrainfo.addNewLine(1, addressCustomer.getZipCode()+", "+addressCustomer.getCity());
       // Each optional address detail is printed only when it is neither null nor empty.
       if (addressCustomer.getEntryCode()!=null && !addressCustomer.getEntryCode().isEmpty())
           Livrainfo.addNewLine(1, " Code d'entree:"+addressCustomer.getEntryCode());
       if (addressCustomer.getInterphone()!=null && !addressCustomer.getInterphone().isEmpty())
           Livrainfo.addNewLine(1, " Interphone:"+addressCustomer.getInterphone());
       if (addressCustomer.getBatiment()!=null && !addressCustomer.getBatiment().isEmpty())
           Livrainfo.addNewLine(1, " Batiment:"+addressCustomer.getBatiment());
       if (addressCustomer.getEscalier()!=null && !addressCustomer.getEscalier().isEmpty())
           Livrainfo.addNewLine(1," Escaliers:"+addressCustomer.getEscalier());
       if (addressCustomer.getEtage()!=null && !addressCustomer.getEtage().isEmpty())
           Livrainfo.addNewLine(1, " Etage:"+addressCustomer.getEtage());
       
       if(addressCustomer.getAppartement()!=null && !addressCustomer.getAppartement().isEmpty())
            Livrainfo.addNewLine(1, " Appartement:"+addressCustomer.getAppartement());
       if (addressCustomer.getSociete()!=null && !addressCustomer.getSociete().isEmpty())
           Livrainfo.addNewLine(1, " Societe:"+addressCustomer.getSociete());

       Livrainfo.addLineOfDashes();
       // The payment mode is printed as given by the order.
       Livrainfo.addNewLine(0, " Mode de paiement: "+order.getModePayment());
       // The driver row is printed only when a driver is passed.
       if(livreur!=null){Livrainfo.addNewLine(0, " Nom du livreur: "+livreur.getName());}
       Livrainfo.addLineOfDashes();
       // The order number and the print time share one row.
       Livrainfo.addNewLine(3,"COMMANDE "+orderId,dateFormatterFull.format(new Date()));
       Livrainfo.addNewLine(order.getType().toUpperCase());
       Livrainfo.addLineOfDashes();
       String designation ="";
       for (TicketLineInfo line: order.getLines()) {
           // A quantity of 1 prints the name alone; any other quantity is prefixed, e.g. " 3*
           // name".
           if(line.getMultiply()==1){               
               designation= formatMax(" "+ line.printName());
           } else{
               designation= formatMax(" "+ line.printMultiply() + "* " + line.printName());
           }
           // Each row's amount is the line's printed price.
           String montant= line.printPrice();
           Livrainfo.addNewLine(3,designation,montant);
       }
       Livrainfo.addLineOfDashes();
        // The tax-free total and the tax come from the order's own printed values.
        Livrainfo.addNewLine(3, "Total HT",order.printSubTotal());
        Livrainfo.addNewLine(3, "TVA",order.printTax());
        Livrainfo.blankLine(2);
        // The amount to pay closes the list, followed by the thanks line and a cut.
        Livrainfo.addNewLine(2, "NET A PAYER: "+ order.printTotal());
        Livrainfo.blankLine(1);
 
        Livrainfo.align(1,"Merci et à bientôt");
        Livrainfo.blankLine(6);
        Livrainfo.cut();
       printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                Livrainfo,
                "Commande n°" + String.valueOf(orderId),
                "L'impression du ticket livraison a échoué.");

   }
   
    /**
     * Prints the day report: products and categories when detail is set, taxes and payments
     * always, revenue per employee when all is set, and a closing summary; printerIP is not read.
     */
    public void printZDay( PaymentsModel payment, String printerIP,
            Boolean detail, Boolean all, UserInfo userOrder){
        
         // The report uses the kitchen width of 40 for row padding.
         TICKET_WIDTH = KITCHEN_TICKET_WIDTH;
        AVAILABLE_WIDTH = TICKET_WIDTH;
         // AVAILABLE_WIDTH is then set to 100, so formatMax cuts report rows only beyond 100
         // characters.
         AVAILABLE_WIDTH = 100;
        int size = 1;
        StringBuilder order = new StringBuilder(4096);
        Ticket2 zjournée= new Ticket2(KITCHEN_TICKET_WIDTH,KITCHEN_TICKET_WIDTH);
        zjournée.align(1,"Rapport du jour");
        zjournée.blankLine(1);
        zjournée.align(1,"Le "+dateFormatter.format(new Date()));
        zjournée.blankLine(1);
       // The detail sections list every product sold and then every category.
       if (detail){
        zjournée.align(1,"Produits");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "QTE DESIGNATION","PRIX   TOTAL");
        zjournée.blankLine(1); 
        zjournée.addLineOfDashes();
       String designation="",prix="";
       for (PaymentsModel.ProductSalesLine line: payment.getProductSalesLines()){
           // The quantity gets one extra space when below 10 so the names line up.
           designation=zjournée.formatMax(line.printProductUnits()+ (line.getProductUnits()< 10 ?" ":"")+ " " +line.printProductName());
           // prix holds the line total and prixtotal the unit price; the total is appended to the
           // unit price with padding.
           prix=Formats.DOUBLE.formatValue(line.getProductPriceTotal());
           String prixtotal=Formats.DOUBLE.formatValue(line.getProductPrice());   
            // A 4-character total gets two spaces and a 5-character one gets one, so totals up to
            // 6 characters end in the same column.
            switch (prix.length()) {
                    case 4:
                        prixtotal = prixtotal + "  " + prix;
                        break;
                    case 5:
                        prixtotal = prixtotal + " " + prix;
                        break;
                    default:
                        prixtotal = prixtotal + prix;
                        break;
                }
           zjournée.addNewLine(3, designation,prixtotal);
       }
       zjournée.addLineOfDashes();
       designation=("Total ");
       zjournée.addNewLine(3, designation, payment.printProductTotalPrice());
       zjournée.addLineOfDashes();
       
        zjournée.align(1,"Categories des produits");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "QTE DESIGNATION","TOTAL");
        zjournée.addLineOfDashes();
        for(PaymentsModel.CategorySalesLine lines:payment.getCategorySalesLines()){
            designation= (zjournée.formatMax(lines.printCategoryUnits()+ (lines.getCategoryUnits()< 10 ?" ":"")+ " " +lines.printCategoryName()));
            String prixtotal=Formats.DOUBLE.formatValue(lines.getCategorySum());   
            zjournée.addNewLine(3,designation, prixtotal);
        }
        zjournée.addLineOfDashes();
        designation=("Total ");
        zjournée.addNewLine(3, designation, payment.printCategorySalesTotal());
        zjournée.addLineOfDashes();
        zjournée.blankLine(1); 
        }
        zjournée.align(1,"TVA");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "Nom","TOTAL");
        zjournée.addLineOfDashes();
        // Tax rows show each tax name with its amount, followed by the tax total.
        for (TaxLineInfo taxes:payment.getSaleLines()){
            String prix="",nom="";
            nom=taxes.getName();
            prix=Formats.DOUBLE.formatValue(taxes.getAmount());
            zjournée.addNewLine(3, nom, prix);
        }
        zjournée.addLineOfDashes();
        zjournée.addNewLine(3, "Total", payment.printTaxTotal());
        zjournée.align(1, "Paiements");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "Type","TOTAL");
        zjournée.addLineOfDashes();
        // Payment type names go through StringUtils.encodeXML before printing.
        for(PaymentsModel.PaymentsLine payments:payment.getPaymentLines()){
            zjournée.addNewLine(3, StringUtils.encodeXML(payments.printType()), payments.printValue());
        }
        zjournée.addLineOfDashes();
        zjournée.addNewLine(3, "Total", payment.printPaymentsTotal());
        zjournée.addLineOfDashes();
        zjournée.blankLine(2);
        // With all set, each employee's revenue is listed.
        if (all){
            zjournée.align(1,StringUtils.encodeXML("CA par employé"));
            zjournée.blankLine(1);
            zjournée.addNewLine(3,"Utilisateur","TOTAL");
            zjournée.addLineOfDashes();
            for ( UserCaisseInfo user:payment.getM_users()){
                  zjournée.addNewLine(3, user.getName(),user.printTotal());
            }
            zjournée.addLineOfDashes();
            zjournée.blankLine(2);
        }
        // The payments total is printed again after the employee section, before the summary.
        zjournée.addNewLine(3, "Total", payment.printPaymentsTotal());
        zjournée.addLineOfDashes();
        zjournée.blankLine(2);
        zjournée.align(1,StringUtils.encodeXML("Résumé"));
        zjournée.blankLine(1);
        zjournée.addLineOfDashes();
       // Without all, the summary names the single employee the report was made for, so userOrder
       // must then be non-null.
       if (!all) zjournée.addNewLine(3,"Employé",userOrder.getName());
         // The summary lists sales count, payments, tax-free base, tax and net total from the
         // payments model.
         zjournée.addNewLine(3, "Commandes",payment.printSales());
         zjournée.addNewLine(3, "Payments",payment.printPayments());
         zjournée.addNewLine(3, "Total HT",payment.printSalesBase());
         zjournée.addNewLine(3, "TVA",payment.printTaxTotal());
         zjournée.addNewLine(3, "Total NET",payment.printSalesTotal());
         zjournée.blankLine(4);
         zjournée.cut();
       // The report is sent once to the cash printer.
       printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                zjournée,
                "Commande n°",
                "L'impression du ticket Z Jours a échoué.");
    }
    /**
     * Prints the month report with the same sections as the day report, except that the summary
     * has no employee row; data is printed as the month label.
     */
    public void printZMonth(PaymentsModel mois, String data,
            String printerIP, Boolean detail, Boolean all) {
        TICKET_WIDTH = KITCHEN_TICKET_WIDTH;
        AVAILABLE_WIDTH = TICKET_WIDTH;
        AVAILABLE_WIDTH = 100;      
        int size = 1;
        StringBuilder order = new StringBuilder(4096);
        Ticket2 zmois= new Ticket2(KITCHEN_TICKET_WIDTH,KITCHEN_TICKET_WIDTH);
        printerIP = "192.168.1.120";
        // As for the day report, rows pad to the kitchen width of 40 and formatMax cuts at 100.
        zmois.align(1,"Rapport du MOIS");
        zmois.blankLine(1);
        zmois.align(1,"Mois du "+data);
        zmois.blankLine(1);
       // With detail set, products and categories are listed with the same column rules as the day
       // report.
       if (detail){
        zmois.align(1,"Produits");
        zmois.blankLine(1);
        zmois.addNewLine(3, "QTE DESIGNATION","PRIX   TOTAL");
        zmois.blankLine(1); 
        zmois.addLineOfDashes();
       String designation="",prix="";
       for (PaymentsModel.ProductSalesLine line: mois.getProductSalesLines()){
           designation=zmois.formatMax(line.printProductUnits()+ (line.getProductUnits()< 10 ?" ":"")+ " " +line.printProductName());
           prix=Formats.DOUBLE.formatValue(line.getProductPriceTotal());
           String prixtotal=Formats.DOUBLE.formatValue(line.getProductPrice());   
            switch (prix.length()) {
                    case 4:
                        prixtotal = prixtotal + "  " + prix;
                        break;
                    case 5:
                        prixtotal = prixtotal + " " + prix;
                        break;
                    default:
                        prixtotal = prixtotal + prix;
                        break;
                }
           zmois.addNewLine(3, designation,prixtotal);
       }
       zmois.addLineOfDashes();
       designation=("Total ");
       zmois.addNewLine(3, designation, mois.printProductTotalPrice());
       zmois.addLineOfDashes();
       
        zmois.align(1,"Categories des produits");
        zmois.blankLine(1);
        zmois.addNewLine(3, "QTE DESIGNATION","TOTAL");
        zmois.addLineOfDashes();
        for(PaymentsModel.CategorySalesLine lines:mois.getCategorySalesLines()){
            designation= (zmois.formatMax(lines.printCategoryUnits()+ (lines.getCategoryUnits()< 10 ?" ":"")+ " " +lines.printCategoryName()));
            String prixtotal=Formats.DOUBLE.formatValue(lines.getCategorySum());   
            zmois.addNewLine(3,designation, prixtotal);
        }
        zmois.addLineOfDashes();
        designation=("Total ");
        zmois.addNewLine(3, designation, mois.printCategorySalesTotal());
        zmois.addLineOfDashes();
        zmois.blankLine(1); 
        }
        zmois.align(1,"TVA");
        zmois.blankLine(1);
        zmois.addNewLine(3, "Nom","TOTAL");
        zmois.addLineOfDashes();
        // Tax rows list each tax name with its amount.
        for (TaxLineInfo taxes:mois.getSaleLines()){
            String prix="",nom="";
            nom=taxes.getName();
            prix=Formats.DOUBLE.formatValue(taxes.getAmount());
            zmois.addNewLine(3, nom, prix);
        }
        zmois.addLineOfDashes();
        zmois.addNewLine(3, "Total", mois.printTaxTotal());
        zmois.align(1, "Paiements");
        zmois.blankLine(1);
        zmois.addNewLine(3, "Type","TOTAL");
        zmois.addLineOfDashes();
        // Payment types are printed as given, without the XML encoding used in the day report.
        for(PaymentsModel.PaymentsLine payments:mois.getPaymentLines()){
            zmois.addNewLine(3,payments.printType(), payments.printValue());
        }
        zmois.addLineOfDashes();
        zmois.addNewLine(3, "Total", mois.printPaymentsTotal());
        zmois.addLineOfDashes();
        zmois.blankLine(2);
        // With all set, revenue per employee is listed.
        if (all){
            zmois.align(1,StringUtils.encodeXML("CA par employé"));
            zmois.blankLine(1);
            zmois.addNewLine(3,"Utilisateur","TOTAL");
            zmois.addLineOfDashes();
            for ( UserCaisseInfo user:mois.getM_users()){
                  zmois.addNewLine(3,user.getName(),user.printTotal());
            }
            zmois.addLineOfDashes();
            zmois.blankLine(2);
        }
        // The summary gives sales count, payments, tax-free base, tax and net total.
        zmois.align(1,"Résumé");
        zmois.blankLine(1);
        zmois.addLineOfDashes();
         zmois.addNewLine(3, "Commandes",mois.printSales());
         zmois.addNewLine(3, "Payments",mois.printPayments());
         zmois.addNewLine(3, "Total HT",mois.printSalesBase());
         zmois.addNewLine(3, "TVA",mois.printTaxTotal());
         zmois.addNewLine(3, "Total NET",mois.printSalesTotal());
         zmois.blankLine(4);
         zmois.cut();
       printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                zmois,
                "Commande n°",
                "L'impression du ticket Z mois a échoué.");
    }

    
        /**
         * Prints the cash closing summary as one block of text: each row is padded to TICKET_WIDTH
         * by appendLine, and the whole text goes in a single centred PrinterCommand with a cut.
         */
        public void printSummary(PaymentsModel payment, CaisseInfo caisse) {
        // The widths come from the cash printer, and appendLine pads every row to this width.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;

        // Création d'une StringBuilder pour construire le contenu
        StringBuilder sb = new StringBuilder(4096);

        // Titre et Entête du rapport
        appendLine(sb, "%s", "Fermeture de la caisse");
        // The ticket number shown is the model's printed sales value.
        appendLine(sb, "%s", "Numéro de ticket: " + payment.printSales());
        appendLine(sb, "\n%s\n", LINE_OF_DASHES);

        // Détails des utilisateurs et des dates
        appendLine(sb, "%s", "Ouverte par " + caisse.getUser_open().getName());
        // Opening and closing users and dates come from caisse, which must hold both users and
        // both dates.
        appendLine(sb, "%s\n", "le " + dateFormatterFull.format(caisse.getDateOpen()));

        appendLine(sb, "%s", "Fermée par " + caisse.getUser_close().getName());
        appendLine(sb, "%s\n", "le " + dateFormatterFull.format(caisse.getDateClose()));

        // Section CA total
        appendLine(sb, "%s\n", "CA total: " + payment.printPaymentsTotal());

        // Section TVA
        
        appendLine(sb, "%s", "TVA à reverser: " + payment.printTaxTotal());
        // Each tax line goes through the "TVA %s" format followed by its name and amount.
        for ( TaxLineInfo taxes:payment.getSaleLines())
         appendLine(sb, "TVA %s",taxes.getName()+" : "+ taxes.printAmount());

        // Section CA par mode de paiement
        appendLine(sb, "\n%s\n", "CA par mode de paiement");
        // Each payment type is listed with its value, one padded row each.
        for (PaymentsModel.PaymentsLine line : payment.getPaymentLines()) {
            appendLine(sb, "%s", line.printType() + " : " + line.printValue());
        }

        // Section CA par employé
        appendLine(sb, "\n%s\n", "CA par emoloyé");
        // Employee revenue rows are followed by the cash float; the finished text then becomes one
        // PrinterCommand, centred with a cut, wrapped in a Ticket and sent through the Ticket
        // overload of printTicket.
        for (UserCaisseInfo user : payment.getM_users()) {
            appendLine(sb, "%s", user.getName() + " : " + user.printTotal());
        }

        // Ligne de séparation
        sb.append('\n');

        // Section Fond de caisse
        appendLine(sb, "\n%s\n", "Fond de caisse:" + Formats.DOUBLE.formatValue(caisse.getFond_caisse()));

        // Création du corps du ticket en utilisant PrinterCommand directement
        PrinterCommand command = new PrinterCommand.Builder(sb.toString())
                .align(1)
                .cut()
                .build();
       
        // Création du ticket final
        Ticket ticket = new Ticket.Builder()
                .add(command)
                .build();
        // Impression du ticket
        printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket,
                "Fermeture de caisse",
                "L'impression du ticket de fermeture de caisse a échoué.");
    }

    /**
     * Prints a cash report from precomputed totals; when typeX is "caisse" it adds the closing
     * title, the opening user and time, and the cash float.
     */
    public void printCaisse(int nbOrder, double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, MarqueNFC marqueNF, String typeX) {
 System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ here we are1");
        
          // The widths are static fields reached through this, so they change for every instance
          // and every helper.
          this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        // A validity of 30 replaces the company block with the trial banner; without license text
        // no header is printed.
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                // The header comes from marqueNF here, printing each field only when present.
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                // Siret carries the NAF code as the second value of its row.
                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();
        // Only the "caisse" type prints the closing title; any other value, null included, skips
        // it since the literal is compared first.
        if ("caisse".equals(typeX)) {
            ticket.addNewLine(0, "Fermeture de la caisse", new Object[0]);

        }
        // nbOrder is printed as the ticket number.
        ticket.addNewLine(0, "Numéro de ticket: " + nbOrder, new Object[0]);
        ticket.addLineOfDashes();
        if ("caisse".equals(typeX)) {
            ticket.addNewLine(0, "Ouverte par " + caisse.getUser_open().getName(), new Object[0]);
            ticket.addNewLine(1, "le " + dateFormatterFull.format(caisse.getDateOpen()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);
        // The cancelled revenue row appears only when its amount is non-zero.
        if (caCanceld != 0) {
            ticket.addNewLine(1, "CA Annulé: " + Formats.CURRENCY.formatValue(caCanceld), new Object[0]);
        }
        ticket.blankLine(1);

        // The tax to hand over is followed by one row per tax.
        ticket.addNewLine(0, "TVA à reverser: " + Formats.CURRENCY.formatValue(tvas), new Object[0]);

        for (TaxeLine taxe : taxes) {
            ticket.addNewLine(0, "TVA " + taxe.getName() + " : " + Formats.CURRENCY.formatValue(taxe.getTax()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA par mode de paiement", new Object[0]);
        // Each payment type is printed with its value as currency.
        for (PaymentLine paymentLine : payments) {
            ticket.addNewLine(0, paymentLine.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA par emoloyé", new Object[0]);
        // Each employee is printed with the total formatted by the user object.
        for (UserCaisseInfo user : users) {
            ticket.addNewLine(0, user.getName() + " : " + user.printTotal(), new Object[0]);
        }
        ticket.blankLine(1);

        // The cash float is printed only for the "caisse" type, so caisse must be non-null then.
        if ("caisse".equals(typeX)) {
            ticket.addNewLine(1, "Fond de caisse:" + Formats.DOUBLE.formatValue(caisse.getFond_caisse()), new Object[0]);
        }

        ticket.blankLine(6);
        ticket.cut();
        // The report is sent once to the cash printer.
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }

    /**
     * Prints the Z report: opening and closing users and times come from caisseZ, and a cumulative
     * total closes the report.
     */
    public void printCaisse(int nbOrder, double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, CaisseZ caisseZ, MarqueNFC marqueNF) {
      System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ here we are2");    
        // The widths come from the cash printer and are written to the shared static fields.
        this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();
         StringBuilder z_it = new StringBuilder(4096);      

        // The closing title and ticket number are always printed in this overload.
        ticket.addNewLine(0, "Fermeture de la caisse", new Object[0]);

        ticket.addNewLine(0, "Numéro de ticket: " + nbOrder, new Object[0]);
        ticket.blankLine(1);
        ticket.addLineOfDashes();
        // caisseZ must hold both users and both dates, since they are read without checks.
        ticket.addNewLine(0, "Ouverte par " + caisseZ.getUser_open().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisseZ.getDateOpen()), new Object[0]);
        ticket.addNewLine(0, "Fermée par " + caisseZ.getUser_close().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisseZ.getDateClose()), new Object[0]);

        // The cancelled revenue row appears only when non-zero.
        ticket.addNewLine(1, "CA total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);
        if (caCanceld != 0) {
            ticket.addNewLine(1, "CA Annulé: " + Formats.CURRENCY.formatValue(caCanceld), new Object[0]);
        }

        ticket.addNewLine(0, "TVA à reverser: " + Formats.CURRENCY.formatValue(tvas), new Object[0]);

        for (TaxeLine taxe : taxes) {
            ticket.addNewLine(0, "TVA " + taxe.getName() + " : " + Formats.CURRENCY.formatValue(taxe.getTax()), new Object[0]);
        }

        ticket.addNewLine(1, "CA par mode de paiement", new Object[0]);
        for (PaymentLine paymentLine : payments) {
            ticket.addNewLine(0, paymentLine.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()), new Object[0]);
        }

        ticket.addNewLine(1, "CA par emoloyé", new Object[0]);
        for (UserCaisseInfo user : users) {
            ticket.addNewLine(0, user.getName() + " : " + user.printTotal(), new Object[0]);
        }

        // The cumulative total from caisseZ is printed as a plain number rather than as currency.
        ticket.addNewLine(0, "Cumule totale : " + Formats.DOUBLE.formatValue(caisseZ.getCumul()), new Object[0]);

        ticket.blankLine(4);
        ticket.cut();
        // The Z report is sent once to the cash printer.
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }

    /**
     * Prints the cash journal: header, opening and closing users and times, revenue per payment
     * type, total revenue and the cash float at closing.
     */
    public void printCloseCaisse(int nbOrder, double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, MarqueNFC marqueNF) {
        this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        // The journal title is followed by caisse's opening and closing data, so caisse must hold
        // both users and both dates.
        ticket.addNewLine(0, "Journal de caisse", new Object[0]);

        ticket.addNewLine(0, "Ouverte par " + caisse.getUser_open().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisse.getDateOpen()), new Object[0]);
        ticket.addNewLine(0, "Fermée par " + caisse.getUser_close().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisse.getDateClose()), new Object[0]);

        // Payment types come before the total here, the reverse of the other cash reports.
        ticket.addNewLine(1, "CA par mode de paiement", new Object[0]);
        for (PaymentLine paymentLine : payments) {
            ticket.addNewLine(0, paymentLine.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);
        // The cash float at closing comes from getFond_close rather than from getFond_caisse.
        ticket.addNewLine(0, "Fond de caisse à la  fermeture :" + Formats.DOUBLE.formatValue(caisse.getFond_close()), new Object[0]);

        ticket.blankLine(6);
        ticket.cut();

        // The byte copy is only for the console log; each Integer keeps its low eight bits and the
        // text uses the default charset.
        byte[] mesBytes = new byte[ticket.bytes.size()];

        int j = 0;

        for (Integer b : ticket.bytes) {
            mesBytes[j++] = b.byteValue();
        }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        // The journal is sent once to the cash printer.
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }
    
    /**
     * Prints the summary journal for a period: revenue per category, per employee and per hour,
     * then total revenue.
     */
    public void printSynthesCaisse(List<HourInfo> salesByHour, List<RankCategory> categories,  double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, MarqueNFC marqueNF) {
        this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        ticket.addNewLine(1, "Journal de synthèse", new Object[0]);

        // The period runs from caisse's opening date to its closing date.
        ticket.addNewLine(1, " periode de " + dateFormatterFull.format(caisse.getDateOpen()), new Object[0]);
        ticket.addNewLine(1, "à " + dateFormatterFull.format(caisse.getDateClose()), new Object[0]);

        ticket.blankLine(1);
        ticket.addNewLine(1, "Chiffre d'affaire par Catégorie", new Object[0]);
        for (RankCategory categorie : categories) {
            // Category turnover is joined to the text as it is, while the hourly rows below are
            // formatted as currency.
            ticket.addNewLine(0, categorie.getName() + " : " + categorie.getTurnover(), new Object[0]);
        }
        ticket.addNewLine(1, "Chiffre d'affaire par employé  ", new Object[0]);
        for (UserCaisseInfo user : users) {
            ticket.addNewLine(0, user.getName() + " : " + user.printTotal(), new Object[0]);
        }
        
        ticket.blankLine(1);
        ticket.addNewLine(1, "Chiffre d'affaire par heure  ", new Object[0]);
        for (HourInfo hour : salesByHour) {
            // Each hour is printed as its number followed by "h" and its turnover.
            ticket.addNewLine(0, hour.getHour()+ "h : " + Formats.CURRENCY.formatValue(hour.getTurnover()), new Object[0]);
        }
        
        ticket.blankLine(1);
        ticket.blankLine(1);
        // Only the net revenue is printed at the end; the other totals passed in are not printed
        // by this method.
        ticket.addNewLine(1, "Chiffre d'affaire total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);

        
        ticket.blankLine(6);
        ticket.cut();

        byte[] mesBytes = new byte[ticket.bytes.size()];

        int j = 0;

        for (Integer b : ticket.bytes) {
            mesBytes[j++] = b.byteValue();
        }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }

    /**
     * Prints the operations journal: one row per ticket with its date, total and status.
     */
    public void printOperationsCaisse(List<TicketInfo> tickets, List<RankCategory> categories,
            double caNet, double caCanceld,
            double tvas, List<PaymentLine> payments,
            List<TaxeLine> taxes, List<UserCaisseInfo> users,
            CaisseInfo caisse, MarqueNFC marqueNF) {

        // The widths come from the cash printer.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);
        
        ticket.setBoldText(true);  
       
        // The company block follows the same license and marqueNF rules as the other cash reports.
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[]{});
                ticket.setTextSize(1, 1);

            } else if (marqueNF != null){

                if(marqueNF.getCompany()!= null){
                    ticket.setTextSize(1,2);
                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[] {});
                    ticket.setTextSize(1,1);
                }
                if(marqueNF.getAdresse1()!= null)
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[] {});
                if(marqueNF.getZipCode()!= null && marqueNF.getCity()!= null){
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " +marqueNF.getCity(), new Object[] {});
                    }
                if(marqueNF.getSiret()!= null){
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(),
                            new Object[] {" NAF : " + marqueNF.getCodeNAF()});
                    }
                if(marqueNF.getIntraTVA()!= null && marqueNF.getCodeNAF()!= null)
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[] {});
                if(AppLocal.phoneRestaurant!= null)
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[] {});
                

              
            } 
        } 
        
        
        ticket.blankLine(1);
        ticket.setBoldText(false);

        
        ticket.addLineOfDashes();

        ticket.addNewLine(1, "Journal des opérations", new Object[]{});

        // The period runs from caisse's opening date to its closing date.
        ticket.addNewLine(1, " periode de " + dateFormatterFull.format(caisse.getDateOpen()), new Object[]{});
        ticket.addNewLine(1, "à" + " " + dateFormatterFull.format(caisse.getDateClose()), new Object[]{});
       
        ticket.blankLine(1);
        // The two column titles share one row: timestamp on the first side, total and status on
        // the second.
        ticket.addNewLine(3, "Horodatage ", new Object[]{"Total T.T.C.  Statut"});
       

       
      

        // A negative total shows "refund"; otherwise "paid" is printed as "  paid", which is as
        // long as "refund", and any other status is printed as it is, so a non-negative ticket
        // needs a non-null status.
        for (TicketInfo order : tickets) { 
            ticket.addNewLine(3,
                    dateFormatterFull.format(order.getDate()),
                    new Object[]{
                        order.printTotalOrder() + "  "
                        + (order.getTotalOrder() < 0 ? "refund" : (order.getStatus().equals("paid") ? "  paid" : order.getStatus()))
                    });
        }
        ticket.blankLine(6);
        ticket.cut();

         byte[] mesBytes = new byte[ticket.bytes.size()];
                                    int j = 0;
                                    for (Integer b : ticket.bytes) {
                                        mesBytes[j++] = b.byteValue();
                                    }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");

    }

    
       /**
        * Label work runs on a new thread, so the method returns at once; failures from the PDF
        * step are logged and never reach the caller.
        */
       public void printLabel(final TicketInfo order, final String status, final List<PrinterInfo> printers) throws IOException,
               FileNotFoundException, DocumentException {
       new Thread(new Runnable() {
            @Override
            public void run() {
                  // numProducts counts labelled lines, not units, and is the denominator of the
                  // "j/n" label number.
                  int numProducts = 0;
                  for (TicketLineInfo product : order.getLines())
                      if (product.isHasLabel())
                          numProducts ++;
                  // j numbers labelled lines across all printers and advances once per line after
                  // its copies, so every unit of one line carries the same number.
                  int j = 1;
                for (PrinterInfo printer : printers) {
                       for (TicketLineInfo product : order.getLines()) {                         
                           // A line gets labels only when it has a label and its label printer is
                           // this printer.
                           if(product.isHasLabel() && product.getPrinterLabel() == printer.getId())
                            {System.out .println("{{{{{{{{{{{{{{{{{{{{{{{{{ printLabel"+printer.getIp()+printer.getName() +printer.getNamePrinter());
                                // A new GenPDF is created for each labelled line.
                                GenPDF genPDF = new GenPDF();
                                // The thread writes the shared static widths, the same fields the
                                // other print methods set.
                                TICKET_WIDTH = printer.getWith();
                                System.out .println("TICKET_WIDTH" + TICKET_WIDTH );
                                AVAILABLE_WIDTH = TICKET_WIDTH ;
                                // One set of labels per unit: the quantity is cast to int, so a
                                // quantity of 2 gives 2 and a fractional part is dropped.
                                for (int z = 1; z <= (int) product.getMultiply(); z++) {
                                    Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

                                    ticket.addLineOfDashes();

                                    String numOrder = "N° "+order.getNumero_order();
                                    String type = order.getType();
                                    // The label number reads like "2/5" and is one of the fields
                                    // handed to the PDF step.
                                    String numLabel = j +"/"+ numProducts;

                                    int sizeNumOrder = (int)(TICKET_WIDTH * 0.2);
                                    int sizeType = (int)(TICKET_WIDTH * 0.6);
                                    int sizeNumLabel = (int)(TICKET_WIDTH * 0.2);

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    if (numOrder.length() < sizeNumOrder) {
                                        int numSpace = sizeNumOrder - numOrder.length();
                                        for (int i = 0; i < numSpace / 2; i++) {
                                            ticket.append(" ");
                                        }
                                        ticket.append(numOrder);
                                        for (int i = 0; i < numSpace / 2; i++) {
                                            ticket.append(" ");
                                        }
                                    } else {
                                        ticket.append(numOrder);
                                    }

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    if (type.length() < sizeType) {
                                        int numSpace = sizeType - type.length();
                                        for (int i = 0; i < numSpace / 2; i++) {
                                            ticket.append(" ");
                                        }
                                        ticket.append(type);
                                        for (int i = 0; i < numSpace / 2; i++) {
                                            ticket.append(" ");
                                        }
                                    } else {
                                        ticket.append(type);

                                    }

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    if (numLabel.length() < sizeNumLabel) {
                                        int numSpace = sizeNumLabel - numLabel.length();
                                        for (int i = 0; i < numSpace / 2; i++) {
                                            ticket.append(" ");
                                        }
                                        ticket.append(numLabel);
                                        for (int i = 0; i < (numSpace / 2) - 1; i++) {
                                            ticket.append(" ");
                                        }
                                    } else {
                                        ticket.append(numLabel);
                                    }

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);

                                    ticket.addLineOfDashes();
                                    ticket.setTextSize(1, 2);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    String str = product.printName();

                                    ticket.append(str);
                                    if (str.length() < TICKET_WIDTH - 2) {
                                        int numSpace = TICKET_WIDTH - str.length() - 2;
                                        for (int i = 0; i < numSpace; i++) {
                                            ticket.append(" ");
                                        }
                                    }
                                    
                                    ticket.setTextSize(1, 2);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    // The removed ingredients are joined into one string, each
                                    // piece as " _SANS name" cut by formatMax, and later become
                                    // part of the PDF options.
                                    StringBuilder ingredientNames = new StringBuilder("");
                                    if (product.getListIngredients().size() > 0) {

                                        ticket.setTextSize(1, 2);
                                        ticket.append("|");
                                        ticket.setTextSize(1, 1);

                                        for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                            ingredientNames.append(formatMax(" _SANS " + ingredient.getNameSupplement()));
                                        }
                                        ticket.append(ingredientNames.toString());
                                        if (ingredientNames.length() < TICKET_WIDTH - 2) {
                                            int numSpace = TICKET_WIDTH - ingredientNames.length() - 2;
                                            for (int i = 0; i < numSpace; i++) {
                                                ticket.append(" ");
                                            }
                                        }
                                        ticket.setTextSize(1, 2);
                                        ticket.append("|");
                                        ticket.setTextSize(1, 1);

                                    }

                                    
                                    // Supplements are joined as " + name" pieces, each cut by
                                    // formatMax, and also go into the PDF options.
                                    StringBuilder supplementNames = new StringBuilder("");
                                    if (product.getListSupplements().size() > 0) {
                                            ticket.setTextSize(1, 2);
                                            ticket.append("|");
                                            ticket.setTextSize(1, 1);

                                            for (OptionItemOrder supplement : product.getListSupplements()) {
                                               supplementNames.append(formatMax(" + " + supplement.getNameSupplement()));
                                            }


                                            ticket.append(supplementNames.toString());
                                            if (supplementNames.length() < TICKET_WIDTH - 2) {
                                                int numSpace = TICKET_WIDTH - supplementNames.length() - 2;
                                                for (int i = 0; i < numSpace; i++) {
                                                    ticket.append(" ");
                                                }
                                            }

                                            ticket.setTextSize(1, 2);
                                            ticket.append("|");
                                            ticket.setTextSize(1, 1);
                                    }

                                    ticket.addLineOfDashes();

                                    int sizeAvailable = TICKET_WIDTH - 3;

                                    int sizeStatus = (int)(sizeAvailable * 0.3);
                                    int sizeDate = sizeAvailable - sizeStatus;

                                    int espace = (TICKET_WIDTH -sizeStatus -sizeDate)-3;

                                    // The print time, formatted once per unit, goes into the PDF
                                    // date field together with the bipper text.
                                    String date = dateFormatterFull.format(new Date());

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    ticket.append(date);
                                    if (date.length() < sizeDate) {
                                        int numSpace = sizeDate - date.length();
                                        for (int i = 0; i < numSpace; i++) {
                                            ticket.append(" ");
                                        }
                                    }

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);

                                    ticket.append(status);
                                    if (status.length() < sizeStatus) {
                                        int numSpace = sizeStatus - status.length();
                                        for (int i = 0; i < numSpace; i++) {
                                            ticket.append(" ");
                                        }
                                    }

                                    for (int i = 0; i < espace; i++) {
                                        ticket.append(" ");
                                    }

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    
                                    ticket.addLineOfDashes();
                                    ticket.blankLine(6);
                                    ticket.cut();
                                    
                                    // For a menu, each item's name is added as a " + name" piece.
                                    StringBuilder productItems = new StringBuilder("");
                                    
                                    if(product.isMenu()){
                                        for(ProductTicket item : product.getListProducts()){
                                            productItems.append(formatMax(" + " + item.getNameProduct()));
                                        }
                                    }

                                    // The PDF options field is ingredients, then supplements, then
                                    // menu items, in that order.
                                    String options = ingredientNames.toString() + supplementNames.toString() + productItems.toString();

                                    // The PDF step runs printer.getNumber() times for each unit.
                                    for (int i = 0; i < printer.getNumber(); i++) {
                                        System.out.println("boucle 3");
                                        String bipper = "";
                                        // A non-zero bipper is appended to the date as " , N° Bip
                                        // : " followed by the number.
                                        if (order.getBipper() != 0) {
                                            bipper = " , N° Bip : " + order.getBipper() ;
                                        }   

                                        // Each call gets the printer's address and name together
                                        // with the label fields.
                                        try {
                                            genPDF.generateLabelPdf(printer.getIp(), printer.getNamePrinter(),
                                                    order.getType(), "N°"+order.getNumero_order(),
                                                    product.printName(),numLabel , options ,
                                                    date + bipper, status);

                                        } catch (IOException ex) {
                                            // An IOException is written to the journal as an event
                                            // before being logged; a failure to write that event
                                            // is logged as well.
                                            try {
                                                Journal.writeToJET(new Event(150, "Imprimante indisponible ", ""
                                                        , "L'impression de l'etiquette", new Date().getTime(), ""));
                                            } catch (IOException ext) {
                                                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ext);
                                            }
                                            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, null, ex);
                                        } catch (DocumentException ex) {
                                            // Document errors are only logged, with no journal
                                            // event.
                                            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                }
                                // j advances after all units of this line have been handled.
                                j++;
                            }
                    }
                }
                
            }
        }).start();

    }
    
    
    /**
     * Sends a "Reclame plat" reminder to every printer in the list with the order number, table
     * and bipper, but no products.
     */
    public void printPlat(TicketInfo order, List<PrinterInfo> printers) {
        int numPrinters = printers.size();
        int j = 1;
        // Every printer gets the reminder whatever it prints, numbered "Ticket j/n" in list order.
        for (PrinterInfo printer : printers) {
            TICKET_WIDTH = printer.getWith();
            AVAILABLE_WIDTH = printer.getWith();
            Ticket2 ticket = new Ticket2(printer.getWith(), printer.getWith());
            ticket.setTextSize(1, 2);
            // The order type is the second value of the header row.
            ticket.addNewLine(3, String.format("Ticket %d/%d", j, numPrinters), new Object[]{order.getType()});
            ticket.setTextSize(2, 2);
            ticket.addNewLine("Commande " + order.getNumero_order());

            if (order.getTable() != null) {
                    String str = "Table N° " + order.getTable().getNumber();
                    ticket.addNewLine(1, str, new Object[]{});
                }
            if (order.getBipper() != 0) {
                String str = "Bipper°" + " " + order.getBipper();
                ticket.addNewLine(1, str, new Object[]{});
            }

            ticket.blankLine(2);
            // The reminder text is the only body row.
            ticket.addNewLine("Reclame plat");

            ticket.blankLine(4);
            ticket.setTextSize(1, 2);
            ticket.addNewLine(2, dateFormatterFull.format(new Date()), new Object[]{});          
            ticket.blankLine(4);
            ticket.cut(); 
            // Each printer's reminder is sent printer.getNumber() times.
            for (int h = 0; h < printer.getNumber(); h++) {
                printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket cuisine a échoué.");
            }
            
            j++;
        }
    }
    
    /**
     * Same reminder as printPlat with the text "Reclame dessert", sent to every listed printer.
     */
    public void printDessert(TicketInfo order, List<PrinterInfo> printers) {
        int numPrinters = printers.size();
        int j = 1;
        for (PrinterInfo printer : printers) {
            TICKET_WIDTH = printer.getWith();
            AVAILABLE_WIDTH = printer.getWith();
            Ticket2 ticket = new Ticket2(printer.getWith(), printer.getWith());
            ticket.setTextSize(1, 2);
            ticket.addNewLine(3, String.format("Ticket %d/%d", j, numPrinters), new Object[]{order.getType()});
            ticket.setTextSize(2, 2);
            ticket.addNewLine("Commande " + order.getNumero_order());

            if (order.getTable() != null) {
                    String str = "Table N° " + order.getTable().getNumber();
                    ticket.addNewLine(1, str, new Object[]{});
                }
            if (order.getBipper() != 0) {
                String str = "Bipper°" + " " + order.getBipper();
                ticket.addNewLine(1, str, new Object[]{});
            }

            ticket.blankLine(2);
            // The body is only this reminder text, between blank lines and before the print time.
            ticket.addNewLine("Reclame dessert");

            ticket.blankLine(4);
            ticket.setTextSize(1, 2);
            ticket.addNewLine(2, dateFormatterFull.format(new Date()), new Object[]{});          
            ticket.blankLine(4);
            ticket.cut(); 
            for (int h = 0; h < printer.getNumber(); h++) {
                printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket cuisine a échoué.");
            }
            
            j++;
        }
    }
    
    /**
     * Same reminder as printPlat with the text "Reclame Commande", sent to every listed printer.
     */
    public void printOrder(TicketInfo order, List<PrinterInfo> printers) {
        int numPrinters = printers.size();
        int j = 1;
        for (PrinterInfo printer : printers) {
            TICKET_WIDTH = printer.getWith();
            AVAILABLE_WIDTH = printer.getWith();
            Ticket2 ticket = new Ticket2(printer.getWith(), printer.getWith());
            ticket.setTextSize(1, 2);
            ticket.addNewLine(3, String.format("Ticket %d/%d", j, numPrinters), new Object[]{order.getType()});
            ticket.setTextSize(2, 2);
            ticket.addNewLine("Commande " + order.getNumero_order());

            if (order.getTable() != null) {
                    String str = "Table N° " + order.getTable().getNumber();
                    ticket.addNewLine(1, str, new Object[]{});
                }
            if (order.getBipper() != 0) {
                String str = "Bipper°" + " " + order.getBipper();
                ticket.addNewLine(1, str, new Object[]{});
            }

            ticket.blankLine(2);
            // Only the reminder text makes up the body; no products are listed.
            ticket.addNewLine("Reclame Commande");

            ticket.blankLine(4);
            ticket.setTextSize(1,2);
            ticket.addNewLine(2, dateFormatterFull.format(new Date()), new Object[]{});          
            ticket.blankLine(4);
            ticket.cut(); 
            for (int h = 0; h < printer.getNumber(); h++) {
                printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket cuisine a échoué.");
            }
            j++;
        }
    }

    /**
     * Prints an invoice on the cash printer: company header, invoice and ticket numbers, customer
     * identity, product rows with tax-free prices, VAT table, payments and footer.
     */
    public void printFacture(Facture facture, TicketInfo order, EnteteInfo entete, int impressionNumber) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;

        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);
        ticket.setBoldText(true);

        // A validity of 30 prints the trial banner in place of the company header.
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
        // A positive impressionNumber turns the invoice into a duplicate; both branches also name
        // the ticket it comes from.
        if (impressionNumber > 0) {
            ticket.addNewLine(1, "DUPLICATA Facture N°" + facture.getId() + " Caisse " + 1 + " ");
            ticket.addNewLine(1, "du Ticket N°" + order.getNumero_order() + " Caisse 1 ");
        } else {
            ticket.addNewLine(1, "Facture N°" + facture.getId() + " Caisse " + 1 + " ");
            ticket.addNewLine(1, "du Ticket N°" + order.getNumero_order() + " Caisse 1 ");
        }

        // The invoice uses the formatter with hours, minutes and seconds.
        ticket.addNewLine(1, dateFormatterFullFacture.format(new Date()) + " - " + order.getType().toUpperCase());
        // A physical person is shown by contact name, otherwise by company name.
        if (facture.isPhysical_person()) {
            ticket.addNewLine(1, "Client : " + facture.getName_contact());
        } else {
            ticket.addNewLine(1, "Client : " + facture.getCompany());
        }
        ticket.setTextSize(1, 1);

        // split the address over two lines
        if (facture.getAddress() != null && !facture.getAddress().isEmpty()) {
            // The address is split on spaces into two halves by word count: with five words, the
            // first two go on the first row and the other three on the second, each followed by a
            // space.
            String[] tabString = facture.getAddress().split(" ");
            int longueur = tabString.length;

            String line1 = "";
            String line2 = "";
            // With a single word, half is 0, so the first row is printed empty and the word goes
            // on the second.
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
        // The zip code and city row is printed when either of them is present.
        if (facture.getZip_code() != null && !facture.getZip_code().isEmpty() || facture.getCity() != null && !facture.getCity().isEmpty()) {
            ticket.addNewLine(1, facture.getZip_code() + " " + facture.getCity());
        }
        if (facture.getCountry() != null && !facture.getCountry().isEmpty())
            ticket.addNewLine(1, facture.getCountry());

        // Each customer identifier is printed only when neither null nor empty.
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

        // Separators are skipped; each other line goes through appendProductToFacture, which adds
        // two counted rows per product.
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
            // A three-character tax name gets a trailing space to line up with four-character
            // names.
            if (name.length() == 3) {
                name = name + " ";
            }
            System.out.println("======================taxe.getName()" + taxe.getName() + " " + name);
            // The tax-included amount is right-aligned in an 11-character field after the tax-free
            // one.
            int nmbSpce = 11 - taxe.printSumTTC().length();

            StringBuilder stringBuilder = new StringBuilder("");
            stringBuilder.append(taxe.printSumHT());
            for (int i = 0; i < nmbSpce; i++) {
                stringBuilder.append(" ");
            }

            // The rate number is the tax ID plus one, computed before the text is joined, so ID 0
            // prints as 1.
            ticket.addNewLine(3, Integer.valueOf(taxe.getId()) + 1 + " a " + name + " " + taxe.printAmount(), stringBuilder.toString() + taxe.printSumTTC());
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
        // The totals row sums the tax amounts and both bases over all rates.
        ticket.addNewLine(3, "Total taxes " + TaxLineInfo.printThisDoubleAsAmount(mtTva), stringTotal + TaxLineInfo.printThisDoubleAsAmount(baseTTC));
        ticket.addLineOfDashes();

        ticket.setBoldText(true);
        ticket.addNewLine(3, "Total T.T.C. ", order.printTotal());
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        System.out.println("=+=====++===+===+==++=++Payments " + order.getPayments().size());
        // Payments are sorted by name ignoring case, in place.
        Collections.sort(order.getPayments(), new Comparator<PaymentInfo>() {
            @Override
            public int compare(PaymentInfo s1, PaymentInfo s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });
        // Change is summed over all payments as tendered minus paid.
        double renduMonnaie = 0;
        boolean isFirst = true;
        boolean isNegative = false;
        System.out.println("order.getPayments() " + order.getPayments().size());
        for (PaymentInfo payment : order.getPayments()) {
            if (isFirst) {
                // The first payment decides the mode: positive tendered gives "Règlement :",
                // otherwise the refund heading and no payment rows.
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
            // Change is added from every payment, even in refund mode.
            renduMonnaie = renduMonnaie + (payment.getTendered() - payment.getPaid());
        }
        // A refund is printed as one "Espece" row carrying the order total.
        if (isNegative) {
            ticket.addNewLine(3, "Espece", order.printTotal());
        }
        ticket.setBoldText(true);
        // The bold amount to pay repeats the order total.
        ticket.addNewLine(3, "Net à payer ", order.printTotal());
        ticket.setBoldText(false);
        if (AppLocal.ISRENDMONNAIE && renduMonnaie > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);

            ticket.addNewLine(1, "Rendu monnaie: " + Formats.CURRENCY.formatValue(renduMonnaie));
        }

        for (PaymentInfo payment : order.getPayments()) {
            System.out.println("########### rappel " + payment);
            // A payment gets a change row only when the summed change and its own difference are
            // both positive.
            if (renduMonnaie > 0 && payment.getTendered() - payment.getPaid() > 0) {
                ticket.addNewLine(3, "Rendu " + payment.getName(), Formats.CURRENCY.formatValue(payment.getTendered() - payment.getPaid()));
            }
        }

        ticket.blankLine(1);
        ticket.setBoldText(true);
        ticket.addNewLine(1, "Version logiciel : 3.91.83");
        ticket.addNewLine(1, "Type d'opération : " + entete.getTypeOperation());
        // The footer prints the instance row counter, which this method increases without clearing
        // it first.
        if (impressionNumber != 0)
            ticket.addNewLine(1, "Réimpression N°" + impressionNumber + " - " + nombreLignesInCammande + " ligne(s)");
        else
            ticket.addNewLine(1, " - " + nombreLignesInCammande + " ligne(s)");
        ticket.setBoldText(false);
        // The footer text is centred without any size change.
        if (entete.getFootr() != null)
            ticket.align(1, entete.getFootr());

        ticket.blankLine(5);

        //CUT PAPER
        ticket.cut();
        // The invoice is sent once, named by its invoice ID in the failure title.
        printTicket(printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket, "Facture n°" + String.valueOf(facture.getId()),
                "L'impression de la facture a échoué.");
    }

    /**
     * Prints a provisional bill: company details with a split address, the print count and
     * operator, then the priced lines, the amount to pay and a footer.
     */
    public void printNote(int orderId, TicketInfo order, EnteteInfo entete) {
        TICKET_WIDTH = printerCaisse.getWith();
        System.out.println("++++++++++++++++++++++++++++++++++printNote");
        AVAILABLE_WIDTH = TICKET_WIDTH;

        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

        // The "DOCUMENT PROVISOIRE" title comes before everything else.
        ticket.addNewLine(1, "DOCUMENT PROVISOIRE");

        // The header block needs license text; a validity of 30 prints the trial banner instead.
        if (AppLocal.licenseText != null) {

            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai");
                ticket.setTextSize(1, 1);

            } else {
                // The header text is printed before the company name, and entete must be non-null
                // for this read.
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

                        // The address is split on spaces into two halves by word count, as on
                        // invoices.
                        String[] tabString = entete.getAddress().split(" ");
                        int longueur = tabString.length;

                        String line1 = "";
                        String line2 = "";
                        // With one word half is 0, so the first row is empty and the word goes on
                        // the second.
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
                    // The header's print count and the operator's name close the company block.
                    ticket.addNewLine(1, "Impression N : " + entete.getNbPrint());
                    ticket.addNewLine(0, "Opérateur : " + order.getUser().getName());
                }

            }
        }
        ticket.addLineOfDashes();
        // The order number and print time share one row.
        ticket.addNewLine(3, "COMMANDE " + orderId, dateFormatterFull.format(new Date()));
        ticket.addLineOfDashes();
        ticket.addNewLine(3, "QTE DESIGNATION", " PRIX  TOTAL");
        // Separators are skipped; each other line gets one priced row, plus one row per item for
        // menus.
        for (TicketLineInfo line : order.getLines()) {
            if (!line.isNext()) {
                String itemName;
                // The size is appended after " - " when present.
                if (line.getSizeProduct() != null)
                    itemName = ticket.formatMax(line.printMultiply() + (line.getMultiply() < 10 ? " " : "") + " " + line.printName() + " - " + line.getSizeProduct());
                else
                    itemName = ticket.formatMax(line.printMultiply() + (line.getMultiply() < 10 ? " " : "") + " " + line.printName());

                String prices = Formats.DOUBLE.formatValue(line.getPrice());
                String itemBasePrice = Formats.DOUBLE.formatValue(line.getValue());
                // A 4-character value gets two spaces in front and a 5-character one gets one, so
                // values up to 6 characters end in the same column.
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
                    // Menu items are listed by name with a three-space indent and no price.
                    for (ProductTicket item : line.getListProducts()) {
                        String str = formatMax("   " + item.getNameProduct());
                        ticket.addNewLine(0, str);
                    }
                }
            }
        }
        ticket.blankLine(2);
        ticket.setTextSize(2, 2);
        // The amount to pay is printed double size.
        ticket.addNewLine(2, "NET A PAYER: " + order.printTotal());

        if (AppLocal.ISRENDMONNAIE && order.getRetourMonnaie() > 0) {
            ticket.blankLine(1);
            ticket.setTextSize(1, 1);

            ticket.addNewLine(2, "Rendu monnaie: " + order.printRetourMonnaie());
        }

        // footer
        ticket.setTextSize(1, 1);
        ticket.blankLine(1);
        // The header footer is used when present, otherwise the default thanks line.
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
        // The bill is sent printerCaisse.getNumber() times.
        for (int i = 0; i < printerCaisse.getNumber(); i++) {
            printTicket(printerCaisse.getIp(),
                    printerCaisse.getNamePrinter(),
                    printerCaisse.getType(),
                    ticket, "Commande n°" + String.valueOf(orderId),
                    "L'impression du ticket caisse a échoué.");
        }
    }

    /**
     * Formats the row and pads it with spaces to TICKET_WIDTH, then ends it with a newline, e.g.
     * "abc" on a 40-column ticket becomes "abc", 37 spaces and "\n"; longer rows are kept whole.
     */
    public static void appendLine(StringBuilder builder, String format, Object... args) {
        // Any format string and arguments accepted by String.format work here, including ones that
        // embed newlines.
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
     * Same steps as appendLine: format, pad with spaces to TICKET_WIDTH, add a newline.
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
        int numSpace = TICKET_WIDTH - message.length();
        if (numSpace == 0) {
            return message;
        }
        return String.format("%" + numSpace + "s%s", "", message);

    }

    private static String formatAlignLeftRight(String message1, String message2) {
        int numSpace = TICKET_WIDTH - message1.length() - message2.length();
        if (numSpace == 0) {
            return String.format("%s%s", message1, message2);
        }
        return String.format("%s%" + numSpace + "s%s", message1, "", message2);
    }

    /**
     * Cuts a string to AVAILABLE_WIDTH characters and returns shorter strings unchanged, e.g. 45
     * characters with a width of 40 gives the first 40; the width is the static value left by the
     * last print method that set it.
     */
    public static String formatMax(String message) {
        return message.length() > (AVAILABLE_WIDTH) ? message.substring(0, AVAILABLE_WIDTH) : message;
    }

    private static String formatCenterWithDashes(String message) {
        int numDashes = (TICKET_WIDTH - message.length() - 2) / 2;
        String halfDashes = new String(new char[numDashes]).replace("\0", "-");
        return String.format("%s %s %s", halfDashes, message, halfDashes);
    }

    private static String formatAlignCenter(String message) {
        int halfSpace = (TICKET_WIDTH - message.length()) / 2;
        if (halfSpace == 0) {
            return message;
        }
        return String.format("%" + halfSpace + "s%s%" + halfSpace + "s", "", message, "");
    }

    /**
     * Sends a ticket holding only the drawer-opening command to the cash printer.
     */
    public void openCashDrawer() {
        PrinterCommand openDrawerCommand = new PrinterCommand.Builder()
                .openDrawer(true)
                .build();
        Ticket ticket = new Ticket.Builder().add(openDrawerCommand).build();
        printTicket(printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket, "TIROIR CAISSE",
                "L'ouverture du tiroir caisse a échoué.");
    }

    /**
     * Prints a credit note as three PrinterCommand blocks: a centred header with the print time,
     * the amount in double size, and the footer with a cut.
     */
    public void printAvoir1(Double avoir) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = printerCaisse.getWith();

        StringBuilder builder = new StringBuilder();
        String avoirAmount = Formats.CURRENCY.formatValue(avoir);
        // The amount row is built by appendLine, so it is padded to TICKET_WIDTH and ends with a
        // newline.
        appendLine(builder, "\n%s%s\n", "AVOIR: ", avoirAmount);

        // The current time in milliseconds is given to the date formatter directly, which
        // DateFormat accepts as a number.
        PrinterCommand header = new PrinterCommand.Builder(barTicketHeader + "\n\nLe " + dateFormatterFull.format(System.currentTimeMillis()) + "\n")
                .align(1)
                .image(printLogo ? -1 : 0)
                .size(1, 2)
                .build();

        // The amount block is left-aligned at double width and height.
        PrinterCommand content = new PrinterCommand.Builder(builder.toString())
                .align(0)
                .size(2, 2)
                .build();

        // The footer text is centred and the cut is attached to this last block.
        PrinterCommand extra = new PrinterCommand.Builder("\n" + avoirTicketFooter + "\n\n")
                .align(1)
                .cut()
                .build();
        Ticket ticket = new Ticket.Builder()
                .add(header)
                .add(content)
                .add(extra)
                .build();

        // The failure message includes the formatted amount.
        printTicket(printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket, "AVOIR", "L'impression d'un avoir de "
                        + avoirAmount + " a échoué.");
    }

    /**
     * Prints a credit note on a Ticket2: company header with split address, the amount in double
     * size, then the print time and a cut.
     */
    public void printAvoir(Double avoir, EnteteInfo entete) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);
        // A validity of 30 prints the trial banner instead of the company header.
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
                        // split the address over two lines, half of the words on each
                        String[] tabString = entete.getAddress().split(" ");
                        // The address words are halved by count, e.g. five words give two on the
                        // first row and three on the second.
                        int longueur = tabString.length;
                        int half = longueur / 2;
                        String line1 = "";
                        for (int i = 0; i < half; i++) {
                            line1 += tabString[i] + " ";
                        }
                        String line2 = "";
                        for (int i = half; i < longueur; i++) {
                            line2 += tabString[i] + " ";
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

                }
            }
        }
        // A dashed rule separates the header from the amount.
        ticket.addLineOfDashes();
        String avoirAmount = Formats.CURRENCY.formatValue(avoir);
        ticket.setTextSize(2, 2);
        // The amount is printed double size, formatted as currency.
        ticket.addNewLine(1, "AVOIR: " + avoirAmount);
        ticket.blankLine(2);
        // add padding
        ticket.blankLine(2);
        ticket.setTextSize(1, 1);
        ticket.addNewLine(2, dateFormatterFull.format(new Date()));
        ticket.blankLine(4);
        ticket.cut();
        // The note is sent once to the cash printer.
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket, "AVOIR", "L'impression d'un avoir de " + avoirAmount + " a échoué.");
    }

    /**
     * Dispatches a Ticket2 to ActionPrint by printer type: "USB", "Réseau" and "Serial" each set a
     * different one of the three flags; any other type string builds and sends nothing.
     */
    public static void printTicket(String printerIP, String printerName, String PrinterType, Ticket2 ticket2, String errTitle, String errMsg) {
        // A null type sends nothing and shows the caller's error message in an error notification
        // instead.
        if (PrinterType != null) {
            switch (PrinterType) {
                // USB sets the first flag.
                case "USB":
                    new ActionPrint(printerIP, printerName, true, false, false, ticket2, errTitle, errMsg).execute();
                    break;
                // "Réseau" sets the third flag; the match is exact, so the accent and case must be
                // the same.
                case "Réseau":
                    new ActionPrint(printerIP, printerName, false, false, true, ticket2, errTitle, errMsg).execute();
                    break;
                // "Serial" sets the second flag.
                case "Serial":
                    new ActionPrint(printerIP, printerName, false, true, false, ticket2, errTitle, errMsg).execute();
                    break;
            }
        } else {
            // A new JFrame is created for the notification on every failed call.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, errMsg, 1500, NPosition.CENTER);
        }
    }

    /**
     * Same dispatch as the Ticket2 overload, for tickets built from PrinterCommand blocks.
     */
    public static void printTicket(String printerIP, String printerName, String PrinterType, Ticket ticket, String errTitle, String errMsg) {
        if (PrinterType != null) {
            switch (PrinterType) {
                case "USB":
                    new ActionPrint(printerIP, printerName, true, false, false, ticket, errTitle, errMsg).execute();
                    break;
                case "Réseau":
                    new ActionPrint(printerIP, printerName, false, false, true, ticket, errTitle, errMsg).execute();
                    break;
                case "Serial":
                    new ActionPrint(printerIP, printerName, false, true, false, ticket, errTitle, errMsg).execute();
                    break;
            }
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, errMsg, 1500, NPosition.CENTER);
        }
    }

    /**
     * Decodes an image file at a reduced size, then scales it to exactly the target size; returns
     * null when the file cannot be decoded.
     */
    public static Bitmap getResizedBitmap(int targetW, int targetH,
                                          String imagePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only reads the image size without building pixels.
        bmOptions.inJustDecodeBounds = true;
        // The decoded size is read from the options after this call.
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The sample factor is the smaller of the two integer ratios, e.g. 1024x768 into 256x256
        // gives 3; Android may round it down to a power of two when decoding.
        bmOptions.inSampleSize = scaleFactor;

        Bitmap resized = null;
        // The second decode builds the reduced bitmap with that factor.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        // A null result from decoding is returned as is, without scaling.
        if (bitmap != null) {
            resized = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
        }

        // The result is stretched to exactly the target size, so the aspect ratio is not kept.
        return resized;
    }

    /**
     * Adds a receipt product row with its price and tax number, wraps long names over several
     * rows, then adds priced supplements and any discount, counting every row in
     * nombreLignesInCammande.
     */
    private void appendProduct(TicketLineInfo line, Ticket2 ticket) {
        String itemName;

        // 17 columns are kept for the price and tax number, so a 48-column ticket leaves 31 for
        // the name.
        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.printName().length() > sizeDesignation) {
            // The number of full chunks is the name length divided by the chunk size, e.g. a
            // 70-character name with 31 columns gives 2 full chunks and 8 characters left.
            int nbrLignofProduct = line.printName().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                // Each full chunk is cut by position, from i times the chunk size up to the next
                // multiple.
                String ligne = line.printName().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                // The first chunk carries the quantity and the size; later chunks are indented by
                // four spaces.
                if (i == 0) {
                    if (line.getSizeProduct() != null) {
                        // When the quantity's text is shorter than two characters, one extra space
                        // keeps names lined up with two-digit quantities.
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne + " - " + line.getSizeProduct());
                    } else {
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne);
                    }
                } else {
                    itemName1 = "    " + ligne;
                }
                // Each wrapped row counts as one receipt line.
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            // The rest of the name goes on the priced row; when the length is an exact multiple of
            // the chunk size the rest is empty and the row holds only the indent.
            itemName = "    " + line.printName().substring(sizeDesignation * nbrLignofProduct);
        } else {
            if (line.getSizeProduct() != null) {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName() + " - " + line.getSizeProduct());
            } else {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName());
            }

        }

        // The priced row counts as one more line.
        nombreLignesInCammande += 1;
        // The price is unit price times quantity, then five spaces and the tax number, the tax ID
        // plus one, e.g. ID 0 prints as 1 like in the VAT table.
        ticket.addNewLine(3, itemName, Formats.CURRENCY.formatValue(line.getPriceProduct() * line.getMultiply()) + "     " + (Integer.valueOf(line.getTaxInfo().getId()) + 1));
        for (OptionItemOrder supplement : line.getListSupplements()) {
            // Free supplements are left off the receipt.
            if (supplement.getPrice() == 0) {
                continue;
            }
            // Supplements take the product's tax number.
            appendSupplement(supplement, ticket, Integer.valueOf(line.getTaxInfo().getId()) + 1);
        }
        // A discount row appears only for a positive discount value, printing its label and the
        // discount amount.
        if (line.getValueDiscount() > 0) {
            ticket.addNewLine(0, line.getLabelDiscount() + "  -" + Formats.CURRENCY.formatValue(line.getDiscount()));
        }
    }

    /**
     * Adds an invoice product row, wrapped like the receipt rows, followed by a tax-free unit
     * price row with the tax name, then the priced supplements.
     */
    private void appendProductToFacture(TicketLineInfo line, Ticket2 ticket) {
        String itemName;

        // The same 17 columns are kept back as on receipts.
        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.printName().length() > sizeDesignation) {
            int nbrLignofProduct = line.printName().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.printName().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    if (line.getSizeProduct() != null) {
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne + " - " + line.getSizeProduct());
                    } else {
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne);
                    }
                } else {
                    itemName1 = "    " + ligne;
                }
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            itemName = "    " + line.printName().substring(sizeDesignation * nbrLignofProduct);
        } else {
            if (line.getSizeProduct() != null) {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName() + " - " + line.getSizeProduct());
            } else {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName());
            }
        }
        // The name row and the tax-free row count as two lines.
        nombreLignesInCammande += 2;
        ticket.addNewLine(0, itemName);
        // The tax-free price divides the unit price by one plus the rate, e.g. 12.00 at rate 0.2
        // gives 10.00; the rate is a fraction, not a percentage.
        ticket.addNewLine(2, "H.T.   " + Formats.CURRENCY.formatValue(line.getPriceProduct() / (1.0 + line.getTaxInfo().getRate())) + "     TAUX TVA(" + line.getTaxInfo().getName() + ")");
        for (OptionItemOrder supplement : line.getListSupplements()) {
            if (supplement.getPrice() == 0) {
                continue;
            }
            // Supplements take the product's tax info; free ones are skipped.
            appendSupplementToFacture(supplement, ticket, line.getTaxInfo());
        }
    }

    /**
     * Adds a receipt supplement row with its price and tax number, wrapping long names like
     * appendProduct and counting each row.
     */
    private void appendSupplement(OptionItemOrder line, Ticket2 ticket, int taxeId) {
        String itemName;
        // 17 columns are kept for the price and tax number.
        int sizeDesignation = TICKET_WIDTH - 17;
        // Names longer than the chunk size are split into full chunks plus a remainder, as for
        // products.
        if (line.getNameSupplement().length() > sizeDesignation) {
            int nbrLignofProduct = line.getNameSupplement().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.getNameSupplement().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    // The first chunk gets the count and " ---"; a one-character count gets one
                    // extra space.
                    itemName1 = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + " ---" + ligne);
                } else {
                    // Later chunks are indented by three spaces.
                    itemName1 = "   " + ligne;
                }
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            // The rest of the name goes on the priced row, indented by four spaces.
            itemName = "    " + line.getNameSupplement().substring(sizeDesignation * nbrLignofProduct);
        } else {
            // A short name fits on the priced row after the count and "  ---".
            itemName = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + "  ---" + line.getNameSupplement());
        }
        nombreLignesInCammande += 1;
        // The priced row shows the supplement price, five spaces and the tax number passed in.
        ticket.addNewLine(3, itemName, line.printPrice() + "     " + taxeId);
    }

    /**
     * Returns the rows counted since the counter was last zeroed or set.
     */
    public int getNombreLignesInCammande() {
        return nombreLignesInCammande;
    }

    /**
     * Lets a caller reset the counter before a reprint, since printRappelTickets and printFacture
     * do not zero it.
     */
    public void setNombreLignesInCammande(int nombreLignesInCammande) {
        this.nombreLignesInCammande = nombreLignesInCammande;
    }

    /**
     * Adds an invoice supplement row, wrapped like receipt supplements, followed by a tax-free
     * price row with the tax name.
     */
    private void appendSupplementToFacture(OptionItemOrder line, Ticket2 ticket, TaxInfo taxe) {
        String itemName;
        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.getNameSupplement().length() > sizeDesignation) {
            int nbrLignofProduct = line.getNameSupplement().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.getNameSupplement().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    itemName1 = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + " ---" + ligne);
                } else {
                    itemName1 = "   " + ligne;
                }
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            itemName = "    " + line.getNameSupplement().substring(sizeDesignation * nbrLignofProduct);
        } else {
            itemName = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + "  ---" + line.getNameSupplement());
        }
        // The name row and the tax-free row count as two lines.
        nombreLignesInCammande += 2;
        ticket.addNewLine(0, itemName);
        // The tax-free price divides the supplement price by one plus the rate, e.g. 6.00 at rate
        // 0.2 gives 5.00.
        ticket.addNewLine(2, "H.T.   " + Formats.CURRENCY.formatValue(line.getPrice() / (1.0 + taxe.getRate())) + "     TAUX TVA(" + taxe.getName() + ")");
    }

    /**
     * Draws a framed block at the end of kitchen tickets: a dashed top, an optional bipper row,
     * the order type row, and a dashed bottom, each placed with a 20% margin.
     */
    private void addBloc(Ticket2 ticket, String type, int bipper) {
        // The block starts on a fresh line in normal size.
        ticket.blankLine(1);
        ticket.setTextSize(1, 1);
        // On a 40-column ticket the margin is 8 and the block 24, both from truncating 20% and 60%
        // of the width.
        int sizeMargin = (int) (TICKET_WIDTH * 0.2);
        int sizeBloc = (int) (TICKET_WIDTH * 0.6);
        // Top rule: margin spaces, block-width dashes, then margin plus one spaces.
        for (int h = 0; h < sizeMargin; h++) {
            ticket.append(" ");
        }
        for (int h = 0; h < sizeBloc; h++) {
            ticket.append("-");
        }
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }

        // A bipper row is added only for a non-zero bipper, framed by "|" characters in triple
        // height.
        if (bipper != 0) {
            for (int h = 0; h < sizeMargin; h++) {
                ticket.append(" ");
            }
            ticket.setTextSize(1, 3);
            ticket.append("|");
            ticket.setTextSize(1, 2);
            String str = " Bipper N° " + bipper + " ";
            // The text is centred with half the free space on each side, e.g. a 14-character text
            // in a 24-wide block gets 5 spaces each side.
            int space = sizeBloc - str.length();
            for (int h = 0; h < space / 2; h++) {
                ticket.append(" ");
            }
            ticket.append(str);
            for (int h = 0; h < space / 2; h++) {
                ticket.append(" ");
            }
            ticket.setTextSize(1, 3);
            ticket.append("|");
            ticket.setTextSize(1, 2);
            for (int h = 0; h < sizeMargin + 1; h++) {
                ticket.append(" ");
            }
        }
        for (int h = 0; h < sizeMargin; h++) {
            ticket.append(" ");
        }
        ticket.setTextSize(1, 3);
        ticket.append("|");
        ticket.setTextSize(1, 2);
        // The type is wrapped in single spaces before measuring, so a type of length 9 becomes 11
        // characters.
        type = " " + type + " ";
        // Both sides get half the free space, rounded down.
        int space = sizeBloc - type.length();
        int halfSpace = space / 2;
        for (int h = 0; h < halfSpace; h++) {
            ticket.append(" ");
        }
        ticket.append(type);
        // When both halves and the type fill the block exactly, the trailing half is made one
        // shorter, e.g. a 12-character type in a 24-wide block gets 6 spaces before and 5 after.
        if (halfSpace * 2 + type.length() == sizeBloc) {
            halfSpace = halfSpace - 1;
        }
        for (int h = 0; h < halfSpace; h++) {
            ticket.append(" ");
        }
        ticket.setTextSize(1, 3);
        ticket.append("|");
        ticket.setTextSize(1, 1);
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }
        // The bottom rule repeats the top rule's pattern after one more margin run.
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }
        // The bottom dashes are as wide as the block.
        for (int h = 0; h < sizeBloc; h++) {
            ticket.append("-");
        }
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }
    }

    /**
     * Writes a product name row headed by its quantity and centred on the ticket, or as a plain
     * row when it does not fit.
     */
    private void addNameProduit(Ticket2 ticket, TicketLineInfo product) {
        String str = "";
        String multiplicity = "";
        // The size is appended after " - " when present, and formatMax cuts the result before the
        // quantity prefix is added.
        if (product.getSizeProduct() != null) {
            str = formatMax(" " + product.printName() + " - " + product.getSizeProduct());
        } else {
            str = formatMax(" " + product.printName());
        }
        // A quantity of 1 prints "1 X "; others use the printed quantity, e.g. "2 X ".
        if (product.getMultiply() == 1) {
            multiplicity = "1 X ";
        } else {
            multiplicity = product.printMultiply() + " X ";
        }
        // The prefix is added after truncation, so the row can be longer than AVAILABLE_WIDTH by
        // the prefix length.
        str = multiplicity + str;
        // A shorter row is centred with half the free space on each side, e.g. 30 characters on 40
        // columns get 5 spaces each side.
        if (str.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - str.length();
            for (int i = 0; i < numSpace / 2; i++) {
                ticket.append(" ");
            }
            ticket.append(str);
            for (int i = 0; i < numSpace / 2; i++) {
                ticket.append(" ");
            }
        } else {
            // A row as long as the ticket or longer is handed to addNewLine without centring.
            ticket.addNewLine(1, str);
        }
    }
}
