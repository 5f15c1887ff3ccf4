package com.telvozo.controllers;
import com.itextpdf.text.DocumentException;
import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import javax.swing.JFrame;

public class Controller {

    private AppView m_App;

    // Ticket
    private TicketInfo ticket;

    private DataLogicSales dlSales;

    // button d'attente
    @FXML
    Button btn_attente;
//button total 
    @FXML
    Label text_total;

    @FXML
    GridPane gridPane;

    @FXML
    GridPane button_caisse;

    @FXML
    GridPane gridTotal;

    @FXML
    Button btn_next;

    @FXML
    Button btn_encaisse;

    // Les imprimentes du ticket 
    protected List<PrinterInfo> printers;
    // Les imprimentes de l'etiquette
    protected List<PrinterInfo> printersLabel;
// liste de produit
    private List<TicketLineInfo> productToSend;
    private List<TicketLineInfo> listDelete;

    // Prepare les ticket de cuisine
    public void prepareTicketCuisine() {

        printers.clear();
        productToSend.clear();

        for (TicketLineInfo line : ticket.getLines()) {
            // "Divers" lines never go to the kitchen.
            if (line.isDiver()) {
                continue;
            } else if (line.isNext()) {
                TicketLineInfo linePrevious = new TicketLineInfo();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            } else if (line.isMenu()) {
                boolean sendProduct = false;
                try {
                    // A menu line is sent when either the menu product or any of its sub-products
                    // has a printer, so each sub-product's printer is collected too.
                    for (ProductTicket product : line.getListProducts()) {
                        if (product.getPrinterID() != -1) {
                            sendProduct = true;
                            PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                            int found = -1;
                            // Printers are deduplicated by getId so each kitchen printer appears
                            // once in the list.
                            for (PrinterInfo printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printers.add(printerTmp);
                            }
                        }

                    }
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    if (productTmp.getPrinterID() != -1) {
                        sendProduct = true;
                        line.setPrinterID(productTmp.getPrinterID());
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                        int found = -1;
                        for (PrinterInfo printer : printers) {
                            if (printer.getId() == printerTmp.getId()) {
                                found = 1;
                            }
                        }
                        if (found == -1) {
                            printers.add(printerTmp);
                        }
                    }
                    if (sendProduct) {
                        productToSend.add(line);
                    }
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    if (productTmp.getPrinterID() != -1) {
                        line.setPrinterID(productTmp.getPrinterID());
                        productToSend.add(line);
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                        int found = -1;
                        for (PrinterInfo printer : printers) {
                            if (printer.getId() == printerTmp.getId()) {
                                found = 1;
                            }
                        }
                        if (found == -1) {
                            printers.add(printerTmp);
                        }
                    }
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    // Prepare le label 

    public void prepareLabel() {

        printersLabel.clear();

        for (TicketLineInfo line : ticket.getLines()) {

            if (line.isNext()) {
                continue;
            } else {
                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    if (productTmp != null) {
                        if (productTmp.getPrinterLabel() != -1) {
                            line.setPrinterLabel(productTmp.getPrinterLabel());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                            int found = -1;
                            for (PrinterInfo printer : printersLabel) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printersLabel.add(printerTmp);
                            }
                        }
                    }

                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    //impremer les ticket de cuisine 
    public void printKitchen(String type) {

        // The type is stored on the ticket before printing, and printKitchenTicketsMAJ later reads
        // it back from ticket.getType().
        ticket.setType(type);
        PrinterHelper printer = new PrinterHelper();
        boolean printFond = false;
        if (this.m_App.getProperties().getProperty("print.fondNoir") != null) {
            if ("yes".equals(this.m_App.getProperties().getProperty("print.fondNoir"))) {
                printFond = true;
            }
        }

        // The quantity flag passed to the printer is false only when deactive.quantity is exactly
        // "yes". A missing or other value prints quantities.
        if (this.m_App.getProperties().getProperty("deactive.quantity") != null) {
            if ("yes".equals(this.m_App.getProperties().getProperty("deactive.quantity"))) {
                printer.printKitchenTickets(ticket, type, printers, productToSend, false, printFond);
            } else {
                printer.printKitchenTickets(ticket, type, printers, productToSend, true, printFond);
            }
        } else {
            printer.printKitchenTickets(ticket, type, printers, productToSend, true, printFond);
        }

    }

    // Impromer l'etiquette
    public void printLabel() {

        // The label printer list is rebuilt on every call so it reflects the ticket's current
        // lines.
        prepareLabel();
        PrinterHelper printer = new PrinterHelper();
        try {
            printer.printLabel(ticket, "PAYEE", printersLabel);
        } catch (IOException ex) {
            // The two print failures are handled the same way: a 1500 ms error popup followed by a
            // log entry.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //annuler l'ajout du produit
    public void cancelUpdate() {

        initTicket();
        loadPanier();
        gridPane.getChildren().clear();
        gridPane.add(button_caisse, 0, 0);

        loadPaneGridTotal();
    }

    //annuler l'ajout du produit avec LV
    public void cancelUpdateLV() {

        initTicket();
        loadPanier();
        loadAfterLV();

    }

    // valider le ticket 
    public void validUpdate() {

        try {

            if (ticket.getLinesCount() > 0) {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (line.isNext()) {
                        continue;
                    } else {
                        // This splits the tax-inclusive unit price into net and tax. Example:
                        // price 12, discount 0, rate 0.2 gives ht = 12/1.2 = 10 and tax = 2 per
                        // unit. Both are then multiplied by the quantity.
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                    }
                }
                // When a table was chosen in AppLocal.table, the ticket's current table is freed
                // before the ticket moves to the new one. The order matters, because after
                // setTable the old id is lost.
                if (AppLocal.table != null) {
                    dlSales.setAvailableTable(ticket.getTable().getId());
                    ticket.setTable(AppLocal.table);
                }
                dlSales.updateTicket(ticket, m_App.getInventoryLocation(), null, m_App.getAppUserView().getUser());
               
                // The shared ticket is cleared before reinitialising, so initTicket does not pick
                // the saved ticket back up.
                AppLocal.ticket = null;
                initTicket();

                loadPanier();

                gridPane.getChildren().clear();
                gridPane.add(button_caisse, 0, 0);

                // The total area takes 30% of the screen height minus 55 px. The button and label
                // each take 30% of that. On a 1080 px screen this gives (1080-55)*0.3 = 307.5, and
                // each part gets about 92.
                Dimension dimCancel = Toolkit.getDefaultToolkit().getScreenSize();
                gridTotal.setPrefHeight((dimCancel.getHeight() - 55) * 0.3);
                btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
                text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);

                gridTotal.getChildren().clear();
                gridTotal.add(btn_next, 0, 0, 2, 1);
                gridTotal.add(text_total, 0, 1, 2, 1);
                gridTotal.add(btn_attente, 0, 2);
                gridTotal.add(btn_encaisse, 1, 2);

            } else {
                // Saving an empty ticket only beeps. Nothing is written.
                Toolkit.getDefaultToolkit().beep();
            }

        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void validUpdateCuisine() {
        try {
            if (ticket.getLinesCount() > 0) {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (line.isNext()) {
                        continue;
                    } else {
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                    }
                }

                dlSales.updateTicket(ticket, m_App.getInventoryLocation(), null, m_App.getAppUserView().getUser());
                AppLocal.ticket = null;
                initTicket();

                loadPanier();

                gridPane.getChildren().clear();
                gridPane.add(button_caisse, 0, 0);
                Dimension dimCancel = Toolkit.getDefaultToolkit().getScreenSize();
                gridTotal.setPrefHeight((dimCancel.getHeight() - 55) * 0.3);
                btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
                text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
                gridTotal.getChildren().clear();
                gridTotal.add(btn_next, 0, 0, 2, 1);
                gridTotal.add(text_total, 0, 1, 2, 1);
                gridTotal.add(btn_attente, 0, 2);
                gridTotal.add(btn_encaisse, 1, 2);

            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The cash-register receipt is printed and the print counter is incremented before the ticket
     * is saved. The table switch happens first so the receipt shows the new table.
     */
    public void validUpdateCaisse() {

        try {

            if (AppLocal.table != null) {
                dlSales.setAvailableTable(ticket.getTable().getId());
                ticket.setTable(AppLocal.table);
            }
            PrinterHelper printer = new PrinterHelper();
            EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
            printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
            dlSales.incrementPrinter(ticket.getId());
            validUpdateCuisine();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * The table switch happens before the diff so printed updates carry the new table. The diff
     * must run before validUpdateCuisine, which saves the ticket and reinitialises it. After that
     * save, the stored lines would match and nothing would print.
     */
    public void validUpdateKitchen() {
        if (AppLocal.table != null) {
            try {
                dlSales.setAvailableTable(ticket.getTable().getId());

            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

            ticket.setTable(AppLocal.table);
        }

        prepareTicketCuisineMAJ1();
        printKitchenTicketsMAJ();
        validUpdateCuisine();
    }

    /**
     * Diffs the in-memory ticket against what is stored so only changed lines are printed again. A
     * line with ID -1 has never been saved and is treated as added. A saved line is tagged
     * "update" when its products, ingredients, options or quantity differ from the stored copy.
     * Stored lines no longer present in the ticket go into listDelete. Each call clears printers,
     * productToSend and listDelete first, so results never pile up across calls.
     */
    public void prepareTicketCuisineMAJ1() {
        printers.clear();
        productToSend.clear();
        listDelete.clear();

        int i = 0;

        for (TicketLineInfo line : ticket.getLines()) {

            if (line.isDiver()) {
                continue;
            } else if (line.isNext()) {
                // Consecutive "next" markers collapse into one: a separator is added only when
                // productToSend is empty or its last entry is not already a separator.
                if (productToSend.size() > 0) {
                    if (!productToSend.get(productToSend.size() - 1).isNext()) {
                        TicketLineInfo linePrevious = new TicketLineInfo();
                        linePrevious.setNext(true);
                        productToSend.add(linePrevious);
                    }

                } else {
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }

            } else if (line.getID() == -1) {
                boolean sendProduct = false;
                try {
                    for (ProductTicket product : line.getListProducts()) {
                        if (product.getPrinterID() != -1) {
                            sendProduct = true;
                            PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                            addPrinter(printerTmp);

                        }

                    }
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    if (productTmp.getPrinterID() != -1) {
                        sendProduct = true;
                        line.setPrinterID(productTmp.getPrinterID());
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                        addPrinter(printerTmp);
                    }
                    if (sendProduct) {
                        line.setTypeUpdate("add");
                        productToSend.add(line);
                    }
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }

            } else {

                try {

                    //  si un supplimente est ajoute 
                    // si l'option est ajoute 
                    for (ProductTicket product : line.getListProducts()) {
                        int found = -1;
                        // Products are matched by getIdProduct only. Two sub-products sharing an
                        // id count as one, so a duplicate added next to an existing one is not
                        // reported as new.
                        for (ProductTicket productExist : dlSales.getProductsTicket(line.getID())) {

                            if (product.getIdProduct() == productExist.getIdProduct()) {
                                found = 1;
                            }
                        }
                        if (found == -1) {
                            line.getListNew().add(product);
                            if (product.getPrinterID() != -1) {
                                PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                addPrinter(printerTmp);
                            }

                        } else {
                            // verifier si les supplents de 
                            // le produit a changé 
                            int changeSupplement = 0;
                            // Ajout des supplement 
                            for (ItemOrderInfo ingredient : line.getListIngredients()) {
                                int foundIngredient = -1;
                                for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
                                    // An ingredient is identified by the triple (idCarte,
                                    // idProduct, supplement). All three must match for it to count
                                    // as unchanged.
                                    if (ingredient.getIdCarte() == itemOrder.getIdCarte()
                                            && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                            && ingredient.getSupplement() == itemOrder.getSupplement()) {
                                        foundIngredient = 1;

                                    }
                                }
                                if (foundIngredient == -1) {
                                    if (ingredient.getIdProduct() == product.getIdProduct()) {
                                        changeSupplement = 1;
                                    }

                                }

                            }
                            // suppression des supplements 
                            for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
                                int foundIngredient = -1;
                                for (ItemOrderInfo ingredient : line.getListIngredients()) {
                                    if (ingredient.getIdCarte() == itemOrder.getIdCarte()
                                            && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                            && ingredient.getSupplement() == itemOrder.getSupplement()) {
                                        foundIngredient = 1;

                                    }
                                }
                                if (foundIngredient == -1) {
                                    if (itemOrder.getIdProduct() == product.getIdProduct()) {
                                        changeSupplement = 1;
                                    }

                                }

                            }

                            // Ajout des option 
                            for (OptionItemOrder supplement : line.getListSupplements()) {
                                int foundOption = -1;
                                int number = 0;
                                for (OptionItemOrder itemOrder : dlSales.getOptionTicket(line.getID())) {
                                    if (supplement.getIdCarte() == itemOrder.getIdCarte()
                                            && supplement.getIdProduct() == itemOrder.getIdProduct()
                                            && supplement.getSupplement() == itemOrder.getSupplement()) {
                                        foundOption = 1;
                                        number = itemOrder.getNumberOption();

                                    }
                                }
                                // An option that is found, or that belongs to a different product,
                                // falls through to the count check. For a different product,
                                // number stays 0, so any such option with a non-zero count also
                                // flags this product as changed.
                                if (foundOption == -1 && supplement.getIdProduct() == product.getIdProduct()) {
                                    changeSupplement = 1;

                                } else {

                                    if (!(number == supplement.getNumberOption())) {
                                        changeSupplement = 1;
                                    }
                                }

                            }
                            // suppression des supplements 
                            for (OptionItemOrder itemOrder : dlSales.getOptionTicket(line.getID())) {
                                int foundOption = -1;
                                for (OptionItemOrder supplement : line.getListSupplements()) {
                                    if (supplement.getIdCarte() == itemOrder.getIdCarte()
                                            && supplement.getIdProduct() == itemOrder.getIdProduct()
                                            && supplement.getSupplement() == itemOrder.getSupplement()) {
                                        foundOption = 1;

                                    }
                                }
                                if (foundOption == -1) {
                                    if (itemOrder.getIdProduct() == product.getIdProduct()) {
                                        changeSupplement = 1;
                                    }

                                }

                            }
// Produit à modifier 
                            if (changeSupplement != 0) {
                                line.getListUpdate().add(product);
                                if (product.getPrinterID() != -1) {
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    addPrinter(printerTmp);
                                }
                            }

                        }
                    }

                    // verifier si un produit a été supprime 
                    // si un supplimente a été supprime si l'option a été suppremer 
                    for (ProductTicket productExist : dlSales.getProductsTicket(line.getID())) {
                        int found = -1;

                        for (ProductTicket product : line.getListProducts()) {
                            if (product.getIdProduct() == productExist.getIdProduct()) {
                                found = 1;
                            }

                        }
                        if (found == -1) {
                            line.getListDelete().add(productExist);
                            if (productExist.getPrinterID() != -1) {
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productExist.getPrinterID());
                                addPrinter(printerTmp);

                            }

                        }

                    }

                    //// verifier si ajoute ou supprime d'un supplements 
                    int change = 0;
                    for (ItemOrderInfo ingredient : line.getListIngredients()) {
                        int found = -1;
                        for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
                            if (ingredient.getIdCarte() == itemOrder.getIdCarte()
                                    && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                    && ingredient.getSupplement() == itemOrder.getSupplement()) {
                                found = 1;

                            }
                        }
                        if (found == -1) {
                            change = 1;
                        }

                    }
                    for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
                        int found = -1;
                        for (ItemOrderInfo ingredient : line.getListIngredients()) {
                            if (ingredient.getIdCarte() == itemOrder.getIdCarte()
                                    && ingredient.getIdProduct() == itemOrder.getIdProduct()
                                    && ingredient.getSupplement() == itemOrder.getSupplement()) {
                                found = 1;

                            }
                        }
                        if (found == -1) {
                            change = 1;
                        }

                    }

                    for (OptionItemOrder supplement : line.getListSupplements()) {
                        int found = -1;
                        int number = 0;
                        for (OptionItemOrder itemOrder : dlSales.getOptionTicket(line.getID())) {
                            if (supplement.getIdCarte() == itemOrder.getIdCarte()
                                    && supplement.getIdProduct() == itemOrder.getIdProduct()
                                    && supplement.getSupplement() == itemOrder.getSupplement()) {
                                found = 1;
                                number = itemOrder.getNumberOption();

                            }
                        }
                        if (found == -1) {
                            change = 1;

                        } else {

                            if (!(number == supplement.getNumberOption())) {
                                change = 1;
                            }
                        }

                    }
                    // suppression des supplements 
                    for (OptionItemOrder itemOrder : dlSales.getOptionTicket(line.getID())) {
                        int found = -1;
                        for (OptionItemOrder supplement : line.getListSupplements()) {
                            if (supplement.getIdCarte() == itemOrder.getIdCarte()
                                    && supplement.getIdProduct() == itemOrder.getIdProduct()
                                    && supplement.getSupplement() == itemOrder.getSupplement()) {
                                found = 1;

                            }
                        }
                        if (found == -1) {
                            change = 1;
                        }

                    }

                    TicketLineInfo oldTcketLine = dlSales.getTicketLineById(line.getID());

                    // A quantity change alone is enough to resend the line, even when no
                    // ingredient or option differs.
                    if (oldTcketLine.getMultiply() != line.getMultiply()) {
                        change = 1;
                    }

                    boolean sendProduct = false;
                    if (change != 0) {

                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if (productTmp.getPrinterID() != -1) {
                            sendProduct = true;
                            line.setPrinterID(productTmp.getPrinterID());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            addPrinter(printerTmp);
                        }
                    }

                    // The line is sent when it has any sub-product change or a line-level change.
                    // The main product's printer is only attached when the product has one, so a
                    // line can be sent with only sub-product printers.
                    if (line.getListDelete().size() > 0 || line.getListNew().size() > 0
                            || line.getListUpdate().size() > 0 || sendProduct) {
                        line.setTypeUpdate("update");
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if (productTmp.getPrinterID() != -1) {
                            line.setPrinterID(productTmp.getPrinterID());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            addPrinter(printerTmp);
                        }

                        productToSend.add(line);
                    }

                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            // i is incremented but never read in this method.
            i++;
        }
        try {
            // verifie ls produit supprimés 
            List<TicketLineInfo> lines = dlSales.getTicketLine(ticket.getId());
            for (TicketLineInfo ticketLineInfo : lines) {

                if (ticketLineInfo.isDiver() || ticketLineInfo.isNext()) {
                    continue;
                }
                ProductInfoExt productTmp = dlSales.getProductInfoById(ticketLineInfo.getProductID());
                if (productTmp.getPrinterID() != -1) {
                    int found = -1;
                    for (TicketLineInfo l : ticket.getLines()) {
                        if (ticketLineInfo.getID() == l.getID()) {
                            found = 1;
                        }
                    }

                    if (found == -1) {
                        ticketLineInfo.setPrinterID(productTmp.getPrinterID());
                        this.listDelete.add(ticketLineInfo);
                        if (productTmp.getPrinterID() != -1) {
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            addPrinter(printerTmp);
                        }
                    }
                }
            }

        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Prints only the differences computed by prepareTicketCuisineMAJ1. It has to run after that
     * method and before the ticket is saved.
     */
    public void printKitchenTicketsMAJ() {

        PrinterHelper printer = new PrinterHelper();
        boolean printFond = false;
        if (this.m_App.getProperties().getProperty("print.fondNoir") != null) {
            if ("yes".equals(this.m_App.getProperties().getProperty("print.fondNoir"))) {
                printFond = true;
            }
        }

        printer.printKitchenTicketsMAJ1(ticket, ticket.getType(), printers, productToSend, listDelete, printFond);
    }

}
