package com.telvozo.pos.printer;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CarteOrder;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductOrder;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Builds ESC/POS-style ticket layouts (Ticket2) for the follow-up screen printer and the till
 * printer, then sends each one to printTicket with a failure message.
 */
public class PrinterHelper {

    /**
     * SimpleDateFormat is not thread-safe, so sharing this static instance assumes the print
     * methods are never run concurrently.
     */
    private final static SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    /**
     * These widths are static and reassigned by each print method, so every instance sees the
     * width of whichever printer was used last. KITCHEN_TICKET_WIDTH is only read here and is
     * never set by this class.
     */
    public static int KITCHEN_TICKET_WIDTH;
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;

    /**
     * This field must be assigned before printOrderTickets is called, since that method reads it
     * without a null check.
     */
    PrinterInfo printerCaisse;

    /**
     * Prints the products for the follow-up screen. Lines flagged isNext are separators, not
     * products: their getNextRetourn text is printed next to the product that follows or precedes
     * them. A separator containing "Emporter" makes the ticket cut at that point and start a new
     * section. The ticket is printed printer.getNumber() times; zero means it is never printed.
     */
    public void printEcranSuiviTickets(final TicketInfo order, String type, final List<TicketLineInfo> products) {
        PrinterInfo printer = AppLocal.printerEcranSuivi;
        TICKET_WIDTH = printer.getWith();
        AVAILABLE_WIDTH = printer.getWith();
        Ticket2 ticket = new Ticket2(printer.getWith(), printer.getWith());
        // index must track the position of product in products, because the separator checks look
        // at products.get(index - 1) and products.get(index + 1). Both the isNext branch and the
        // end of the loop body increment it.
        int index = 0;
        int j = 1;

        // Create Ticket For Screen Suivi
        ticket.setTextSize(1, 2);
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
            // A separator produces no output when it is reached; it is consumed only through its
            // neighbours. Skipping the increment here would misalign every later index lookup.
            if (product.isNext()) {
                index++;
                continue;
            }
            if (product.isMenu()) {
                ticket.setTextSize(1, 2);
                // The condition is index > 1, not index > 0, so a separator at position 0 is never
                // printed before the product at position 1.
                if (index > 1 && products.get(index - 1).isNext()) {
                    // A separator containing "Emporter" closes the current section with the
                    // bipper/type banner and the time, cuts the paper, then repeats the order
                    // number and the separator text at the top of the new section.
                    if (products.get(index - 1).getNextRetourn().contains("Emporter")) {
                        if (order.getBipper() != 0) {
                            String strBip = " Bipper N° " + order.getBipper() + " ";
                            ticket.setReversedText(true);
                            ticket.append(strBip);
                            ticket.setReversedText(false);
                            // type is padded with spaces in place, so each later cut adds another
                            // pair of spaces around it.
                            type = " " + type + " ";
                            // The gap fills the line so the bipper lands on the left and the type
                            // on the right. For example, with a width of 32, strBip at 14 and type
                            // at 8, it gives 32 - 22 - 1 = 9 spaces; the extra 1 keeps the line
                            // from wrapping.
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

                // Reverse video plus right-padding to TICKET_WIDTH makes the product name a
                // full-width highlighted bar.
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
                // On a menu line, an ingredient or supplement with id -1 applies to the menu
                // itself. The ones with a real id are printed under the matching sub-product
                // below.
                for (ItemOrderInfo ingredient : product.getListIngredients()) {
                    if (ingredient.getIdProduct() == -1) {
                        String str1 = formatMax("  --- SANS " + ingredient.getNameSupplement() + " ---");
                        ticket.addNewLine(1, str1);
                    }
                }
                for (OptionItemOrder supplement : product.getListSupplements()) {
                    if (supplement.getIdProduct() == -1) {
                        String str1;
                        if (supplement.getNumberOption() > 1) {
                            System.out.println("+_= supplement.getNumberOption() " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                            str1 = formatMax("  + " + supplement.getNumberOption() + " " + supplement.getNameSupplement());
                        } else {
                            System.out.println("+_= supplement.getNumberOption()  " + supplement.getNameSupplement());
                            str1 = formatMax("  + " + supplement.getNameSupplement());
                        }
                        // Bold supplements are upper-cased, bolded, and followed by an extra blank
                        // line so they stand out.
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

                // Each sub-product of the menu gets its own padded line, followed by the removed
                // ingredients and added supplements whose product id matches it.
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

                // A following separator that does not contain "Emporter" is printed right after
                // this product. "Emporter" separators are left for the next product, which handles
                // the cut, so they are not printed twice.
                if (index < products.size() - 1 && products.get(index + 1).isNext()) {
                    if (!products.get(index + 1).getNextRetourn().contains("Emporter")) {
                        ticket.addNewLine(products.get(index + 1).getNextRetourn());
                        ticket.blankLine(2);
                    }
                }

            } else {
                // Same section and cut handling as the menu branch above, applied to a non-menu
                // product.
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
                // On a plain product, every ingredient and supplement is printed regardless of its
                // id, unlike the id -1 filter used for menus.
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
                    String[] tabNote = product.getNote().split(" ");
                    String stringNote = "";
                    int checkBloc = 0;
                    for (int i = 0; i < tabNote.length; i++) {
                        String check = stringNote + " " + tabNote[i];
                        // For example, with a width of 10 and the note "aa bbb cccc dd", the lines
                        // become " aa bbb" and then "cccc dd". A single word longer than the width
                        // still becomes a line of its own.
                        if (check.length() <= TICKET_WIDTH) {
                            stringNote = stringNote + " " + tabNote[i];
                            checkBloc = 0;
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
                            // checkBloc set to 1 means the last word opened a new line that has
                            // not been flushed yet. When the note ends in that state, the final
                            // line is never printed by the check below.
                            checkBloc = 1;
                        }
                    }
                    if (checkBloc == 0) {

                        str = formatMax(stringNote);
                        ticket.align(0, str);

                        if (str.length() < TICKET_WIDTH) {
                            int numSpace = TICKET_WIDTH - str.length();
                            for (int h = 0; h < numSpace; h++) {
                                ticket.append(" ");
                            }
                        }
                        ticket.blankLine(1);
                    }

                }

                if (index < products.size() - 1 && products.get(index + 1).isNext()) {
                    if (!products.get(index + 1).getNextRetourn().contains("Emporter")) {
                        ticket.addNewLine(products.get(index + 1).getNextRetourn());
                        ticket.blankLine(2);
                    }
                }

            }
            index++;
        }
        ticket.blankLine(2);
        ticket.setTextSize(1, 2);
        ticket.addNewLine(2, dateFormatterFull.format(new Date()));
        ticket.blankLine(2);
        ticket.cut();
        // getNumber() is the number of copies to print; it is not an index.
        for (int h = 0; h < printer.getNumber(); h++) {
            printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), ticket, "Commande n°" + String.valueOf(order.getNumero_order()), "L'impression du ticket dans l'Ecran Suivi a échoué.");
        }
        j++;

    }

    /**
     * Prints the till receipt for an order on printerCaisse. It lists quantity, name, unit price
     * and line total, followed by the subtotal, the taxes, the total and optionally the change
     * given back.
     */
    public void printOrderTickets(final int orderId,
            final TicketInfo order,
            final String deviceName) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        // The ticket object is sized with KITCHEN_TICKET_WIDTH, but the padding below uses
        // TICKET_WIDTH, which comes from the till printer.
        Ticket2 ticket = new Ticket2(KITCHEN_TICKET_WIDTH, KITCHEN_TICKET_WIDTH);

        // head
        ticket.addLineOfDashes();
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
            // One space of extra padding for single-digit quantities keeps names aligned with
            // two-digit quantities, for example "3  Burger" against "12 Burger".
            String itemName = ticket.formatMax(line.printMultiply() + ((line.getMultiply() < 10) ? " " : "") + " " + line.printName());
            String prices = Formats.DOUBLE.formatValue(line.getPrice());
            String itemBasePrice = Formats.DOUBLE.formatValue(line.getValue());

            // This pads the line total so the price columns line up: 4 characters get two spaces
            // and 5 characters get one. Longer values are appended directly, for example "10.00"
            // becomes " 10.00" while "100.00" gets no space.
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
            // Menu lines list each carte, then its products with "*Sans" and "*Avec" lines. Plain
            // lines list the ingredients and supplements directly.
            if (line.isMenu()) {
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
                    String str = formatMax("  *Sans " + ingredient.getNameSupplement());
                    ticket.addNewLine(0, str);
                }

                for (OptionItemOrder supplement : line.getListSupplements()) {
                    String str = formatMax("  *Avec " + supplement.getNameSupplement());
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
        for (TaxLineInfo taxe : order.getTaxes()) {
            ticket.addNewLine("%s: %s\n", "TVA  " + taxe.getName(),
                    taxe.printAmount());
        }
        ticket.blankLine(2);
        ticket.setTextSize(2, 2);

        ticket.addNewLine(2, "NET A PAYER: " + order.printTotal());

        // The change given back is printed only when the ISRENDMONNAIE flag is on and the amount
        // is positive.
        if (AppLocal.ISRENDMONNAIE && order.getRetourMonnaie() > 0) {
            ticket.blankLine(1);
            // The text size is set back to normal after the 2x2 total, so the lines that follow
            // print at normal size.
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
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket, "Commande n°" + String.valueOf(orderId), "L'impression du ticket caisse a échoué.");

    }

}
