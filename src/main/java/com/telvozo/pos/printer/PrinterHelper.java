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

public class PrinterHelper {

    private int nombreLignesInCammande = 0;
    //////////////constant local//////////////////////////////////////////////////
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    public static final int LOGO_WIDTH = 256;
    public static final int LOGO_HEIGHT = 256;

    /**
     * A SimpleDateFormat is not thread-safe, and these are shared static instances. Printing from
     * several threads at once can garble the dates.
     */
    private final static SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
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
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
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

    PrinterInfo printerCaisse= AppLocal.printerCaisse;
    PrinterInfo ecranSuivi= AppLocal.printerEcranSuivi;


    int z=0;
    public PrinterHelper() {

        MIN_TICKET_LINES = 1;

        SINGLE_ORDER_TYPE = false;

        // The width comes from AppLocal.printerCaisse, read when the field initialiser runs. The
        // constructor therefore needs that printer to be set before any PrinterHelper is built, or
        // this line fails.
        CUSTOMER_TICKET_WIDTH = printerCaisse.getWith();
        KITCHEN_TICKET_WIDTH = 40;
        // Seventeen columns are held back from the customer width for the text of a line. With a
        // 48-column printer, 31 columns are left.
        AVAILABLE_CUSTOMER_WIDTH = CUSTOMER_TICKET_WIDTH - 17;
        // A char array is filled with '\0', so replacing "\0" yields exactly CUSTOMER_TICKET_WIDTH
        // dashes, one full printed line. At a width of 48 this gives 48 dashes.
        LINE_OF_DASHES = new String(new char[CUSTOMER_TICKET_WIDTH]).replace("\0", "-");
        // Same trick as the dashes line: one '#' per column of the customer ticket.
        LINE_OF_STARS = new String(new char[CUSTOMER_TICKET_WIDTH]).replace("\0", "#");


        barIP = "192.168.1.120";
        numKitchenTickets = 1;
        numBarTickets = 1;
        barTicketHeader = "Bienvenue\n\n";
        barTicketFooter = "Merci et à bientôt";
        avoirTicketFooter = "Merci et à bientôt";
        printLogo = false;
        // Ticket2 takes the header and footer through init. They have to be set on the lines above
        // before this call is made.
        Ticket2.init(barTicketHeader, barTicketFooter);

        BOLDER_KITCHEN_TICKET = false;

        HAS_CASH_DRAWER = true;       // caisse ou non
        PRINT_GIVE_BACK = false; // monnaie


        barConnexion = "reseau";      // reseau ,usb
        defaultKitchenConnexion = "reseau";   // reseau ,usb

        barUsbDevice = "";
        defaultKitchenUsbDevice = "";

        // The comparison is case-sensitive and barConnexion is set to "reseau" just above, so this
        // branch and the next one only run if those values are changed to exactly "USB".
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
        int numPrinters = printers.size();
        int i = 1;

        for (PrinterInfo printer : printers) {

            // TICKET_WIDTH and AVAILABLE_WIDTH are static and get overwritten for every printer.
            // The note wrapping and padding below read TICKET_WIDTH, so they follow the printer
            // currently being built, and concurrent printing would mix up the widths.
            TICKET_WIDTH = printer.getWith();
            AVAILABLE_WIDTH = printer.getWith();

            // A new Ticket2 is built for each printer, so formatting state such as size, bold and
            // reversed text never carries over from one printer to the next.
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
            i++;

            // --- List of procuts
            int j = 0;
            for (TicketLineInfo product : listOfProducts) {
                // Lines flagged isNext are delivery/pickup separators, not products. They are
                // skipped here and only printed through the neighbour checks below.
                if (!product.isNext()) {
                    ticket.setTextSize(1, 2); //texte taille x1 horizontal et vertical
                    boolean print_able = false;

                    // A line whose own printer differs can still go on this ticket if one of its
                    // menu items belongs to this printer. The line's printer ID is then rewritten
                    // to this printer, so it stays changed for the printers that come after it in
                    // the loop.
                    if (product.getPrinterID() != printer.getId()) {
                        for (ProductTicket tk : product.getListProducts()) {
                            if (tk.getPrinterID() == printer.getId()) {
                                print_able = true;
                                product.setPrinterID(tk.getPrinterID());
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
                            if (listOfProducts.get(j-1).isNext()){
                                // The end-of-list block below stamps the separator with this
                                // printer's ID once it has printed it. This check stops the same
                                // separator from being printed a second time on the same ticket.
                                if (listOfProducts.get(j-1).getPrinterID() != printer.getId()){
                                    ticket.blankLine(2);
                                    ticket.addNewLine(1, listOfProducts.get(j-1).getNextRetourn(), new Object[0]);
                                    ticket.blankLine(2);
                                }
                            }
                        }

                        //__________________________________________________________________________
                        if (fondNoir) {
                            ticket.setReversedText(true); // Add negative color printing
                        }
                        addNameProduit(ticket, product);
                        // Reversed mode is switched off unconditionally, so no product name leaves
                        // it on for the lines that follow.
                        ticket.setReversedText(false); // remove negative color printing
                        ticket.blankLine(1);

                        /* ********************PRODUIT PRINCIPAL******************* */
                        if (product.getPrinterID() == printer.getId()) {

                            // Without garnitures
                            for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                // An ID of -1 marks an ingredient or supplement that belongs to
                                // the main product rather than to a menu item.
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
                                            // Bold supplements are also upper-cased so they still
                                            // stand out on printers that ignore bold. Bold is
                                            // reset straight away so it does not carry over to the
                                            // next line.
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
                            // Only the menu items routed to this printer are listed. Their
                            // ingredients are matched on product ID, carte ID and carte index
                            // together, so two identical items in the same menu stay apart.
                            if (productMenu.getPrinterID() == printer.getId()) {
                                String text = formatMax("  " + productMenu.getNameProduct());

                                ticket.align(ALIGN_LEFT, text);
                                // The line is padded with spaces up to the full width so the
                                // alignment fills the row before the line break.
                                if ( text.length() < TICKET_WIDTH) {
                                    int numSpace = TICKET_WIDTH - text.length();
                                    for (int k=0; k < numSpace; k++) {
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
                        }

                        /* *********************NOTE*********************** */
                        if (product.getNote() != null) {
                            // Print full note on multiple lines if needed
                            String[] tabNote = product.getNote().split(" ");

                            // Because this starts empty, the first piece always begins with a
                            // leading space. After a wrap, the next piece starts with the word
                            // itself and has no space.
                            String stringNote = "";
                            for (int p=0; p < tabNote.length; p++) {

                                // The test includes the space that would be added. With a width of
                                // 40 and 38 characters collected, a 2-letter word makes 41 and
                                // forces a wrap.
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

                                    stringNote = tabNote[p];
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

                        // --- Print delivery/pickup on the end of the list
                        if (j<listOfProducts.size()-1){
                            if (listOfProducts.get(j + 1).isNext()){
                                ticket.blankLine(2);
                                ticket.addNewLine(1, listOfProducts.get(j + 1).getNextRetourn(), new Object[0]);
                                ticket.blankLine(2);
                                listOfProducts.get(j + 1).setPrinterID(printer.getId());
                            }
                        }

                    } // Fin du print_able
                }
                j++;
            }

            // The bipper number info
            addBloc(ticket, type, order.getBipper());
            ticket.blankLine(1);

            ticket.setTextSize(1, 2);
            ticket.addNewLine(1, dateFormatterFull.format(new Date()), new Object[0]);
            ticket.blankLine(5);
            ticket.cut();

            // Each printer prints its ticket printer.getNumber() times. A count of zero or less
            // prints nothing, and the ticket is still fully built.
            for (int h = 0; h < printer.getNumber(); h++) {
                printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket cuisine a échoué.");
            }
        }
    }

    /**
     * Builds one kitchen ticket holding every line of the order and sends it to the cash printer.
     * It uses that printer's width for the static width fields.
     */
    public void printKitchenTicketsAllProduct(TicketInfo order, boolean displayQuantity, boolean fondNoir) {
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


            for (TicketLineInfo product : order.getLines()) {

                boolean print_able = false;
                // A printer ID of -1 means the line has no printer of its own. It is printed only
                // if one of its menu items has a printer, and the line then takes that printer's
                // ID, which changes the order's line.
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

                // The print_able check above runs for separator lines too, so it can reassign
                // their printer ID even though they are never printed as products.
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
                    // A separator is printed if either neighbour has a printer ID other than 1.
                    // The bounds checks keep index j-1 and j+1 inside the order's lines.
                    if ((j > 0 && order.getLine(j - 1).getPrinterID() != 1)
                            || (j < order.getLinesCount() - 1 && order.getLine(j + 1).getPrinterID() != 1)) {
                        ticket.blankLine(2);
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, product.getNextRetourn(), new Object[0]);
                        ticket.blankLine(2);
                    }
                }
                j++;
            }

            // The bipper number info
            addBloc(ticket, order.getType(), order.getBipper());

            ticket.blankLine(1);
            ticket.setTextSize(1, 2);
            ticket.addNewLine(1, dateFormatterFull.format(new Date()), new Object[0]);
            ticket.blankLine(5);
            ticket.cut();

            // The ticket is sent to the cash printer once only, with no copy count.
            printTicket(printerCaisse.getIp(),printerCaisse.getNamePrinter(),printerCaisse.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket caisse a échoué.");

    }


}
