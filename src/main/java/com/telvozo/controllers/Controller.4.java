package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.awt.Toolkit;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller {
    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private List<TableInfo> unavailableTables;
    private String typeOrder;

    private Scene scene;

    @FXML
    Button label_qte;

    @FXML
    Button button_plan;
    protected String typeDisplay;
    protected DisplayCustomer displyCustomer;

    private CategoryInfo currentCategory;
    private OKeenProject m_keenProject = null;


    /**
     * The property deactive.plan set to yes opens the compact table popup instead of the full plan
     * view; despite the name, yes means the popup is used.
     */
    public void showPlan() {
        if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
            try {
                unavailableTables = dlSales.getunavailableTables();
                String fxmlFile = "/fxml/popUp_Table.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                TableController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 400);
                scenePop.getStylesheets().add("/styles/styles.css");

                final Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                // scene must already be set, since the popup is owned by its window; an unset
                // scene throws here.
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage, m_App);
                modalStage.show();
                // Open popups are tracked in AppLocal.listPopUp and removed again when hidden, so
                // the list only holds stages still showing.
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        if ((Boolean) result[2]) {
                            TableInfo table = (TableInfo) result[0];
                            int bipper = (Integer) result[1];
                            ticket.setTable(table);
                            AppLocal.table = table;
                            button_plan.setText("Table \n " + table.getNumber());
                        }
                    }
                });

            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // chooseTable tells the plan view it was opened to pick a table; view_back makes its
            // return lead to the register panel.
            AppLocal.chooseTable = true;
            m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
            AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
            AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
        }
    }

    public void showAttente() {
        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelOrderSuivi");
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }

    public void initOrder() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Nouvelle commande");
        alert.setContentText("Êtes-vous sûr ?");
        Optional<ButtonType> result = alert.showAndWait();
        // result.get() assumes the dialog returned a button; any other choice leaves the current
        // basket untouched.
        if (result.get() == ButtonType.OK) {
            initTicket();
            loadPanier();
        }
    }

    public void qtt1() {
        // Digits are appended as text, so the label holds the quantity being typed, e.g. 1 then 2
        // gives "12".
        label_qte.setText(label_qte.getText() + "1");
    }

    public void qtt0() {
        label_qte.setText(label_qte.getText() + "0");
    }

    public void qtt2() {
        label_qte.setText(label_qte.getText() + "2");
    }

    public void qtt3() {
        label_qte.setText(label_qte.getText() + "3");
    }

    public void qtt4() {
        label_qte.setText(label_qte.getText() + "4");
    }

    public void qtt5() {
        label_qte.setText(label_qte.getText() + "5");
    }

    public void qtt6() {
        label_qte.setText(label_qte.getText() + "6");
    }

    public void qtt7() {
        label_qte.setText(label_qte.getText() + "7");
    }

    public void qtt8() {
        label_qte.setText(label_qte.getText() + "8");
    }

    public void qtt9() {
        label_qte.setText(label_qte.getText() + "9");
    }

    public void cleanQtt() {
        // Removes the last typed digit; on an empty label nothing happens.
        if (label_qte.getText().length() >= 1) {
            label_qte.setText(label_qte.getText().substring(0, label_qte.getText().length() - 1));
        }
    }


    /**
     * Pays the whole total in cash. When a table is mandatory and none is chosen, payment is
     * deferred until a table is picked; with the popup, paymentCachPart2 runs from its hide
     * handler, while with the full plan view the ticket is parked in AppLocal.ticketSP and nothing
     * is paid here.
     */
    public void paymentCach() {
        try {
            if (ticket.getLinesCount() > 0) {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");


                        final Stage modalStage = new Stage();
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);
                        controller.init(modalStage, m_App);
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                // The popup result is read as [table, bipper, confirmed]; closing
                                // without confirming leaves the order unpaid and the table unset.
                                if ((Boolean) result[2]) {
                                    TableInfo table = (TableInfo) result[0];
                                    int bipper = (Integer) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        paymentCachPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            }
                        });
                    } else {
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    paymentCachPart2();
                }

            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    public void paymentCachPart2() throws IOException {
        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
        // Amount given equals the total, so a cash payment made here never produces change.
        m_aPaymentInfo.add(new PaymentInfoCash_original(ticket.getTotal(), ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);

    }

    /**
     * Same flow as paymentCach, but the payment recorded is a card ticket named CB for the exact
     * total.
     */
    public void paymentCB() {
        try {
            if (ticket.getLinesCount() > 0) {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");

                        final Stage modalStage = new Stage();
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);
                        controller.init(modalStage, m_App);
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                if ((Boolean) result[2]) {
                                    TableInfo table = (TableInfo) result[0];
                                    int bipper = (Integer) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        paymentCBPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            }
                        });
                    } else {
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    paymentCBPart2();
                }
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    public void paymentCBPart2() throws IOException {
        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
        m_aPaymentInfo.add(new PaymentInfoTicket_1(ticket.getTotal(), "CB", ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);

    }

    /**
     * Finalises a paid order: computes per-line net and tax, numbers the order, saves it, prints
     * customer and kitchen tickets and then resets the basket. An empty ticket only beeps and
     * nothing is saved.
     */
    public void encaisserOrder(TableInfo table, int bipper, String type, List<PaymentInfo> payments) {
        if (ticket.getLinesCount() > 0) {
            ticket.setTable(table);
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {
                for (TicketLineInfo line : ticket.getLines()) {
                    if (line.isNext() == false) {
                        // Each line's amount is treated as tax-inclusive and split back into net
                        // and tax: price 12.0 × multiply 1 − discount 0 at rate 0.2 gives ht 12.0
                        // / 1.2 = 10.0 and tax 2.0. Lines marked next are skipped and keep
                        // whatever amounts they already hold.
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1.0 + line.getTaxRate());
                        line.setHtAmount(ht);
                        // Tax is taken as the remainder rather than ht × rate, so ht plus tax
                        // always adds back to the gross line amount exactly as computed above.
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                        System.out.println(" htamount " + line.getHtAmount());
                    }
                }
                // on le fait pas si c'est negatif.
                if (ticket.getTotal() >= 0.0) {
                    ticket.resetPayments();
                }
                prepareTicketCuisine();


                // The order number is read first and the stored counter is then set to that value
                // plus one. A failure to bump the counter is only logged, so the sale still goes
                // through and the next order can be given the same number.
                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);

                try {
                    dlSales.incrementNumber(numberOrder + 1);
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }

                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                // Payments are attached only now, after resetPayments above, so the list passed in
                // replaces anything the ticket carried; the avoir check further down reads this
                // list back.
                ticket.setPayments(payments);
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new Date());
                PrinterHelper printer = new PrinterHelper();
                boolean serveur = false;
                // The ticket is saved with serveur false only for a call-center setup whose
                // register type is client; any other combination, including missing properties,
                // saves with serveur true.
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equals(m_App.getProperties().getProperty("type.caisse"))) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                // The status must be set before saveTicket so the stored row is marked paid; the
                // entête lookup below relies on the id the save gives the ticket.
                ticket.setStatus("paid");
                dlSales.saveTicket(ticket, m_App.getInventoryLocation(), 0, serveur);
                if ("venteDetail".equals(AppLocal.licence)) {
                    // currentCategory must be non-null in venteDetail mode, otherwise this reload
                    // throws after the ticket has already been saved.
                    loadProduct(currentCategory.getID());
                }
                EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
                printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
                boolean printFond = false;
                if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
                    printFond = true;
                }
                if (m_App.getProperties().getProperty("print.ticketCuisine") != null && "yes".equals(m_App.getProperties().getProperty("print.ticketCuisine")) && printAllproduct()) {
                    if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                        printer.printKitchenTicketsAllProduct(ticket, true, printFond);
                    } else {
                        printer.printKitchenTicketsAllProduct(ticket, false, printFond);
                    }
                }

                // enregistre le nombre de lignes de la commande
                dlSales.saveNbrLines(ticket.getId(), printer.getNombreLignesInCammande());
                // A missing print.avoir property counts as yes, unlike the other print flags,
                // which need an explicit yes.
                if (m_App.getProperties().getProperty("print.avoir") == null || "yes".equals(m_App.getProperties().getProperty("print.avoir"))) {
                    double totalAvoir = 0.0;
                    double change = 0.0;
                    for (PaymentInfo paymentInfo : ticket.getPayments()) {
                        change += paymentInfo.getChange();
                        if ("Ticket Resto".equals(paymentInfo.getName())) {
                            totalAvoir += paymentInfo.getTotal();
                        }
                    }
                    // An avoir slip is printed only when the meal-voucher payments cover the whole
                    // total and some change is owed, e.g. a 15.0 voucher on a 12.0 ticket leaves
                    // 3.0 to hand back as an avoir.
                    if (totalAvoir >= ticket.getTotal() && change > 0.0) {
                        printer.printAvoir(change, enteteTicket);
                    }
                }
                printKitchen(type);
                printLabel();


                if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                    // The ticket is cloned before initTicket below replaces the working ticket, so
                    // the background thread tracks a copy that no longer changes under it.
                    final TicketInfo ticketTracked = (TicketInfo) ticket.clone();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            m_keenProject.trackOrder(ticketTracked);
                        }
                    }).start();
                }


                // Resetting the ticket and reloading the basket come last; every step above reads
                // the finished ticket, so moving these earlier would save or print an empty order.
                initTicket();
                loadPanier();
                if ("window".equals(typeDisplay)) {
                    displyCustomer.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Saves the order as pending rather than paid: no payments are attached, no customer ticket is
     * printed and the address is set to -1. A table already on the ticket is kept and the argument
     * is used only when none is set.
     */
    public void orderAttente(TableInfo table, int bipper, String type) {
        if (ticket.getLinesCount() > 0) {
            if (ticket.getTable() == null) {
                ticket.setTable(table);
            }
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {
                for (TicketLineInfo line : ticket.getLines()) {
                    if (line.isNext() == false) {
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1.0 + line.getTaxRate());
                        line.setHtAmount(ht);
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                    }
                }
                // on le fait pas si c'est negatif.
                if (ticket.getTotal() >= 0.0) {
                    ticket.resetPayments();
                }
                prepareTicketCuisine();


                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);
                try {
                    dlSales.incrementNumber(numberOrder + 1);
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }

                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new Date());
                ticket.setAddress(-1);


                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equals(m_App.getProperties().getProperty("type.caisse"))) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);


                printKitchen(type);
                printLabel();

                initTicket();
                loadPanier();
                if ("window".equals(typeDisplay)) {
                    displyCustomer.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Same table gate as the payment buttons, continuing into encaisserPart2 once a table is
     * known. An empty ticket does nothing here, with no beep unlike the payment buttons.
     */
    public void encaisser() {
        if (ticket.getLinesCount() > 0) {
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables = dlSales.getunavailableTables();
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");

                        final Stage modalStage = new Stage();
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);
                        controller.init(modalStage, m_App);
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);
                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                if ((Boolean) result[2]) {
                                    TableInfo table = (TableInfo) result[0];
                                    int bipper = (Integer) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table \n " + table.getNumber());
                                    try {
                                        encaisserPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            }
                        });
                    } else {
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    encaisserPart2();
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
