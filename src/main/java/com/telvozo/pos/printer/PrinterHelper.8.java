package com.telvozo.pos.printer;

import com.itextpdf.text.DocumentException;
import com.telvozo.models.RankCategory;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.GenPDF;
import com.telvozo.pos.util.Journal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// Prints the cash-desk report, labels, and kitchen tickets for plates, desserts and orders.
public class PrinterHelper {

    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    PrinterInfo printerCaisse;
    int z = 0;

    public void printOperationsCaisse(List<TicketInfo> tickets, List<RankCategory> categories,
            double caNet, double caCanceld,
            double tvas, List<PaymentLine> payments,
            List<TaxeLine> taxes, List<UserCaisseInfo> users,
            CaisseInfo caisse, MarqueNFC marqueNF) {

        // printerCaisse must be set before this call, since its width, address and type are read
        // here without a null check.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);
        
        ticket.setBoldText(true);  
       
        // The trial banner replaces the company header: with a 30-day licence no company details
        // are printed. With no licence text, neither block is printed.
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
                // The zip code and city line is printed only when both are present.
                if(marqueNF.getZipCode()!= null && marqueNF.getCity()!= null){
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " +marqueNF.getCity(), new Object[] {});
                    }
                if(marqueNF.getSiret()!= null){
                    // The NAF code is printed next to the Siret whenever a Siret exists, even if
                    // the code is null.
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

        ticket.addNewLine(1, " periode de " + dateFormatterFull.format(caisse.getDateOpen()), new Object[]{});
        ticket.addNewLine(1, "à" + " " + dateFormatterFull.format(caisse.getDateClose()), new Object[]{});
       
        ticket.blankLine(1);
        ticket.addNewLine(3, "Horodatage ", new Object[]{"Total T.T.C.  Statut"});
       

       
      

        // A negative total is shown as "refund" whatever its status. Any status other than "paid"
        // is printed as is, and a null status here would throw.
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

         // The bytes are copied out of Ticket2 only for the console dump. printTicket gets the
         // Ticket2 object itself.
         byte[] mesBytes = new byte[ticket.bytes.size()];
                                    int j = 0;
                                    for (Integer b : ticket.bytes) {
                                        mesBytes[j++] = b.byteValue();
                                    }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");

    }

    
       public void printLabel(final TicketInfo order, final String status, final List<PrinterInfo> printers) throws IOException,
               FileNotFoundException, DocumentException {
       // Labels are built on a separate thread, so this method returns before any printing is done
       // and the caller never sees exceptions from inside run(). TICKET_WIDTH and AVAILABLE_WIDTH
       // are static and get reassigned here, so other prints running at the same time can
       // overwrite them.
       new Thread(new Runnable() {
            @Override
            public void run() {
                  int numProducts = 0;
                  for (TicketLineInfo product : order.getLines())
                      if (product.isHasLabel())
                          numProducts ++;
                  int j = 1;
                for (PrinterInfo printer : printers) {
                       for (TicketLineInfo product : order.getLines()) {                         
                           if(product.isHasLabel() && product.getPrinterLabel() == printer.getId())
                            {System.out .println("{{{{{{{{{{{{{{{{{{{{{{{{{ printLabel"+printer.getIp()+printer.getName() +printer.getNamePrinter());
                                GenPDF genPDF = new GenPDF();
                                TICKET_WIDTH = printer.getWith();
                                System.out .println("TICKET_WIDTH" + TICKET_WIDTH );
                                AVAILABLE_WIDTH = TICKET_WIDTH ;
                                // One label per unit of the product's multiply value, truncated to
                                // int; a multiply below 1 prints no label for that product but j
                                // still advances.
                                for (int z = 1; z <= (int) product.getMultiply(); z++) {
                                    Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);

                                    ticket.addLineOfDashes();

                                    String numOrder = "N° "+order.getNumero_order();
                                    String type = order.getType();
                                    String numLabel = j +"/"+ numProducts;

                                    // The header splits the width 20/60/20 between order number,
                                    // type and label count. With a width of 40 this gives 8, 24
                                    // and 8 columns.
                                    int sizeNumOrder = (int)(TICKET_WIDTH * 0.2);
                                    int sizeType = (int)(TICKET_WIDTH * 0.6);
                                    int sizeNumLabel = (int)(TICKET_WIDTH * 0.2);

                                    ticket.setTextSize(1, 3);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    // Text shorter than its column is centred with numSpace/2
                                    // spaces on each side; an odd remainder drops one space, so
                                    // the row can come out one column short. Longer text is
                                    // appended as is and pushes the row wider.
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
                                        // One space fewer on the right than on the left, unlike
                                        // the two other header columns. If numSpace is 0 or 1,
                                        // this loop adds nothing.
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
                                    // The product name is padded to TICKET_WIDTH - 2, leaving one
                                    // column for each border bar. A name that long or longer gets
                                    // no padding and overruns the row.
                                    if (str.length() < TICKET_WIDTH - 2) {
                                        int numSpace = TICKET_WIDTH - str.length() - 2;
                                        for (int i = 0; i < numSpace; i++) {
                                            ticket.append(" ");
                                        }
                                    }
                                    
                                    ticket.setTextSize(1, 2);
                                    ticket.append("|");
                                    ticket.setTextSize(1, 1);
                                    StringBuilder ingredientNames = new StringBuilder("");
                                    // The ingredient row appears only when there is at least one
                                    // ingredient; each name is prefixed " _SANS " and passed
                                    // through formatMax before joining.
                                    if (product.getListIngredients().size() > 0) {

                                        ticket.setTextSize(1, 2);
                                        ticket.append("|");
                                        ticket.setTextSize(1, 1);

                                        for (ItemOrderInfo ingredient : product.getListIngredients()) {
                                            // ingredientNames is kept outside the if, because it
                                            // is reused in the PDF options text below, even when
                                            // empty.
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

                                    
                                    StringBuilder supplementNames = new StringBuilder("");
                                    // The supplement row follows the same rule: it is written only
                                    // when the list is non-empty, and each entry is prefixed " +
                                    // ".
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

                                    // Three columns are kept for the three bars in the footer row.
                                    // With a width of 40, sizeAvailable = 37, sizeStatus = 11,
                                    // sizeDate = 26.
                                    int sizeAvailable = TICKET_WIDTH - 3;

                                    int sizeStatus = (int)(sizeAvailable * 0.3);
                                    int sizeDate = sizeAvailable - sizeStatus;

                                    // This always evaluates to 0, since sizeStatus + sizeDate
                                    // equals TICKET_WIDTH - 3, so the loop that uses it adds no
                                    // spaces.
                                    int espace = (TICKET_WIDTH -sizeStatus -sizeDate)-3;

                                    // The date is taken once per label, so the printed Ticket2
                                    // text and the PDF share the same timestamp.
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
                                    
                                    StringBuilder productItems = new StringBuilder("");
                                    
                                    // Menu sub-products go only into the PDF options text, not
                                    // into the Ticket2 layout built above.
                                    if(product.isMenu()){
                                        for(ProductTicket item : product.getListProducts()){
                                            productItems.append(formatMax(" + " + item.getNameProduct()));
                                        }
                                    }

                                    String options = ingredientNames.toString() + supplementNames.toString() + productItems.toString();

                                    // printer.getNumber() copies of the PDF label are produced.
                                    // The Ticket2 built above is not sent anywhere in this method.
                                    for (int i = 0; i < printer.getNumber(); i++) {
                                        System.out.println("boucle 3");
                                        String bipper = "";
                                        // A bipper value of 0 means none, and then nothing is
                                        // appended after the date.
                                        if (order.getBipper() != 0) {
                                            bipper = " , N° Bip : " + order.getBipper() ;
                                        }   

                                        try {
                                            genPDF.generateLabelPdf(printer.getIp(), printer.getNamePrinter(),
                                                    order.getType(), "N°"+order.getNumero_order(),
                                                    product.printName(),numLabel , options ,
                                                    date + bipper, status);

                                        } catch (IOException ex) {
                                            // When the label printer fails with an IOException, an
                                            // event with code 150 is written to the journal before
                                            // logging. A failure to write that journal entry is
                                            // logged and does not stop the loop.
                                            try {
                                                Journal.writeToJET(new Event(150, "Imprimante indisponible ", ""
                                                        , "L'impression de l'etiquette", new Date().getTime(), ""));
                                            } catch (IOException ext) {
                                                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ext);
                                            }
                                            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, null, ex);
                                        } catch (DocumentException ex) {
                                            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                }
                                j++;
                            }
                    }
                }
                
            }
        }).start();

    }
    
    
    /**
     * Each printer gets its own ticket, numbered "Ticket j/n", where n is the number of printers,
     * and printed getNumber() times. printDessert and printOrder follow the same layout and differ
     * only in the request line.
     */
    public void printPlat(TicketInfo order, List<PrinterInfo> printers) {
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

            // The table line appears only when a table is set, and the bipper line only when the
            // bipper is non-zero; both may appear together.
            if (order.getTable() != null) {
                    String str = "Table N° " + order.getTable().getNumber();
                    ticket.addNewLine(1, str, new Object[]{});
                }
            if (order.getBipper() != 0) {
                String str = "Bipper°" + " " + order.getBipper();
                ticket.addNewLine(1, str, new Object[]{});
            }

            ticket.blankLine(2);
            ticket.addNewLine("Reclame plat");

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
   
}
