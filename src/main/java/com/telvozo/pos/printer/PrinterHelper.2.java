package com.telvozo.pos.printer;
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

    /**
     * A single formatter shared by every call of this class. It formats the footer time as
     * day/month/year and hours:minutes.
     */
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    /**
     * Shared across all calls and reset to the current printer's width on every ticket. The value
     * only holds for the printer being processed at the moment.
     */
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;

    /**
     * Builds one kitchen change ticket per printer from three change lists. The sections are
     * printed in a fixed order: deleted lines, then modified lines, then added lines. Each section
     * only covers lines or menu items routed to that printer. If fond_noir is true, modified and
     * added item names are printed in reversed text.
     */
    public void printKitchenTicketsMAJ(TicketInfo order, String message, List<PrinterInfo> printers, List<TicketLineInfo> deleteList, List<TicketLineInfo> addList, List<TicketLineInfo> updateList, boolean fond_noir) {
        int size = printers.size();
        int i = 1;
        for(PrinterInfo printer : printers){
            // A menu line is counted once per sub-product routed to this printer. A plain line is
            // counted once if its own printer id matches. The counts are only used as "is there
            // anything for this printer" tests and for section switches, not as printed
            // quantities.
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

            // For a modified menu, the deleted, new and updated sub-product lists all count. A
            // menu where only one sub-product changed on this printer still makes the ticket
            // print.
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

            // No ticket is built or sent for a printer with nothing to delete, add or modify.
            if(countDelete != 0 || countAdd != 0 || countUpdate != 0){
                // The static widths are overwritten for each printer before any line is formatted.
                // All padding and note wrapping below reads TICKET_WIDTH, so this assignment must
                // stay ahead of the first formatted line.
                TICKET_WIDTH = printer.getWith();
                AVAILABLE_WIDTH = printer.getWith();

                Ticket2 ticket2= new Ticket2(printer.getWith(),printer.getWith());
                String text;
                // Text size is set again before each section and item. Earlier calls or
                // bold/reversed toggles must not carry over into the next block.
                ticket2.setTextSize(1,2);
                // Header numbering uses the position of the printer in the full list, not the
                // count of tickets actually printed. With 3 printers where the second has nothing
                // to print, the printed tickets read 1/3 and 3/3.
                ticket2.addNewLine(3, String.format("Ticket %d/%d", i, size), message);

                ticket2.setBoldText(true);
                ticket2.addNewLine(1, "Modification de la Commande " + order.getNumero_order());
                // Affichage du numéro de table
                if (order.getTable() != null) {
                    // The table number is shown only when the order has a table.
                    text = "Table N° " + order.getTable().getNumber();
                    ticket2.addNewLine(1, text);
                }
                // Affichage du num de bipper
                if (order.getBipper() != 0) {
                    text = "Bipper° " + order.getBipper();
                    ticket2.addNewLine(1, text);
                }
                ticket2.setBoldText(false);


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
                            // The menu name is printed only if at least one of its sub-products
                            // belongs to this printer.
                            if (countDeleteMenu > 0){
                                text = formatMax("-" + product.printName());
                                ticket2.align(0, text);
                                // Lines are padded with spaces up to the full ticket width, so a
                                // reversed (black) background spans the whole line. With width 32
                                // and a 20-character text, 12 spaces are appended. Text already at
                                // or over the width gets no padding.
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
                                // Lines flagged isNext are counted above but never printed in this
                                // section.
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

                    // The modified section is separated from the header or the deleted lines by a
                    // blank line.
                    if(countUpdate !=0){
                        ticket2.blankLine(1);


                        for(TicketLineInfo product : updateList){
                            ticket2.setTextSize(1,2);
                            if (product.isMenu()) {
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

                                // The menu title appears only when one of its changed sub-products
                                // goes to this printer. The individual changes are printed below
                                // it.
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
                                // prefix.
                                for(ProductTicket productMenu :product.getListDelete()){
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

                                for(ProductTicket productMenu :product.getListUpdate()){
                                    if(productMenu.getPrinterID() == printer.getId()) {

                                        // Reversed text is turned on just for the item name. It is
                                        // switched off after the padded line and its line break,
                                        // so ingredients and supplements always print normally.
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
                                                    text = formatMax("     ---SANS " + ingredient.getNameSupplement() + " ---");
                                                    ticket2.addNewLine(1, text);
                                                }
                                            }

                                        // Affichage des suppléments
                                            for (OptionItemOrder ingredient : product.getListSupplements()) {
                                                //Si l'id du produit-suppleement = id du multi
                                                if(ingredient.getIdProduct() == productMenu.getIdProduct()) {
                                                    text = formatMax("     +" + ingredient.getNameSupplement());
                                                    // Bold supplements are printed upper-cased. Bold is
                                                    // switched off right after, so the next line is not
                                                    // affected.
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
                                // New sub-products of a modified menu go to this printer only,
                                // with the same reversed name and the same per-sub-product
                                // ingredient and supplement filtering as updated ones.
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

                                if (product.getPrinterID() == printer.getId()) {
                                    if (!product.isNext()) {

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
                                        // The note is wrapped on single spaces so each printed
                                        // line fits TICKET_WIDTH. The first chunk starts with a
                                        // leading space and later chunks do not. With width 10,
                                        // "salade sans tomates" prints " salade", then "sans",
                                        // then "tomates". " salade sans" is 12 characters, so it
                                        // breaks. "sans tomates" is also 12, so it breaks again.
                                        if (product.getNote() != null) {
                                            // Découpage de la note en lignes de la largeur du ticket
                                            String[] tabNote = product.getNote().split(" ");
                                            String stringSpace;
                                            String stringNote = "";
                                            for (int k = 0; k < tabNote.length; k++) {
                                                stringSpace = stringNote + " " + tabNote[k];
                                                // A word is added to the current line only while the
                                                // result including the joining space stays within
                                                // the width. Otherwise the current line is printed
                                                // first and the word starts the next line.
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
                                                    // A single word longer than the width still becomes
                                                    // its own line. It is not cut here.
                                                    stringNote = tabNote[k];
                                                }

                                            }

                                            // The last accumulated chunk is never printed inside
                                            // the loop, so it is flushed here. An empty note still
                                            // produces one padded line.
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

                // Added lines are printed after modifications and are also preceded by a blank
                // line.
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
                            // An added menu's title is printed only if at least one of its
                            // sub-products belongs to this printer. Each matching sub-product is
                            // then printed under it.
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

                                // Sub-products routed to other printers are skipped, so each
                                // kitchen printer only sees its own part of a menu.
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
                                    // Added-line notes use the same word-wrapping rules as
                                    // modified-line notes.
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


                // Footer with the current print time, followed by blank lines before the cut.
                ticket2.blankLine(3);
                ticket2.setTextSize(1,2);
                ticket2.addNewLine(2, dateFormatterFull.format(new Date()));
                ticket2.blankLine(4);
                ticket2.cut();
                // The finished ticket is sent once per configured copy. A copy count of zero or
                // less sends nothing, though the ticket is still built. Each send carries the
                // order number as the job name and a failure message.
                for(int k = 0; k< printer.getNumber(); k++) {
                    printTicket(printer.getIp(), printer.getNamePrinter() , printer.getType(), ticket2, "Commande n°"+order.getNumero_order(),"L'impression du ticket cuisine a échoué.");
                }
            }


            // The counter advances for every printer, even a skipped one, so the ticket number
            // shown always matches the printer's position.
            i++;
        }
    }


}
