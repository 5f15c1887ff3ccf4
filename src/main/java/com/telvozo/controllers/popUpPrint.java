/*
 * JavaFX controller for a popup that lists the tickets of one service day and lets the user
 * reprint one for the kitchen or the till, cancel it with a reason, or return it through getResult
 * for duplication. init must run first: it fetches the data beans, lays out the footer by
 * permission, attaches the table selection listener and loads the current service day. next and
 * previous move date by whole days, setTime turns date into the dateStart/dateEnd window, and
 * loadOrder queries that window into orders and the parallel rows list shown in the table.
 * Selecting a row sets currentOrder and loads its header and lines, which printKitchen,
 * printCaisse, cancel and duplicate then use.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.format.Formats;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JOrderPrint;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoView;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class popUpPrint {

    @FXML
    Button btn_next_date;
    @FXML
    Button btn_previous_date;
    @FXML
    Label jdate;
    @FXML
    TableView tableView;
    @FXML
    TableColumn num_order;
    @FXML
    TableColumn date_order;
    @FXML
    TableColumn hour_order;
    @FXML
    TableColumn type_order;
    @FXML
    TableColumn etat_order;
    @FXML
    TableColumn total_order;
    @FXML
    TableColumn serveur_order;
    @FXML
    Button btn_kitchen;
    @FXML
    Button btn_caisse;
    @FXML
    Button btn_cancel;

    @FXML
    Button btn_duplicate;

    @FXML
    GridPane footer_print_pane;

    @FXML
    GridPane footer_btns;

    @FXML
    GridPane footer_cancel;

    @FXML
    GridPane pane_main;

    @FXML
    FlowPane pane_raison;
    @FXML
    TextArea raison;

    /**
     * Shared formatters for the date and hour columns filled in loadOrder: day-month-year with
     * dashes, and 24-hour hours and minutes.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    @FXML
    TableColumn table_order;

    private Stage stage;
    private AppView app;
    /**
     * Base of the service day on display; next and previous shift it by whole days and setTime
     * derives the query window from it.
     */
    private Date date;
    protected DataLogicSales dlSales;
    /**
     * Window bounds computed by setTime and passed to both ticket queries in loadOrder.
     */
    private Date dateStart;
    private Date dateEnd;

    /**
     * Filled by prepareTicketCuisine: printers holds each printer the lines need, once per id, and
     * productToSend holds the lines to send in ticket order.
     */
    private List<PrinterInfo> printers;
    List<TicketLineInfo> productToSend;
    /**
     * orders and rows are parallel: loadOrder builds rows[i] from orders[i], so a row's position
     * selects its ticket.
     */
    private java.util.List<TicketInfo> orders;
    /**
     * Ticket picked in the table; null until a row is selected, and every print, cancel and
     * duplicate action reads it.
     */
    private TicketInfo currentOrder;
    private List<TicketInfoView> rows;

    private EnteteInfo  entetTicket ;

    protected DataLogicAdmin dlUsers;

    private boolean editRaison;
    
    /**
     * Two-slot outcome exposed by getResult: the chosen ticket and whether duplicate was pressed,
     * {null, false} until then.
     */
    private Object[] result;

    /**
     * Must run once the FXML fields are injected and before any other method, since it creates the
     * lists, beans and result the others rely on.
     */
    public void init(Stage stage, AppView app) throws BasicException {
        result=new Object[]{null,false};
        this.stage = stage;
        this.app = app;
        editRaison = false;
        dlSales = (DataLogicSales) this.app.getBean("com.telvozo.pos.forms.DataLogicSales");
        dlUsers = (DataLogicAdmin) this.app.getBean("com.telvozo.pos.admin.DataLogicAdmin");

        Image imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
        btn_next_date.setGraphic(new ImageView(imageNext));
        Image imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
        btn_previous_date.setGraphic(new ImageView(imagebPrevious));

        // The popup opens on the current service day, which has no later day, so the forward arrow
        // starts hidden; next and previous show it again whenever another day is shown.
        btn_next_date.setVisible(false);

        printers = new ArrayList<>();
        productToSend = new ArrayList<>();
        jdate.setText("Aujourd'hui");

        footer_btns.getChildren().clear();

        // Users with permission "3" get a fourth footer column holding the cancel button, each
        // button 175 wide; others get three buttons 231 wide and no cancel button. Both rows come
        // to about the same width: 4 × 175 = 700 and 3 × 231 = 693.
        if (dlUsers.hasPermission(this.app.getAppUserView().getUser().getId(), "3")) {
            btn_kitchen.setPrefWidth(175);
            btn_caisse.setPrefWidth(175);
            btn_cancel.setPrefWidth(175);
            btn_duplicate.setPrefWidth(175);
            footer_btns.add(btn_kitchen, 0, 0);
            footer_btns.add(btn_caisse, 1, 0);
            footer_btns.add(btn_cancel, 2, 0);
            footer_btns.add(btn_duplicate, 3, 0);
        } else {
            btn_kitchen.setPrefWidth(231);
            btn_caisse.setPrefWidth(231);
            btn_duplicate.setPrefWidth(231);
            footer_btns.add(btn_kitchen, 0, 0);
            footer_btns.add(btn_caisse, 1, 0);
            footer_btns.add(btn_duplicate, 2, 0);
        }

        switchToBtns();

        pane_main.getChildren().clear();
        tableView.setPrefHeight(400);
        pane_main.add(tableView, 0, 0);

        currentOrder = null;

        entetTicket =null ;

        // Maps the selected item back to its ticket by its index in rows, closes any open reason
        // panel, then reloads the header and the ticket's lines, adding the external lines after
        // the normal ones. A load error is only logged, leaving currentOrder selected with the
        // lines it had before.
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                // With no selection the index is -1; nothing changes and currentOrder keeps its
                // last value.
                if (tableView.getSelectionModel().getSelectedIndex() != -1) {

                    int row = rows.indexOf(tableView.getSelectionModel().getSelectedItem());

                    if (row != -1) {
                        currentOrder = orders.get(row);

                      hideRaison();
                      switchToBtns();

                        try {

                            entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                            List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
                            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
                            lines.addAll(linesExterne);
                            currentOrder.setLines(lines);

                        } catch (BasicException ex) {
                            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            }
        });

        // Holds the current time; only its hour is used, for the overnight test below.
        Calendar calToday = Calendar.getInstance();
        date = DateUtils.getToday();

        // Each column reads the TicketInfoView property of that name through its getter, so a
        // property renamed there leaves its column empty.
        num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
        date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
        hour_order.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
        type_order.setCellValueFactory(new PropertyValueFactory<>("typeOrder"));
        etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
        total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        serveur_order.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));              

           // When the service day crosses midnight, before the AppLocal.dateEnd hour it is still
           // the previous one, so "today" starts one day back. For example, with dateEnd 3 at
           // 01:30 the list opens on yesterday's date, but the label still reads "Aujourd'hui".
           if (AppLocal.dateStart >= AppLocal.dateEnd && calToday.getTime().getHours() >= 0  && calToday.getTime().getHours() <= AppLocal.dateEnd) {
            calToday.setTime(date);
            calToday.add(Calendar.DAY_OF_YEAR, -1);
            date = calToday.getTime();
        } 
        // The window must be set before loadOrder, which reads dateStart and dateEnd.
        setTime(date);

        try {
            loadOrder();
        } catch (BasicException ex) {
            Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Moves forward one day. The day shown is compared with "today", which the overnight test
     * moves back one day, so the "Aujourd'hui" label and the hidden arrow follow the service day.
     * For example, with dateStart 18 and dateEnd 2, at 01:00 on day D showing D-2, next shows D-1,
     * which matches the shifted today: the label reads "Aujourd'hui" and the arrow is hidden.
     */
    public void next() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DATE, -1);

        // The formatted date is the default label; the tests below overwrite it for today and
        // yesterday.
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));

        // Same overnight test as in init; getHours returns whole hours, so with dateEnd 2 a time
        // of 02:59 still counts, since its hour is 2.
        if (AppLocal.dateStart >= AppLocal.dateEnd && today.getTime().getHours() >= 0  && today.getTime().getHours() <=AppLocal.dateEnd) {
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }

        // This test matches year, month and day of the month.
        if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }

        // Tested after the today check, so a day matching neither keeps the formatted date.
        if (yesterday.getTime().getYear() == cal.getTime().getYear() && yesterday.getTime().getMonth() == cal.getTime().getMonth() && yesterday.getTime().getDate() == cal.getTime().getDate()) {
            jdate.setText("Hier");

        }

        // date is updated only after the labels are set, then the window and the table are
        // refreshed.
        date = cal.getTime();
        setTime(date);

        try {
            loadOrder();
        } catch (BasicException ex) {
            Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mirror of next going one day back. Because the day reached differs from the shifted today,
     * the forward arrow becomes visible, and the day before the service day is labelled "Hier".
     */
    public void previous() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DATE, -1);

        if (AppLocal.dateStart >= AppLocal.dateEnd && today.getTime().getHours() >= 0  && today.getTime().getHours() <=AppLocal.dateEnd) {
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }

        jdate.setText(Formats.DATE.formatValue(cal.getTime()));

        if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }

        if (yesterday.getTime().getYear() == cal.getTime().getYear() && yesterday.getTime().getMonth() == cal.getTime().getMonth() && yesterday.getTime().getDate() == cal.getTime().getDate()) {
            jdate.setText("Hier");

        }

        date = cal.getTime();

        setTime(date);

        try {
            loadOrder();
        } catch (BasicException ex) {
            Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    /**
     * Needs currentOrder with its lines loaded, as the selection listener does. Both lists are
     * cleared and rebuilt on each call, and lines flagged isDiver are skipped entirely.
     */
    public void prepareTicketCuisine() {

        printers.clear();
        productToSend.clear();

        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isDiver()) {

                if (!line.isNext()) {            // Si ce n'est pas une ligne #next

                    // Menu line: each component product with a printer (id other than -1) adds
                    // that printer, and the console lists the ingredients removed ("Sans") and the
                    // supplements ("+") matched to that product by id.
                    if (line.isMenu()) {
                        try {

                            // on test la config des produits du menu
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {

                                    System.out.println("product menu prepare : " + product);
                                    for (ItemOrderInfo ingredient : line.getListIngredients()) {

                                        if (ingredient.getIdProduct() == product.getIdProduct()) {
                                            System.out.println("   --- Sans " + ingredient.getNameSupplement());
                                        }
                                    }

                                    for (OptionItemOrder ingredient : line.getListSupplements()) {

                                        if (ingredient.getIdProduct() == product.getIdProduct()) {
                                            System.out.println("   + " + ingredient.getNameSupplement());
                                        }
                                    }

                                    // Dedupe by id: found stays -1 unless a printer with the same
                                    // id is already listed, so a printer needed by three products
                                    // is added once.
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());

                                    int found = -1;
                                    for (PrinterInfo printer : printers) {	// imprimante deja dans la liste ?
                                        if (printer.getId() == printerTmp.getId()) {
                                            found = 1;
                                        }

                                    }
                                    if (found == -1) {		// imprimante absente, on l'ajoute
                                        printers.add(printerTmp);
                                    }

                                }
                            }

                            // Si on imprime le menu lui-meme

                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());

                            // Only when the menu product itself has a printer does the line take
                            // that printer id; otherwise the line keeps the printer id it was
                            // loaded with.
                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());

                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : printers) {	// imprimante deja dans la liste ?
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }

                                if (found == -1) {		// imprimante absente, on l'ajoute
                                    printers.add(printerTmp);
                                }

                            }
                            // The menu line is added whether or not any printer was found, but
                            // only if none of the lookups above threw; on a BasicException the
                            // line is left out.
                            productToSend.add(line);

                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {

                        try {
                            // Plain product: the line is sent only if its product has a printer,
                            // so lines whose product has printer -1 never reach the kitchen.
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);

                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());

                                int found = -1;
                                for (PrinterInfo printer : printers) {	// imprimante deja dans la liste ?
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }

                                if (found == -1) {		// imprimante absente, on l'ajoute
                                    printers.add(printerTmp);
                                }

                            }
                        } catch (BasicException ex) {

                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }

                } else {
                    // A #next line is replaced by a new empty line flagged next, so the separator
                    // keeps its position among the lines sent without carrying the original's
                    // content.
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    }

    /**
     * Adds whole hours to date. For example, with dateStart 10 and dateEnd 3 the window runs from
     * date + 10 h to date + 27 h, that is 03:00 the next day; with 8 and 23 it runs from date + 8
     * h to date + 23 h. Equal values, such as 6 and 6, give a full 24-hour window.
     */
    public void setTime(Date date) {
        
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(date);
        calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
      
        calStart.getTime();
        dateStart = calStart.getTime();
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(date);

        if (AppLocal.dateStart >= AppLocal.dateEnd) {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
        } else {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
        }
        calEnd.getTime();
        dateEnd = calEnd.getTime();
    }
    /**
     * Waiters (role "2") see only their own tickets in the window; every other role sees all
     * tickets to print. The rows are built in the same order as orders, because the selection
     * listener maps a row's position in this build order into orders.
     */
    private void loadOrder() throws BasicException {

        // The role is compared as the string "2"; any other value, null included, falls through to
        // the unfiltered query.
        if ("2".equals(app.getAppUserView().getUser().getRole())) {
            orders = dlSales.loadAllTicketByuser(dateStart, dateEnd, app.getAppUserView().getUser().getId());
        } else {
            orders = dlSales.loadTicketToPrint(dateStart, dateEnd);
        }
        List<TicketInfoView> items = new ArrayList<>();
        for (TicketInfo order : orders) {
            String table = "";
            // Tickets without a table (idTable -1) show an empty table cell, and getTable is not
            // called for them.
            if (order.getIdTable() != -1) {
                table = String.valueOf(order.getTable().getNumber());
            }
            // getStatus returns null for codes it does not know, leaving the state cell empty.
            String status = getStatus(order.getStatus());
            items.add(new TicketInfoView(Integer.valueOf(order.getNumero_order()), table, dateFormatter.format(order.getDate()), timeFormatter.format(order.getDate()), order.getType(), status, order.printTotalOrder(), order.getUser().getName()));
        }
        // rows keeps the plain list, while the table gets an observable list built from it, in the
        // same order.
        rows = items;
        ObservableList<TicketInfoView> data = FXCollections.observableArrayList(items);
        tableView.setItems(data);
    }

    /**
     * Does nothing without a selection. print.fondNoir "yes" turns the black-background flag on;
     * deactive.quantity "yes" passes false as the quantity flag. Any other value, or a missing
     * property, gives false and true respectively.
     */
    public void printKitchen() {
        if (currentOrder != null) {
            prepareTicketCuisine();
            PrinterHelper printer = new PrinterHelper();
            boolean printFond = false;
            if (app.getProperties().getProperty("print.fondNoir") != null && "yes".equals(app.getProperties().getProperty("print.fondNoir"))) {
                printFond = true;
            }

            if (app.getProperties().getProperty("deactive.quantity") != null && "yes".equals(app.getProperties().getProperty("deactive.quantity") )) {
                printer.printKitchenTickets(currentOrder, currentOrder.getType(), printers, productToSend, false, printFond);

            } else {
                printer.printKitchenTickets(currentOrder, currentOrder.getType(), printers, productToSend, true, printFond);
            }
        }
    }

    /**
     * Prints only a selected ticket that has at least one line. The header is reloaded here, not
     * taken from selection time, so the print count is current. A first print increments the
     * counter and is numbered 1. Any later print records a duplicate with the header's line count
     * and document number, then prints with the number that call returns.
     */
    public void printCaisse() {
        if (currentOrder != null && currentOrder.getLinesCount() > 0) {
            PrinterHelper printer = new PrinterHelper();

            try {
                // Payments are fetched just before printing, so the till ticket shows those
                // currently recorded.
                currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
                entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                if (entetTicket.getNbPrint()== 0 ) {
				dlSales.incrementPrinter(currentOrder.getId());
                System.out.println("entetTicket.getNbPrint() == 0");
                printer.printRappelTickets(currentOrder.getNumero_order() , currentOrder, entetTicket, (long) 1);
                
                }
                else {
               long impressionNumber = dlSales.addDuplicataAndReturnNumberPrint(currentOrder.getTicketId(), currentOrder.getId(), entetTicket.getNb_lines(),"Ticket" ,app.getAppUserView().getUser().getId(), new Integer(entetTicket.getNumDoc()) );
               printer.printRappelTickets( currentOrder.getNumero_order() , currentOrder, entetTicket, impressionNumber);
                }
            } catch (BasicException ex) {
                Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Needs a selection: shrinks the table to 300 to make room for the 100-high reason panel under
     * it, and swaps the footer to the cancel controls.
     */
    public void showRaison() {
        if (currentOrder != null) {
            pane_main.getChildren().clear();
            tableView.setPrefHeight(300);          
            pane_raison.setPrefHeight(100);  
            pane_main.add(tableView, 0, 0);
            pane_main.add(pane_raison, 0, 1);
            switchToCancel();
            editRaison = true;
        }
    }

    /**
     * A status of exactly "paid" goes through cancelOrder; every other status, such as "livre" or
     * "pending", goes through cancelOrderPending, each with the typed reason and the current user.
     * On success a notice shows for 1500 ms, the table reloads and the panel closes. If an
     * exception is thrown it is logged and the panel stays open with its text.
     */
    public void cancelOrder() {
        if (currentOrder != null) {
            try {
                currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));

                if ("paid".equals(currentOrder.getStatus())) {
                    dlSales.cancelOrder(currentOrder, raison.getText(), app.getAppUserView().getUser().getId());
                } else {
                    dlSales.cancelOrderPending(currentOrder, raison.getText(), app.getAppUserView().getUser().getId());
                }
                new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande annulé.", 1500, NPosition.BOTTOM_RIGHT);
               
                // The table is reloaded to show the new state; currentOrder still holds the
                // cancelled ticket object.
                loadOrder();
                 hideRaison();
                 switchToBtns();
            } catch (BasicException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SQLException ex) {
                Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Checked before the reason panel opens: tickets already cancelled (compared ignoring case) or
     * with a negative total are refused. For example, a total of -12.5 shows the error notice for
     * 2500 ms.
     */
    public void cancel() {
        if (!currentOrder.getStatus().equalsIgnoreCase("cancel") && currentOrder.getTotal() >= 0) {
            showRaison();
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible d'annuler la commande ", 2500, NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * Restores the layout set up in init. The reason text is not cleared, so reopening the panel
     * shows what was typed before.
     */
    public void hideRaison() {
        pane_main.getChildren().clear();
        tableView.setPrefHeight(400);
        pane_main.add(tableView, 0, 0);
        editRaison = false;
    }
    
    /**
     * With a selection, stores the ticket and true in result and closes the stage; without one,
     * nothing happens.
     */
    public void duplicate(){
        if (currentOrder != null) {
          result[0]=currentOrder;
          result[1]=true;
           stage.close();
            
        } 
    }
    
    /**
     * Returns the same array that duplicate writes into.
     */
    public Object[] getResult(){
        return result;
    }
    
    /**
     * footer_print_pane holds only one of footer_btns and footer_cancel at a time; each switch
     * clears it first.
     */
    public void switchToBtns() {
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_btns, 0, 0);
    }

    public void switchToCancel() {
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_cancel, 0, 0);          
    }

    /**
     * Codes are matched case-sensitively, so only "Refund" with a capital R maps to the refund
     * label, while cancel compares "cancel" ignoring case. A null or unknown code gives null.
     */
    private String getStatus(String status) {
        if (status != null) {
            switch (status) {
                case "livre":
                    return "Livrée";
                case "paid":
                    return "Terminée";
                case "cancel":
                    return "Annulée";
                case "pending":
                    return "En cours";
                case "Refund":
                    return "remboursement";
            }
        }
        return null;
    }
}
