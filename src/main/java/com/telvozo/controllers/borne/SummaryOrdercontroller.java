/*
 * Shows and submits the order held in `AppLocal.ticketBorne`. `initialize` keeps the catalog scene
 * for `updateOrder` and creates empty printer and line lists. It then fills the summary list
 * through `loadPanier`. `AddOrder` sets each line's net and tax amounts, logs in the borne user
 * and reserves an order number. It then calls `prepareTicketCuisine` to collect the kitchen
 * printers and lines, saves the ticket and prints it with `printKitchen`. `printKitchen` uses the
 * lists that `prepareTicketCuisine` last built, so that call must come first; `printLabel`
 * likewise calls `prepareLabel` itself before printing. Lines with `isNext` set are left out of
 * amounts, labels and display.
 */
package com.telvozo.controllers.borne;

import com.itextpdf.text.DocumentException;
import com.telvozo.basic.BasicException;
import com.telvozo.controllers.Controller;
import com.telvozo.format.Formats;
import com.telvozo.models.HBoxLine;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import javax.swing.JFrame;

public class SummaryOrdercontroller {

    private JRootApp m_App;
    /**
     * Scene given to `initialize`; `updateOrder` switches back to it.
     */
    private Scene catalogScene;
    @FXML
    ListView list_detail;
    @FXML
    Label total_order_label;

    private DataLogicSales dlSales;
    /**
     * Distinct kitchen printers, compared by id, rebuilt on each `prepareTicketCuisine` call.
     */
    private List<PrinterInfo> printers;
    /**
     * Distinct label printers, compared by id, rebuilt on each `prepareLabel` call.
     */
    protected List<PrinterInfo> printersLabel;
    /**
     * Lines sent to the kitchen, in ticket order, including the empty marker lines that stand for
     * `isNext` lines.
     */
    private List<TicketLineInfo> productToSend;
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    public void initialize(JRootApp app, Scene scene) throws BasicException {

        m_App = app;
        catalogScene = scene;
        printers = new ArrayList<>();
        printersLabel = new ArrayList<>();
        productToSend = new ArrayList<>();
        dlSales = (DataLogicSales) m_App.getBean(DataLogicSales.class.getName());
        loadPanier();

    }

    public void AddOrder() {
        try {
            for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {

                if (!line.isNext()) {
                    // The price is tax-inclusive, so the net unit price is (price - discount) / (1
                    // + rate). For example, price 12, discount 0, rate 0.2 gives 10. With
                    // `multiply` 3, `htAmount` is 30 and `taxAmount` is (12 - 0 - 10) * 3 = 6.
                    Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                    line.setHtAmount(ht * line.getMultiply());
                    line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());

                }
            }
            // The ticket is attributed to the user whose PIN is the setting borne.pin; a failed
            // login stops here, before an order number is reserved.
            AppUser user = m_App.login(m_App.getProperties().getProperty("borne.pin"));
            if (user == null) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "La commande n'a pas pu être enregistrée.", 1500, NPosition.CENTER);
                Logger.getLogger(SummaryOrdercontroller.class.getName()).log(Level.SEVERE, "borne.pin matches no user");
                return;
            }
            // Takes the current counter as this order's number and stores counter + 1, so a
            // counter of 41 gives order 41 and leaves 42 for the next order.
            int numberOrder = dlSales.getumberOrder();
            AppLocal.ticketBorne.setNumero_order(numberOrder);
            dlSales.incrementNumber(numberOrder + 1);
            AppLocal.ticketBorne.setActiveCash(m_App.getActiveCashIndex());
            AppLocal.ticketBorne.setDate(new Date());
            
            // Must run before `printKitchen`, which prints to the `printers` and `productToSend`
            // that this call fills.
            prepareTicketCuisine();
           
            AppLocal.ticketBorne.setUser(new UserInfo(user.getId(), user.getName()));
            AppLocal.ticketBorne.setAddress(-1);
            // The ticket is saved before the kitchen tickets are printed; after that the app
            // returns to the borne screen.
            dlSales.saveTicketAttente(AppLocal.ticketBorne, m_App.getInventoryLocation(), true);
            printKitchen(AppLocal.ticketBorne.getType());
            m_App.showBorne();

        } catch (SQLException | BasicException ex) {
            Logger.getLogger(SummaryOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void prepareLabel() {
        // Cleared first so repeated calls do not pile up printers from earlier runs.
        printersLabel.clear();
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            if (!line.isNext()) {
                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    // A printer label of -1 means no label printer; a product not found, returned
                    // as null, is skipped too.
                    if (productTmp != null && productTmp.getPrinterLabel() != -1) {
                        line.setPrinterLabel(productTmp.getPrinterLabel());
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                        // Linear scan by id keeps each printer once, so two lines on printer 3 add
                        // it a single time.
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
                } catch (BasicException ex) {
                    // A lookup failure for one line is logged and the loop goes on with the next
                    // line.
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public void printLabel() {

        prepareLabel();
        PrinterHelper printer = new PrinterHelper();
        try {
            // The whole ticket is printed with the status `"PAYEE"` on the label printers just
            // collected.
            printer.printLabel(AppLocal.ticketBorne, "PAYEE", printersLabel);
        } catch (IOException ex) {
            // Both I/O and PDF document errors get the same error notification and a log entry.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            // `isDiver` lines are skipped entirely, without even a marker line.
            if (!line.isDiver()) {

                if (!line.isNext()) {
                    // A menu line is sent once if its own product or any of its component products
                    // has a printer; every printer found is added to `printers` once.
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            for (ProductTicket product : line.getListProducts()) {
                                // A component printer id of -1 means that component goes to no
                                // printer.
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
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
                            }

                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                // Only the menu product's own printer id is stored on the line;
                                // component printer ids stay on each `ProductTicket`.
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

                            // Added once even when several printers matched.
                            if (sendProduct) {
                                productToSend.add(line);
                            }
                        } catch (BasicException ex) {
                            // Printers already added for this menu line stay in `printers` even
                            // though the line itself is not added after the error.
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {

                        try {
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            // A plain product line goes to the kitchen only when its product has a
                            // printer id other than -1.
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
                } else {
                    // An `isNext` line is replaced by a fresh line carrying only the next flag,
                    // keeping its position in the kitchen list.
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }

    }

    public void printKitchen(String type) {
        // The type is stored on the ticket before printing; `AddOrder` passes the ticket's own
        // type back in.
        AppLocal.ticketBorne.setType(type);
        PrinterHelper printer = new PrinterHelper();
        boolean printFond = false;
        // Only the exact value `yes` turns this on; a missing setting or any other value leaves it
        // off.
        if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            printFond = true;
        }

        // The fifth argument is false exactly when `deactive.quantity` is `yes`, and true
        // otherwise.
        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            printer.printKitchenTickets(AppLocal.ticketBorne, type, printers, productToSend, false, printFond);
        } else {
            printer.printKitchenTickets(AppLocal.ticketBorne, type, printers, productToSend, true, printFond);
        }
    }

    public void loadPanier() {

        // With no ticket, the total label and the list keep whatever they showed before.
        if (AppLocal.ticketBorne != null) {

            total_order_label.setText(AppLocal.ticketBorne.printTotal());
            list_detail.getItems().clear();
            List<HBoxLine> list = new ArrayList<>();

            for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
                if (!line.isNext()) {
                    HBoxLine componentLine = new HBoxLine(line);
                    list.add(componentLine);

                    for (OptionItemOrder supplement : line.getListSupplements()) {
                        // Only supplements with an `idProduct` of -1 are shown, prefixed with `+`;
                        // a zero price shows as blank through `printPrice`.
                        if (supplement.getIdProduct() == -1) {
                            HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue()));
                            list.add(componentLineOption);
                        }
                    }
                    for (ItemOrderInfo ingredient : line.getListIngredients()) {
                        // Removed ingredients with an `idProduct` of -1 are shown with a `sans`
                        // prefix and no price.
                        if (ingredient.getIdProduct() == -1) {
                            HBoxLine componentLineIngredient = new HBoxLine(" sans " + ingredient.getNameSupplement());
                            list.add(componentLineIngredient);
                        }
                    }
                    for (ProductTicket item : line.getListProducts()) {
                        // When the line's quantity is above 1, each component row is prefixed with
                        // it, formatted by `printQuantity`.
                        if (line.getMultiply() > 1) {
                            HBoxLine componentLineItem = new HBoxLine(" " + printQuantity(line.getMultiply()) + " " + item.getNameProduct(), item.printPrice());
                            list.add(componentLineItem);
                        } else {
                            HBoxLine componentLineItem = new HBoxLine(" " + item.getNameProduct(), item.printPrice());
                            list.add(componentLineItem);
                        }
                    }

                }
            }
            ObservableList observableList = FXCollections.observableArrayList();
            observableList.setAll(list);
            // The list view's items are replaced by a new list rather than added to.
            list_detail.setItems(observableList);

        }
    }

    public String printPrice(double price) {
        // Zero gives an empty string, so free items show no price.
        if (price != 0.0) {
            return Formats.CURRENCY.formatValue(price);
        }
        return "";
    }

    public String printQuantity(double multiply) {
        // Whole values use `Formats.INT` and others use `Formats.DOUBLE`: 3.0 goes through `INT`,
        // 2.5 through `DOUBLE`.
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        }
        return Formats.DOUBLE.formatValue(multiply);
    }

    public void updateOrder() {
        // Switches back to the scene given to `initialize` without rebuilding it.
        m_App.getFxPanel().setScene(catalogScene);
    }
}
