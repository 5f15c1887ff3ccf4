/*
 * Drives an order-tracking screen of a JavaFX point-of-sale client. It lists open orders in one of
 * five views (counter, delivery, delivery cash-in, call center, call-center cash-in), shows the
 * selected order's detail, and runs actions on it: accepting, cashing in, cancelling, discounting,
 * reprinting or mapping the route. init must run first, since it fetches the data-logic beans and
 * wires every table. The typeOrder field names the active view; each view button sets it and
 * loadOrders dispatches on it. Selection listeners map a row back to its order through
 * index-aligned lists and set currentOrder, which most actions read.
 */
package com.telvozo.controllers;

import com.google.maps.model.LatLng;
import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.models.HBoxLine;
import com.telvozo.models.HBoxPayment;
import com.telvozo.pos.customers.DataLogicCustomers;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicItems;
import com.telvozo.pos.forms.DataLogicOrder;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JOrderPrint;
import com.telvozo.pos.sales.JPanelOrderLivraison;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.Point;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SALLEINFO;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoView;
import com.telvozo.pos.ticket.TicketInfoViewLV;
import com.telvozo.pos.ticket.TicketInfoViewLivre;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import javax.swing.JFrame;

import org.apache.commons.lang.time.DateUtils;

import se.walkercrou.places.AddressFinderHelper;
import se.walkercrou.places.GoogleServices;

/**
 * Holds the FXML-injected widgets and the state of the active view. Each order list is paired with
 * a list of display rows built from it in one pass, so a row's index in the display list is also
 * the index of its TicketInfo in the order list.
 */
public class SuiviController {

    /**
     * Application context set by init; it supplies the data-logic beans, the configuration
     * properties read throughout, and the logged-in user whose role selects which queries run.
     */
    protected AppView m_App;

    @FXML
    Button btn_reclame_order;

    @FXML
    GridPane grid_reclame;

    @FXML
    FlowPane button_salles;

    @FXML
    GridPane orders_pane;

    @FXML
    TableView tableView;

    @FXML
    TableView tableViewLV;
    
    @FXML
    TableView tableViewCallCenter;

    @FXML
    Pane pane_table;

    /**
     * Columns of the counter table; init binds each one by property name to the getters of
     * TicketInfoView rows.
     */
    @FXML
    TableColumn num_order;

    @FXML
    TableColumn table_order;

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

    /**
     * Columns of the delivery table; init binds each one by property name to TicketInfoViewLV rows
     * built by loadOrderLV.
     */
    @FXML
    TableColumn num_orderLV;

    @FXML
    TableColumn hour_orderLV;

    @FXML
    TableColumn prevue_orderLV;

    @FXML
    TableColumn customer_orderLV;

    @FXML
    TableColumn city_orderLV;

    @FXML
    TableColumn payment_orderLV;

    @FXML
    TableColumn total_orderLV;

    @FXML
    TableColumn serveur_orderLV;

    @FXML
    TableColumn livreur_orderLV;
    
    
    /**
     * Columns of the call-center table, bound to TicketInfoViewLV rows like the delivery table;
     * the print column gets its own cell factory in init.
     */
    @FXML
    TableColumn num_orderCallCenter;

    @FXML
    TableColumn hour_orderCallCenter;

    @FXML
    TableColumn prevue_orderCallCenter;

    @FXML
    TableColumn customer_orderCallCenter;

    @FXML
    TableColumn city_orderCallCenter;

    @FXML
    TableColumn payment_orderCallCenter;

    @FXML
    TableColumn total_orderCallCenter;

    @FXML
    TableColumn serveur_orderCallCenter;

    @FXML
    TableColumn livreur_orderCallCenter;
    
    @FXML
    TableColumn print_orderCallCenter;

    /**
     * Detail of the selected order, filled with HBoxLine rows by loadPanier and emptied by
     * clearPanier.
     */
    @FXML
    ListView list_detail;

    /**
     * Payments entered on the cash-in keypad, one HBoxPayment row each, rebuilt by loadPayment.
     */
    @FXML
    ListView list_payment;

    @FXML
    Label num_order_label;

    @FXML
    Label total_order_label;

    @FXML
    GridPane pane_btn_order;

    @FXML
    GridPane pane_btn_orderEMP;

    @FXML
    GridPane pane_btn_orderLV;

    @FXML
    FlowPane pane_carte;

    @FXML
    GridPane maj_pane;
    
    @FXML
    GridPane grid_btn_lv;

    @FXML
    Label label_prevue;

    @FXML
    Label label_address;

    @FXML
    Button label_trajet;

    @FXML
    Button btn_accpet;

    @FXML
    Button btn_cancel_lv;

    @FXML
    Label label_client;

    @FXML
    Button btn_encaisse;

    @FXML
    Button btn_livrer;

    @FXML
    GridPane pane_maj_order;

    @FXML
    GridPane pane_maj_lv;

    /**
     * Checkbox column of the cash-in table; its header graphic is select_all, and each cell's
     * checkbox writes back to the row's selected flag.
     */
    @FXML
    TableColumn checkCol;

    /**
     * Columns of the cash-in table, bound by property name to TicketInfoViewLivre rows built by
     * the two cash-in loaders.
     */
    @FXML
    TableColumn num_orderLivre;

    @FXML
    TableColumn hour_orderLivre;

    @FXML
    TableColumn prevue_orderLivre;

    @FXML
    TableColumn customer_orderLivre;

    @FXML
    TableColumn city_orderLivre;

    @FXML
    TableColumn payment_orderLivre;

    @FXML
    TableColumn total_orderLivre;

    @FXML
    TableColumn serveur_orderLivre;

    @FXML
    TableColumn livreur_orderLivre;

    @FXML
    TableView tableViewLivre;

    @FXML
    GridPane right_pane;

    @FXML
    GridPane right_pane_decaissement;

    @FXML
    GridPane right_pane_order;
    
    @FXML
    GridPane pane_lvCallCenter;
    
    @FXML
    Button btn_majLV;
    
    @FXML
    Button btn_printLV;

    /**
     * Orders ticked in the cash-in table, rebuilt from the checkboxes by prepareOrders and
     * consumed and cleared by encaisseLivree.
     */
    private List<TicketInfo> ordersChoisi;

    /**
     * label_total shows the sum of the ticked orders, label_price the amount typed on the keypad,
     * and label_reste what is still to pay.
     */
    @FXML
    Label label_total;

    @FXML
    Label label_price;

    @FXML
    Label label_reste;

    @FXML
    FlowPane pane_payment;

    /**
     * Digit keys of the cash-in keypad; each appends its digit to label_price, and changeStatus
     * enables or disables the whole keypad at once.
     */
    @FXML
    Button btn_7;
    @FXML
    Button btn_8;
    @FXML
    Button btn_9;
    @FXML
    Button btn_6;
    @FXML
    Button btn_5;
    @FXML
    Button btn_4;
    @FXML
    Button btn_3;
    @FXML
    Button btn_2;
    @FXML
    Button btn_1;
    @FXML
    Button btn_0;

    /**
     * Payment-type keys: each parses label_price, caps the amount at what remains, and records a
     * payment of its type through addPayment.
     */
    @FXML
    Button btn_cash;

    @FXML
    Button btn_CB;

    @FXML
    Button btn_TR;

    @FXML
    Button btn_point;
    @FXML
    Button btn_back;

    @FXML
    Button btn_cheque;

    /**
     * Delivery-person filter of the cash-in views; its first item is the string "TOUT" and the
     * rest are LivreurInfo objects, so its list is typed Object.
     */
    @FXML
    ComboBox livreurCombo;

    /**
     * Backing list of livreurCombo, mixing the "TOUT" string with LivreurInfo entries.
     */
    private ObservableList<Object> data;
    /**
     * observablePayment is the list shown by list_payment; m_listPayment holds the same
     * HBoxPayment rows while loadPayment rebuilds them.
     */
    private ObservableList observablePayment;

    private List<HBoxPayment> m_listPayment;

    private Scene scene;

    /**
     * Order picked in whichever table is visible. Every loader resets it to null, and most actions
     * check it before use.
     */
    private TicketInfo currentOrder;

    /**
     * Print header of currentOrder, loaded together with its lines when a row is selected; print
     * does nothing while it is null.
     */
    private EnteteInfo enteteTicket;

    private List<TableInfo> tables;

    private boolean emp;

    /**
     * Active view: one of "emp", "lv", "decaissement", "callCenter" or "callCenterdecaissement".
     * loadOrders dispatches on it, and loadSalles reads it to highlight the matching button.
     */
    private String typeOrder;

    private int salleID;

    /**
     * Remote client used for the travel duration in loadInfoOrderLV and for the route points in
     * showMap.
     */
    GoogleServices client;
    /**
     * Distinct printers found by prepareReclame or prepareTicketCuisine; both clear it first and
     * add a printer only if no entry has the same id.
     */
    private List<PrinterInfo> printers;
    /**
     * Delivery address of the selected order, set by loadInfoOrderLV and read by showMap for the
     * route end point.
     */
    private AddressInfo address;

    private DataLogicCustomers dlCustomers;

    /**
     * Counter rows show the order date as day-month-year and the time as hours and minutes on a
     * 24-hour clock.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    private final static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    /**
     * Rows of the cash-in table, built by the cash-in loaders in the same order as ordersLivre;
     * prepareOrders relies on that shared index.
     */
    List<TicketInfoViewLivre> items;

    private DataLogicSales dlSales;

    private DataLogicItems dlItems;

    private DataLogicOrder dlOrders;

    private List<SALLEINFO> salles;
    private List<Button> btnSalles;

    private List<Button> btnTables;

    /**
     * Each order list below pairs with the row list after it or with items: ordersEmporte with
     * itemsEmporte, ordersLV with itemsLV, ordersCallCenter with itemsCallCenter, and ordersLivre
     * with items.
     */
    private List<TicketInfo> ordersEmporte;
    private List<TicketInfoView> itemsEmporte;
    private List<TicketInfo> ordersLV;
    private List<TicketInfoViewLV> itemsLV;
    private List<TicketInfoViewLV> itemsCallCenter;
    private List<TicketInfo> ordersLivre;
    private List<TicketInfo> ordersCallCenter;
    private List<TicketInfo> ordersCallCenterLivre;

    /**
     * listLivreurs holds the delivery people as loaded; livreurs is the combo's list with "TOUT"
     * in front.
     */
    private List<LivreurInfo> listLivreurs;
    private List<Object> livreurs;

    /**
     * Addresses of the rows in the delivery or call-center table, in row order, filled by those
     * loaders; loadMap puts one marker per entry.
     */
    private List<AddressInfo> addresses;

    /**
     * Partial payments entered for the ticked cash-in orders; encaisseLivree spends their amounts
     * across the orders and then clears the list.
     */
    private List<PaymentInfo> m_aPaymentInfo;

    @FXML
    Button encaisser_livrer;

    /**
     * Amount still to pay for the ticked orders. prepareOrders sets it to their total, addPayment
     * lowers it and rounds it to two decimals, and removing a payment row adds that payment back.
     */
    private double remaining;

    private CheckBox select_all = new CheckBox();

    /**
     * Current delivery-person filter: "TOUT" for all, or the id of the LivreurInfo picked in
     * livreurCombo.
     */
    private String livreur;
    private OKeenProject m_keenProject = null;
    /**
     * Width in pixels of the right-hand column, used by loadRightViewLV to size its buttons.
     */
    private double widthRightPart;
    /**
     * Order lines to send to the kitchen, filled by prepareTicketCuisine and passed to
     * printKitchen.
     */
    private List<TicketLineInfo> productToSend;
    private FilerUtils m_FilerUtils = null;

    /**
     * Wires the controller to the application and the scene, fetches the data-logic beans, binds
     * every table column, installs the selection listeners and opens the counter view. It must run
     * before any other method, since they all read fields set here.
     */
    public void init(AppView app, Scene scene) throws BasicException {
        this.m_App = app;
        m_FilerUtils = FilerUtils.getInstance();
        m_keenProject = OKeenProject.getInstance();
        this.scene=scene;
        // Thirty percent of the screen width minus 8 pixels: a 1920-pixel-wide screen gives 576 -
        // 8 = 568.
        this.widthRightPart = (AppVarUtils.getScreenDimension().getWidth() * 0.3)-8;
        System.out.println("++++++++++++++++++++++ widthRightPart : " + widthRightPart);
        this.printers = new ArrayList<>();
        this.productToSend = new ArrayList<>();
        this.addresses = new ArrayList<>();
        this.m_aPaymentInfo = new ArrayList<>();
        this.ordersChoisi = new ArrayList<>();
        this.items = new ArrayList<>();
        this.client = new GoogleServices();
        this.livreurs = new ArrayList();
        livreur = "TOUT";
        this.observablePayment = FXCollections.observableArrayList();
        this.m_listPayment = new ArrayList<>();
        // The beans are looked up by class name and stored before any loader runs, since every
        // loader queries through them.
        this.dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        this.dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.pos.forms.DataLogicOrder");
        this.dlCustomers = (DataLogicCustomers) m_App.getBean("com.telvozo.pos.customers.DataLogicCustomers");
        this.dlItems = (DataLogicItems) m_App.getBean("com.telvozo.pos.forms.DataLogicItems");
        m_keenProject.setDlItems(dlItems);

        // "TOUT" is put first so the combo's first entry removes the filter, followed by every
        // delivery person in the order returned.
        this.listLivreurs = dlSales.getLivreurs();
        livreurs.add("TOUT");
        livreurs.addAll(listLivreurs);
        data = FXCollections.observableArrayList(livreurs);
        livreurCombo.setItems(data);
        // Picking an entry sets the livreur filter and reloads the delivery cash-in list; a
        // BasicException is logged and the table keeps its old rows.
        livreurCombo.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                if (livreurCombo.getSelectionModel().getSelectedItem() == "TOUT") {
                    livreur = "TOUT";
                    try {
                        loadOrderDecaissement();
                    } catch (BasicException ex) {
                        Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Any other item is a LivreurInfo; the null check covers a selection that has
                    // been cleared.
                    LivreurInfo livreurInfo = (LivreurInfo) livreurCombo.getSelectionModel().getSelectedItem();
                    if (livreurInfo != null) {
                        livreur = livreurInfo.getId();
                        try {
                            loadOrderDecaissement();
                        } catch (BasicException ex) {
                            Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        this.salles = dlSales.getSalles();
        this.btnSalles = new ArrayList<Button>();
        this.btnTables = new ArrayList<Button>();

        // The counter table is shown first, matching typeOrder "emp" set further down.
        orders_pane.getChildren().clear();
        orders_pane.add(tableView, 0, 0);

        // PropertyValueFactory finds each value through the getter named after the property, such
        // as getNumOrder for "numOrder".
        this.num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        this.table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
        this.date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
        this.hour_order.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
        this.type_order.setCellValueFactory(new PropertyValueFactory<>("typeOrder"));
        this.etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
        this.total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        this.serveur_order.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));
        // On a new selection in the counter table, the row is mapped back to its order. The
        // order's header, stored lines and external lines are loaded, and the detail list is
        // filled.
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                // The index is -1 when the selection is cleared, for example when setItems
                // replaces the rows; nothing is loaded then.
                if (tableView.getSelectionModel().getSelectedIndex() != -1) {
                    int row = itemsEmporte.indexOf(tableView.getSelectionModel().getSelectedItem());
                    if (row != -1) {
                        // The selected item is looked up in the unsorted view list, which is built
                        // from ordersEmporte in the same order.
                        currentOrder = ordersEmporte.get(row);
                        try {
                            enteteTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                            // External lines are appended after the stored lines, so the detail
                            // lists them last.
                            List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
                            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
                            lines.addAll(linesExterne);
                            currentOrder.setLines(lines);
                            loadPanier();
                        } catch (BasicException ex) {
                            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        this.num_orderLV.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        this.hour_orderLV.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
        this.prevue_orderLV.setCellValueFactory(new PropertyValueFactory<>("prevueOrder"));
        this.customer_orderLV.setCellValueFactory(new PropertyValueFactory<>("customerOrder"));
        this.city_orderLV.setCellValueFactory(new PropertyValueFactory<>("cityOrder"));
        this.payment_orderLV.setCellValueFactory(new PropertyValueFactory<>("paymentOrder"));
        this.total_orderLV.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        this.serveur_orderLV.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));
        this.livreur_orderLV.setCellValueFactory(new PropertyValueFactory<>("livreurOrder"));

        // On a new selection in the delivery table, the right-hand buttons are laid out for the
        // order's state, then its detail and address are loaded.
        tableViewLV.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                if (tableViewLV.getSelectionModel().getSelectedIndex() != -1) {
                    int row = itemsLV.indexOf(tableViewLV.getSelectionModel().getSelectedItem());
                    if (row != -1) {
                        currentOrder = ordersLV.get(row);
                        loadRightViewLV();
                        try {
                            loadInfoOrderLV();
                        } catch (BasicException ex) {
                            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
        
        
        this.num_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        this.hour_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
        this.prevue_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("prevueOrder"));
        this.customer_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("customerOrder"));
        this.city_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("cityOrder"));
        this.payment_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("paymentOrder"));
        this.total_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        this.serveur_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));
        this.livreur_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("livreurOrder"));

        // Cell factory for the call-center print column: a cell shows a 30 by 30 printer icon when
        // its value is the string "true" and no graphic otherwise. Because cells are reused,
        // setGraphic(null) clears an icon left by an earlier row.
        Callback<TableColumn<TicketInfoViewLV, String>, TableCell<TicketInfoViewLV, String>> cellFactory
                = new Callback<TableColumn<TicketInfoViewLV, String>, TableCell<TicketInfoViewLV, String>>() {
            public TableCell call(final TableColumn<TicketInfoViewLV, String> param) {
                final TableCell<TicketInfoViewLV, String> cell = new TableCell<TicketInfoViewLV, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null && "true".equals(item)) {
                            try {
                                Image img_logo = new Image(getClass().getResource("/com/telvozo/images/print-flat.png").toURI().toString(), 30, 30, false, false);
                                setGraphic(new ImageView(img_logo));
                            } catch (URISyntaxException ex) {
                                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };

        this.print_orderCallCenter.setCellFactory(cellFactory);

        // The print column reads each row's orderAccepted value, which loadOrderCallCenter sets to
        // "true" only for accepted orders.
        this.print_orderCallCenter.setCellValueFactory(new PropertyValueFactory<>("orderAccepted"));

        // On a new selection in the call-center table, the order comes from ordersCallCenter and
        // goes through the same steps as a delivery order.
        tableViewCallCenter.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                if (tableViewCallCenter.getSelectionModel().getSelectedIndex() != -1) {
                    int row = itemsCallCenter.indexOf(tableViewCallCenter.getSelectionModel().getSelectedItem());
                    if (row != -1) {
                        currentOrder = ordersCallCenter.get(row);
                        loadRightViewLV();
                        try {
                            loadInfoOrderLV();
                        } catch (BasicException ex) {
                            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        this.num_orderLivre.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        this.hour_orderLivre.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
        this.prevue_orderLivre.setCellValueFactory(new PropertyValueFactory<>("prevueOrder"));
        this.customer_orderLivre.setCellValueFactory(new PropertyValueFactory<>("customerOrder"));
        this.city_orderLivre.setCellValueFactory(new PropertyValueFactory<>("cityOrder"));
        this.payment_orderLivre.setCellValueFactory(new PropertyValueFactory<>("paymentOrder"));
        this.total_orderLivre.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        this.serveur_orderLivre.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));
        this.livreur_orderLivre.setCellValueFactory(new PropertyValueFactory<>("livreurOrder"));

        // The table and the check column must be editable for the checkboxes in the cells to react
        // to clicks.
        tableViewLivre.setEditable(true);
        checkCol.setEditable(true);
        checkCol.setGraphic(select_all);
        // Ticking or unticking the header box sets every row's selected flag, rebuilds the table
        // so the cell checkboxes show the new state, and recomputes the ticked orders and totals.
        select_all.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                for (TicketInfoViewLivre item : items) {
                    item.setSelectd(newValue);
                }
                loadItemsInTables();
                prepareOrders();
            }
        });

        // A new CheckBox is made each time a cell asks for its value; it starts from the row's
        // selected flag, and toggling it writes back to the row and recomputes the ticked orders.
        checkCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<TicketInfoViewLivre, CheckBox>, ObservableValue<CheckBox>>() {

            @Override
            public ObservableValue<CheckBox> call(TableColumn.CellDataFeatures<TicketInfoViewLivre, CheckBox> arg0) {
                TicketInfoViewLivre order = arg0.getValue();
                CheckBox checkBox = new CheckBox();
                checkBox.selectedProperty().setValue(order.isSelected());
                checkBox.selectedProperty().addListener(new ChangeListener<Boolean>() {

                    public void changed(ObservableValue<? extends Boolean> ov,
                            Boolean old_val, Boolean new_val) {
                        order.setSelectd(new_val);
                        prepareOrders();
                    }
                });
                return new SimpleObjectProperty<>(checkBox);
            }
        });

        // The screen opens on the counter view; loadSalles reads typeOrder to highlight the
        // matching button, so typeOrder is set before it.
        this.emp = true;
        this.typeOrder = "emp";
        this.salleID = -1;

        pane_btn_order.getChildren().clear();

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderEMP, 0, 0);

        right_pane.getChildren().clear();
        right_pane.add(right_pane_order, 0, 0);

        loadSalles();
        loadOrderEmporte();

    }

    /**
     * Loads the header and lines of the selected delivery order and shows its customer, address,
     * expected time and travel duration. currentOrder must be set and have a customer, since
     * getName is called on it directly.
     */
    public void loadInfoOrderLV() throws BasicException {

        enteteTicket = dlSales.getEnteteByTicket(currentOrder.getId());
        List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
        lines.addAll(linesExterne);
        currentOrder.setLines(lines);
        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(grid_btn_lv, 0, 0);
        // The address is fetched by the id stored on the order; a null result leaves the address
        // label empty and skips the duration lookup.
        address = dlCustomers.getAddressID(currentOrder.getAddress());
        String duration = "";
        // The duration is asked for only when the customer address has text and a restaurant
        // address is configured, from the restaurant's stored latitude and longitude to the
        // customer's; otherwise the label reads just " de trajet".
        if (address != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
            duration = client.duration(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
        }
        label_trajet.setText(duration + " de trajet");
        // The expected-time label is updated only when the order carries a delivery time.
        if (currentOrder.getTempsLv() != null) {
            label_prevue.setText("prevue dans " + currentOrder.getTempsLv());
        }

        label_client.setText(currentOrder.getCustomer().getName());
        // The address is shown as street, then postcode and city, for example "rue, 12345 City".
        label_address.setText(address == null ? "" : address.getAddress() + ", " + address.getZipCode() + " " + address.getCity());
        maj_pane.setVisible(true);
        maj_pane.getChildren().clear();
        maj_pane.add(pane_maj_lv, 0, 0);
        loadPanier();
    }

    /**
     * Called when the screen is shown again. If another screen has set AppLocal.loadCallCenter, it
     * switches to the call-center view and resets the flag; otherwise it reloads the active view.
     */
    public void load() {

        loadSalles();
        if (AppLocal.loadCallCenter) {
            try {
                typeOrder = "callCenter";
                // loadSalles has just rebuilt the view buttons, so the index used by
                // changeColorCallCenter matches the new list.
                changeColorCallCenter();
                loadOrderCallCenter();
                AppLocal.loadCallCenter = false;
            } catch (BasicException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                loadOrders();
            } catch (BasicException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Fills the detail list from currentOrder. For each line not flagged next it adds the line,
     * its free supplements and removed ingredients, then each product of the line with the
     * supplements and removals tied to it, then any line discount; an order discount comes last.
     * Does nothing when no order is selected.
     */
    public void loadPanier() {
        if (currentOrder != null) {
            num_order_label.setText("Commande N°" + String.valueOf(currentOrder.getNumero_order()));
            total_order_label.setText(currentOrder.printTotal());
            list_detail.getItems().clear();

            List<HBoxLine> list = new ArrayList<>();
            for (TicketLineInfo line : currentOrder.getLines()) {
                if (!line.isNext()) {
                    HBoxLine componentLine = new HBoxLine(line);
                    list.add(componentLine);
                    for (OptionItemOrder supplement : line.getListSupplements()) {
                        // A supplement with product id -1 belongs to the line itself rather than
                        // to one of its products.
                        if (supplement.getIdProduct() == -1) {
                            // With "deactive.quantity" set to "yes", a supplement is shown once
                            // per unit at its per-unit price: price 3.0 with 3 units gives three
                            // rows priced 1.00 each.
                            if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                                for (int i = 0; i < supplement.getNumberOption(); i++) {
                                    HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice() / supplement.getNumberOption()));
                                    list.add(componentLineOption);
                                }
                            } else {
                                // Otherwise one row carries the total quantity and the price times
                                // the line multiplier: multiplier 2, 3 units at 3.0 gives "+6
                                // name" priced 6.00.
                                if (supplement.getNumberOption() > 1) {
                                    HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply() * supplement.getNumberOption()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice() * line.getMultiply()));
                                    list.add(componentLineOption);
                                } else {
                                    // A single-unit supplement shows a quantity only when the line
                                    // is multiplied: multiplier 2 at 1.5 gives "+2 name" priced
                                    // 3.00.
                                    if (line.getMultiply() > 1) {
                                        HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice() * line.getMultiply()));
                                        list.add(componentLineOption);
                                    } else {
                                        HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice()));
                                        list.add(componentLineOption);
                                    }
                                }
                            }
                        }
                    }
                    // A removed ingredient with product id -1 belongs to the line and is shown as
                    // " sans " followed by its name, without a price.
                    for (ItemOrderInfo ingredient : line.getListIngredients()) {
                        if (ingredient.getIdProduct() == -1) {
                            HBoxLine componentLineIngredient = new HBoxLine(" sans " + ingredient.getNameSupplement());
                            list.add(componentLineIngredient);
                        }
                    }
                    // Each product inside the line, such as a menu's contents, gets its own row;
                    // the line multiplier appears as a quantity only when it is above 1.
                    for (ProductTicket item : line.getListProducts()) {
                        if (line.getMultiply() > 1) {
                            HBoxLine componentLineItem = new HBoxLine(" " + printQuantity(line.getMultiply()) + " " + item.getNameProduct(), item.printPrice());
                            list.add(componentLineItem);
                        } else {
                            HBoxLine componentLineItem = new HBoxLine(" " + item.getNameProduct(), item.printPrice());
                            list.add(componentLineItem);
                        }
                        for (OptionItemOrder supplement : line.getListSupplements()) {
                            // A supplement belongs to this product only when product id, carte id
                            // and carte index all match, so two identical products of one menu
                            // keep their options apart.
                            if (supplement.getIdProduct() == item.getIdProduct() && supplement.getIdCarte() == item.getIdCarte() && supplement.getIndex_carte() == item.getIndex_carte()) {
                                if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                                    for (int i = 0; i < supplement.getNumberOption(); i++) {
                                        HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), supplement.printPrice());
                                        list.add(componentLineOption);
                                    }
                                } else {
                                    if (supplement.getNumberOption() > 1) {
                                        // Here the price is multiplied by both the line multiplier
                                        // and the unit count: 1.5 with multiplier 2 and 3 units
                                        // gives "+6 name" priced 9.00.
                                        HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply() * supplement.getNumberOption()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice() * line.getMultiply() * supplement.getNumberOption()));
                                        list.add(componentLineOption);
                                    } else {
                                        if (line.getMultiply() > 1) {
                                            HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice() * line.getMultiply()));
                                            list.add(componentLineOption);
                                        } else {
                                            HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice()));
                                            list.add(componentLineOption);
                                        }
                                    }
                                }

                            }
                        }

                        // Removed ingredients are matched to the product with the same three keys
                        // as supplements.
                        for (ItemOrderInfo ingredient : line.getListIngredients()) {
                            if (ingredient.getIdProduct() == item.getIdProduct() && ingredient.getIdCarte() == item.getIdCarte() && ingredient.getIndex_carte() == item.getIndex_carte()) {
                                HBoxLine componentLineIngredient = new HBoxLine(" sans " + ingredient.getNameSupplement());
                                list.add(componentLineIngredient);
                            }
                        }
                    }
                    // The discount label is the line's own label when set, "Offert" for 100,
                    // otherwise "promotion" with the value cut to an integer: 15.5 gives
                    // "promotion 15%". The amount shown is the line's discount value.
                    if (line.getValueDiscount() > 0) {
                        String name = "";
                        if (line.getLabelDiscount() != null) {
                            name = line.getLabelDiscount();
                        } else if (line.getValueDiscount() == 100) {
                            name = "Offert";
                        } else {
                            name = "promotion " + (int) line.getValueDiscount() + "%";
                        }
                        HBoxLine componentLineDiscount = new HBoxLine(" " + name, "-" + Formats.CURRENCY.formatValue(line.getDiscount()));
                        list.add(componentLineDiscount);
                    }
                }
            }
            // An order-level discount of type "pourcentage" shows its rate, for example "Promotion
            // globale 10%"; other types show only "Promotion globale".
            if (currentOrder.getDiscount() > 0) {
                String text = "pourcentage".equals(currentOrder.getTypeDiscount()) ? "Promotion globale " + (int) currentOrder.getDiscount() + "%" : "Promotion globale";
                HBoxLine componentLineDiscount = new HBoxLine(text, "-" + currentOrder.printDiscount());
                list.add(componentLineDiscount);
            }

            // The built rows replace the list's contents in a single call.
            ObservableList observableList = FXCollections.observableArrayList();
            observableList.setAll(list);
            list_detail.setItems(observableList);
        }

    }

    /**
     * Rebuilds the row of view buttons. The Comptoir button is always added; Livraison and
     * Décaissement need the licence "livraison"; Call Center and Décaissement Call Center need
     * "call.center" = "yes" and "type.caisse" = "Serveur". The button order matters to
     * changeColorCallCenter.
     */
    public void loadSalles() {
        if (btnSalles.size() > 0) {
            for (Button btn : btnSalles) {
                if (btn.getStyleClass().contains("btn-salle-selected")) {
                    btn.getStyleClass().remove("btn-salle-selected");
                }
                if (!btn.getStyleClass().contains("btn-salle")) {
                    btn.getStyleClass().add("btn-salle");
                }
            }
        }
        // The old buttons are removed from the pane and from btnSalles before new ones are made,
        // so repeated calls never pile up buttons.
        button_salles.getChildren().clear();
        btnSalles.clear();
        Button btnEmporter = new Button("Comptoir");
        btnEmporter.setPrefWidth(140);
        btnEmporter.setPrefHeight(40);
        button_salles.getChildren().add(btnEmporter);
        btnSalles.add(btnEmporter);
        // The new button starts highlighted when its view is the active one, so a rebuild keeps
        // the highlight.
        if ("emp".equals(typeOrder)) {
            btnEmporter.getStyleClass().add("btn-salle-selected");
        } else {
            btnEmporter.getStyleClass().add("btn-salle");
        }

        // Switches to the counter view, then moves the highlight: every button gets the plain
        // style and this one the selected style. If the reload throws, the highlight is left
        // unchanged.
        btnEmporter.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                emp = true;
                typeOrder = "emp";
                try {
                    loadOrderEmporte();
                    for (Button btn : btnSalles) {
                        if (btn.getStyleClass().contains("btn-salle-selected")) {
                            btn.getStyleClass().remove("btn-salle-selected");
                        }
                        if (!btn.getStyleClass().contains("btn-salle")) {
                            btn.getStyleClass().add("btn-salle");
                        }
                    }
                    if (btnEmporter.getStyleClass().contains("btn-salle")) {
                        btnEmporter.getStyleClass().remove("btn-salle");
                    }
                    if (!btnEmporter.getStyleClass().contains("btn-salle-selected")) {
                        btnEmporter.getStyleClass().add("btn-salle-selected");
                    }
                } catch (BasicException ex) {
                    Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        if ("livraison".equals(AppLocal.licence)) {
            Button btnLV = new Button("Livraison");
            btnLV.setPrefWidth(140);
            btnLV.setPrefHeight(40);
            button_salles.getChildren().add(btnLV);
            btnSalles.add(btnLV);
            if ("lv".equals(typeOrder)) {
                btnLV.getStyleClass().add("btn-salle-selected");
            } else {
                btnLV.getStyleClass().add("btn-salle");
            }
            btnLV.getStyleClass().add("btn-salle");
            btnLV.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    // Switches to the delivery view; the highlight moves even when the reload
                    // throws, because the styling runs after the try block.
                    emp = true;
                    typeOrder = "lv";
                    try {
                        loadOrderLV();
                    } catch (BasicException ex) {
                        Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    for (Button btn : btnSalles) {
                        if (btn.getStyleClass().contains("btn-salle-selected")) {
                            btn.getStyleClass().remove("btn-salle-selected");
                        }
                        if (!btn.getStyleClass().contains("btn-salle")) {
                            btn.getStyleClass().add("btn-salle");
                        }
                    }
                    if (btnLV.getStyleClass().contains("btn-salle")) {
                        btnLV.getStyleClass().remove("btn-salle");
                    }
                    if (!btnLV.getStyleClass().contains("btn-salle-selected")) {
                        btnLV.getStyleClass().add("btn-salle-selected");
                    }
                }
            });

            Button btnDecaissement = new Button("Décaissement");
            btnDecaissement.setPrefWidth(140);
            btnDecaissement.setPrefHeight(40);
            button_salles.getChildren().add(btnDecaissement);
            btnSalles.add(btnDecaissement);
            if ("decaissement".equals(typeOrder)) {
                btnDecaissement.getStyleClass().add("btn-salle-selected");
            } else {
                btnDecaissement.getStyleClass().add("btn-salle");
            }
            btnDecaissement.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    // Opening the cash-in view starts with the keypad disabled and no total, since
                    // no order is ticked yet.
                    emp = true;
                    typeOrder = "decaissement";
                    try {
                        loadOrderDecaissement();
                        changeStatus(true);
                        label_total.setText("");
                        encaisser_livrer.setDisable(true);
                    } catch (BasicException ex) {
                        Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    for (Button btn : btnSalles) {
                        if (btn.getStyleClass().contains("btn-salle-selected")) {
                            btn.getStyleClass().remove("btn-salle-selected");
                        }
                        if (!btn.getStyleClass().contains("btn-salle")) {
                            btn.getStyleClass().add("btn-salle");
                        }
                    }
                    if (btnDecaissement.getStyleClass().contains("btn-salle")) {
                        btnDecaissement.getStyleClass().remove("btn-salle");
                    }
                    if (!btnDecaissement.getStyleClass().contains("btn-salle-selected")) {
                        btnDecaissement.getStyleClass().add("btn-salle-selected");
                    }

                    // The cash-in view swaps in the checkbox table and the carte pane, hides the
                    // update pane and empties the detail.
                    pane_btn_order.getChildren().clear();
                    pane_btn_order.add(pane_btn_orderLV, 0, 0);
                    orders_pane.getChildren().clear();
                    orders_pane.add(tableViewLivre, 0, 0);
                    pane_btn_orderLV.getChildren().clear();
                    pane_btn_orderLV.add(pane_carte, 0, 0);
                    maj_pane.setVisible(false);
                    clearPanier();

                }
            });

        }

        // The call-center buttons are added only on a register configured as "Serveur" with
        // "call.center" set to "yes".
        if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "Serveur".equals(m_App.getProperties().getProperty("type.caisse"))) {

            Button btnLV = new Button("Call Center");
            btnLV.setPrefWidth(140);
            btnLV.setPrefHeight(40);
            button_salles.getChildren().add(btnLV);
            btnSalles.add(btnLV);
            if ("callCenter".equals(typeOrder)) {
                btnLV.getStyleClass().add("btn-salle-selected");
            } else {
                btnLV.getStyleClass().add("btn-salle");
            }

            btnLV.getStyleClass().add("btn-salle");
            btnLV.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    emp = true;
                    typeOrder = "callCenter";
                    try {
                        loadOrderCallCenter();
                    } catch (BasicException ex) {
                        Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    for (Button btn : btnSalles) {
                        if (btn.getStyleClass().contains("btn-salle-selected")) {
                            btn.getStyleClass().remove("btn-salle-selected");
                        }
                        if (!btn.getStyleClass().contains("btn-salle")) {
                            btn.getStyleClass().add("btn-salle");
                        }
                    }
                    if (btnLV.getStyleClass().contains("btn-salle")) {
                        btnLV.getStyleClass().remove("btn-salle");
                    }
                    if (!btnLV.getStyleClass().contains("btn-salle-selected")) {
                        btnLV.getStyleClass().add("btn-salle-selected");
                    }
                }
            });

            Button btnDecaissement = new Button("Décaissement Call Center");
            btnDecaissement.setPrefWidth(200);
            btnDecaissement.setPrefHeight(40);
            button_salles.getChildren().add(btnDecaissement);
            btnSalles.add(btnDecaissement);
            if ("callCenterdecaissement".equals(typeOrder)) {
                btnDecaissement.getStyleClass().add("btn-salle-selected");
            } else {
                btnDecaissement.getStyleClass().add("btn-salle");
            }
            btnDecaissement.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    // Same as the delivery cash-in button, but the list comes from the call-center
                    // cash-in loader.
                    emp = true;
                    typeOrder = "callCenterdecaissement";
                    try {
                        loadDecaissementCallCenter();
                        changeStatus(true);
                        label_total.setText("");
                        encaisser_livrer.setDisable(true);
                    } catch (BasicException ex) {
                        Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    for (Button btn : btnSalles) {
                        if (btn.getStyleClass().contains("btn-salle-selected")) {
                            btn.getStyleClass().remove("btn-salle-selected");
                        }
                        if (!btn.getStyleClass().contains("btn-salle")) {
                            btn.getStyleClass().add("btn-salle");
                        }
                    }
                    if (btnDecaissement.getStyleClass().contains("btn-salle")) {
                        btnDecaissement.getStyleClass().remove("btn-salle");
                    }
                    if (!btnDecaissement.getStyleClass().contains("btn-salle-selected")) {
                        btnDecaissement.getStyleClass().add("btn-salle-selected");
                    }

                    pane_btn_order.getChildren().clear();
                    pane_btn_order.add(pane_btn_orderLV, 0, 0);
                    orders_pane.getChildren().clear();
                    orders_pane.add(tableViewLivre, 0, 0);
                    pane_btn_orderLV.getChildren().clear();
                    pane_btn_orderLV.add(pane_carte, 0, 0);
                    maj_pane.setVisible(false);
                    clearPanier();

                }
            });

        }

    }

    /**
     * Loads the counter orders and rebuilds their rows and panes. "deactive.plan" = "yes" picks
     * the table-based queries. A user whose role is "2" sees only orders tied to their own id;
     * others see all.
     */
    private void loadOrderEmporte() throws BasicException {
        livreurCombo.setVisible(false);
        if (m_App.getProperties().getProperty("deactive.plan") != null && "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                this.ordersEmporte = dlSales.loadTicketAttenteUserTable(m_App.getAppUserView().getUser().getId());
            } else {
                this.ordersEmporte = dlSales.loadTicketAttenteEMPTable();
            }
        } else {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                this.ordersEmporte = dlSales.loadTicketAttenteUserEMP(m_App.getAppUserView().getUser().getId());
            } else {
                this.ordersEmporte = dlSales.loadTicketAttenteEMP();
            }
        }
        // The previous selection is dropped, since its row may no longer be listed.
        currentOrder = null;
        enteteTicket = null;
        List<TicketInfoView> items = new ArrayList<>();
        for (TicketInfo order : ordersEmporte) {
            String table = "";
            // A table id of -1 means no table, so the table cell stays empty.
            if (order.getIdTable() != -1) {
                table = String.valueOf(order.getTable().getNumber());
            }

            // Status codes are shown as French labels through getStatus; an unknown or null code
            // gives a null, empty cell.
            String status = getStatus(order.getStatus());
            items.add(new TicketInfoView(
                    order.getNumero_order(),
                    table,
                    dateFormatter.format(order.getDate()),
                    timeFormatter.format(order.getDate()),
                    order.getType(),
                    status,
                    order.printTotalOrder(),
                    order.getUser().getName())
            );

        }

        // The table holds the same row objects as itemsEmporte, so the selection listener can find
        // a selected row with indexOf.
        itemsEmporte = items;
        ObservableList<TicketInfoView> data = FXCollections.observableArrayList(items);
        System.out.println("items size : " + items.size());
        tableView.setItems(data);
        clearPanier();

        right_pane.getChildren().clear();
        right_pane.add(right_pane_order, 0, 0);

        grid_reclame.getChildren().clear();
        grid_reclame.add(btn_reclame_order, 0, 0);

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderEMP, 0, 0);
        orders_pane.getChildren().clear();
        orders_pane.add(tableView, 0, 0);
        maj_pane.setVisible(true);
        maj_pane.getChildren().clear();
        maj_pane.add(pane_maj_order, 0, 0);
        clearPanier();
    }

    /**
     * Loads the delivery orders, looks up each address, and computes each expected time as the
     * order time plus the digits of its delivery time read as minutes. An order at 12:10 with "45
     * min" shows 12:55.
     */
    private void loadOrderLV() throws BasicException {
        livreurCombo.setVisible(false);
        if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
            this.ordersLV = dlSales.loadTicketLvAttenteUser(m_App.getAppUserView().getUser().getId());
        } else {
            this.ordersLV = dlSales.loadTicketLvAttente();
        }
        addresses.clear();
        currentOrder = null;
        enteteTicket = null;
        List<TicketInfoViewLV> items = new ArrayList<>();
        System.out.println("++++++++++++++++++ ordersLV : " + ordersLV);
        for (TicketInfo order : ordersLV) {
            // One address lookup runs per order; addresses receives them in row order, null
            // results included, for loadMap.
            AddressInfo addressOrder = dlCustomers.getAddressID(order.getAddress());
            addresses.add(addressOrder);
            Date orderTime = order.getDate();
            int min = 0;
            if (order.getTempsLv() != null) {
                // Every non-digit is stripped before parsing, so "45 min" gives 45.
                min = Integer.parseInt(order.getTempsLv().replaceAll("[^0-9]", ""));
            }
            String nameCustomer = "";
            if (order.getCustomer() != null) {
                nameCustomer = order.getCustomer().getName();
            }
            orderTime = DateUtils.addMinutes(orderTime, min);
            String nameLivreur = order.getLivreur() == null ? "" : order.getLivreur().getName();
            String city= addressOrder==null ? "" : addressOrder.getCity();
            items.add(new TicketInfoViewLV(
                    String.valueOf(order.getNumero_order()),
                    timeFormatter.format(order.getDate()),
                    new SimpleDateFormat("HH:mm").format(orderTime),
                    nameCustomer,
                    city,
                    order.getModePayment(),
                    order.printTotalOrder(),
                    order.getUser().getName(),
                    nameLivreur,
                    "true")
            );

        }

        itemsLV = items;
        ObservableList<TicketInfoViewLV> data = FXCollections.observableArrayList(items);
        tableViewLV.setItems(data);
        clearPanier();

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderLV, 0, 0);
        orders_pane.getChildren().clear();
        orders_pane.add(tableViewLV, 0, 0);
        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(pane_carte, 0, 0);
        maj_pane.setVisible(false);

        right_pane.getChildren().clear();
        right_pane.add(right_pane_order, 0, 0);

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderLV, 0, 0);

        orders_pane.getChildren().clear();
        orders_pane.add(tableViewLV, 0, 0);
        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(pane_carte, 0, 0);

        maj_pane.setVisible(false);

        clearPanier();
    }
    
    /**
     * Highlights the Call Center button and resets the others by position: index 3 under the
     * "livraison" licence, after Comptoir, Livraison and Décaissement, otherwise index 1.
     */
    public void changeColorCallCenter(){
        int i= 0;
        int indexCallCenter = "livraison".equals(AppLocal.licence) ? 3 : 1;
        for (Button btn : btnSalles) {
            if (indexCallCenter== i) {
                if (btn.getStyleClass().contains("btn-salle")) {
                        btn.getStyleClass().remove("btn-salle");
                    }
                    if (!btn.getStyleClass().contains("btn-salle-selected")) {
                        btn.getStyleClass().add("btn-salle-selected");
                    }
            }  else {
                if (btn.getStyleClass().contains("btn-salle-selected")) {
                    btn.getStyleClass().remove("btn-salle-selected");
                }
                if (!btn.getStyleClass().contains("btn-salle")) {
                    btn.getStyleClass().add("btn-salle");
                }
            }
            i++;
        }
    }

    /**
     * Loads the call-center orders from the order data logic, with the same role "2" restriction,
     * address lookup and expected-time computation as the delivery view.
     */
    private void loadOrderCallCenter() throws BasicException {
        livreurCombo.setVisible(false);
        if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
            this.ordersCallCenter = dlOrders.loadCallCenterByUser(m_App.getAppUserView().getUser().getId());
        } else {
            this.ordersCallCenter = dlOrders.loadCallCenter();
        }
        addresses.clear();
        currentOrder = null;
        enteteTicket = null;
        List<TicketInfoViewLV> items = new ArrayList<>();
        System.out.println("++++++++++++++++++++++ ordersCallCenter : " + ordersCallCenter.size());
        for (TicketInfo order : ordersCallCenter) {
            AddressInfo addressOrder = dlCustomers.getAddressID(order.getAddress());
            addresses.add(addressOrder);
            Date orderTime = order.getDate();
            int min = 0;
            if (order.getTempsLv() != null) {
                min = Integer.parseInt(order.getTempsLv().replaceAll("[^0-9]", ""));
            }
            String nameCustomer = "";
            if (order.getCustomer() != null) {
                nameCustomer = order.getCustomer().getName();
            }
            orderTime = DateUtils.addMinutes(orderTime, min);
            String nameLivreur = order.getLivreur() == null ? "" : order.getLivreur().getName();
            // The accepted flag becomes the string "true" or "false" so the print column can show
            // the icon for accepted orders only.
            String orderAccepted =  order.isAccepted() ? "true" : "false";
            items.add(new TicketInfoViewLV(
                    String.valueOf(order.getNumero_order()),
                    timeFormatter.format(order.getDate()),
                    new SimpleDateFormat("HH:mm").format(orderTime),
                    nameCustomer,
                    addressOrder == null ? "" : addressOrder.getCity(),
                    order.getModePayment(),
                    order.printTotalOrder(),
                    order.getUser().getName(),
                    nameLivreur,
                    orderAccepted)
            );

        }

        itemsCallCenter = items;
        ObservableList<TicketInfoViewLV> data = FXCollections.observableArrayList(items);
        tableViewCallCenter.setItems(data);
        clearPanier();

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderLV, 0, 0);
        orders_pane.getChildren().clear();
        orders_pane.add(tableViewCallCenter, 0, 0);
        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(pane_carte, 0, 0);
        maj_pane.setVisible(false);

        right_pane.getChildren().clear();
        right_pane.add(right_pane_order, 0, 0);

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderLV, 0, 0);

        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(pane_carte, 0, 0);

        maj_pane.setVisible(false);

        clearPanier();
    }

    /**
     * Loads the delivered orders still to be cashed in, filtered by the livreur chosen in the
     * combo, and shows them in the checkbox table with the cash-in pane on the right. Role "2"
     * again limits the list to the user's own orders.
     */
    private void loadOrderDecaissement() throws BasicException {
        livreurCombo.setVisible(true);
        if ("TOUT".equals(livreur)) {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                this.ordersLivre = dlSales.loadTicketLivreUser(m_App.getAppUserView().getUser().getId());
            } else {
                this.ordersLivre = dlSales.loadTicketLivreAttente();
            }
        } else {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                this.ordersLivre = dlSales.loadTicketLivreUserLivreur(m_App.getAppUserView().getUser().getId(), livreur);
            } else {
                this.ordersLivre = dlSales.loadTicketLivreAttenteLivreur(livreur);
            }

        }

        currentOrder = null;
        enteteTicket = null;
        // items is replaced rather than cleared, and built in the order of ordersLivre so
        // prepareOrders can pair them by index.
        items = new ArrayList<>();
        for (TicketInfo order : ordersLivre) {
            AddressInfo addressOrder = dlCustomers.getAddressID(order.getAddress());
            Date orderTime = order.getDate();
            int min = 0;
            if (order.getTempsLv() != null) {
                min = Integer.parseInt(order.getTempsLv().replaceAll("[^0-9]", ""));
            }
            String nameCustomer = "";
            if (order.getCustomer() != null) {
                nameCustomer = order.getCustomer().getName();
            }
            orderTime = DateUtils.addMinutes(orderTime, min);
            String city= addressOrder==null ? " " : addressOrder.getCity();
            items.add(new TicketInfoViewLivre(
                    String.valueOf(order.getNumero_order()),
                    timeFormatter.format(order.getDate()),
                    new SimpleDateFormat("HH:mm").format(orderTime),
                    nameCustomer,
                    city,
                    order.getModePayment(),
                    order.printTotalOrder(),
                    order.getUser().getName(),
                    order.getLivreur().getName())
            );

        }

        loadItemsInTables();

        clearPanier();

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderLV, 0, 0);

        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(pane_carte, 0, 0);

        maj_pane.setVisible(false);

        right_pane.getChildren().clear();
        right_pane.add(right_pane_decaissement, 0, 0);
    }

    /**
     * Call-center counterpart of loadOrderDecaissement. Without a filter it queries the order data
     * logic; with a livreur filter it uses the same sales queries as the delivery cash-in view.
     */
    private void loadDecaissementCallCenter() throws BasicException {
        livreurCombo.setVisible(true);
        if ("TOUT".equals(livreur)) {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                this.ordersLivre = dlOrders.loadDecaissementByUser(m_App.getAppUserView().getUser().getId());
            } else {
                this.ordersLivre = dlOrders.loadDecaissementCallCenter();
            }
        } else {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                this.ordersLivre = dlSales.loadTicketLivreUserLivreur(m_App.getAppUserView().getUser().getId(), livreur);
            } else {
                this.ordersLivre = dlSales.loadTicketLivreAttenteLivreur(livreur);
            }

        }

        currentOrder = null;
        enteteTicket = null;
        items = new ArrayList<>();
        for (TicketInfo order : ordersLivre) {
            AddressInfo addressOrder = dlCustomers.getAddressID(order.getAddress());
            Date orderTime = order.getDate();
            int min = 0;
            if (order.getTempsLv() != null) {
                min = Integer.parseInt(order.getTempsLv().replaceAll("[^0-9]", ""));
            }
            String nameCustomer = "";
            if (order.getCustomer() != null) {
                nameCustomer = order.getCustomer().getName();
            }
            orderTime = DateUtils.addMinutes(orderTime, min);
            String city= addressOrder==null ? " " : addressOrder.getCity();
            items.add(new TicketInfoViewLivre(
                    String.valueOf(order.getNumero_order()),
                    timeFormatter.format(order.getDate()),
                    new SimpleDateFormat("HH:mm").format(orderTime),
                    nameCustomer,
                    city,
                    order.getModePayment(),
                    order.printTotalOrder(),
                    order.getUser().getName(),
                    order.getLivreur().getName())
            );

        }

        loadItemsInTables();

        clearPanier();

        pane_btn_order.getChildren().clear();
        pane_btn_order.add(pane_btn_orderLV, 0, 0);

        pane_btn_orderLV.getChildren().clear();
        pane_btn_orderLV.add(pane_carte, 0, 0);

        maj_pane.setVisible(false);

        right_pane.getChildren().clear();
        right_pane.add(right_pane_decaissement, 0, 0);
    }

    /**
     * Shows the current items in the checkbox table; called after items change or after select_all
     * changes every flag, so each cell is rebuilt from the row flags.
     */
    public void loadItemsInTables() {
        tableViewLivre.getItems().clear();
        ObservableList<TicketInfoViewLivre> data = FXCollections.observableArrayList(items);
        tableViewLivre.setItems(data);
        orders_pane.getChildren().clear();
        orders_pane.add(tableViewLivre, 0, 0);
    }

    /**
     * Empties the detail list and the order number and total labels; the payment list is left
     * untouched.
     */
    public void clearPanier() {
        list_detail.getItems().clear();
        num_order_label.setText("");
        total_order_label.setText("");
    }

    /**
     * Marks the selected order accepted, then prints its kitchen ticket and reloads the view.
     * prepareTicketCuisine must run before printKitchen, since it fills the printers and lines
     * that printKitchen sends.
     */
    public void accepetOrder() {
        if (currentOrder != null) {
            try {
                dlOrders.acceptOrder(currentOrder.getId());
                prepareTicketCuisine();
                printKitchen();
                loadOrders();
                new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande acceptée.", 1500, NPosition.BOTTOM_RIGHT);
            } catch (BasicException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Cashes in the selected order when it has lines. A positive total opens the payment pop-up; a
     * total of zero or less is recorded at once with no payments. The pop-up is not waited on: its
     * result is read in the hidden handler, whose result[1] says whether it was confirmed and
     * result[0] holds the payments.
     */
    public void encaisser() {
        if (currentOrder != null && currentOrder.getLinesCount() > 0) {
            try {
                if (currentOrder.getTotal() > 0) {
                    String fxmlFile = "/fxml/popUp_payment.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                    final popUpPaymentController controller = (popUpPaymentController) loader.getController();
                    Scene scenePop = new Scene(rootNode, 800, 500);
                    scenePop.getStylesheets().add("/styles/styles.css");
                    final Stage modalStage = new Stage();
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);
                    controller.init(currentOrder.getTotal(), modalStage, dlSales, scene,false);
                    modalStage.show();
                    // Open pop-ups are tracked in AppLocal.listPopUp and removed when hidden.
                    AppLocal.listPopUp.add(modalStage);
                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();
                            if ((Boolean) result[1]) {
                                List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                currentOrder.setPayments(m_aPaymentInfo);
                                encaisserOrder();
                            }

                        }
                    });
                } else {
                    List<PaymentInfo> paymentsInfo = new ArrayList<>();
                    currentOrder.setPayments(paymentsInfo);
                    encaisserOrder();

                }
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Records currentOrder as paid at the inventory location of the application, prints a credit
     * slip for the change of any "Ticket Resto" payment that covers the whole total, then reloads
     * the view. On failure it logs and shows an error notice.
     */
    public void encaisserOrder() {
        try {
            dlSales.paidTicketAttente(currentOrder, m_App.getInventoryLocation());
            PrinterHelper printer = new PrinterHelper();
            for (PaymentInfo paymentInfo : currentOrder.getPayments()) {
                if ("Ticket Resto".equals(paymentInfo.getName()) && paymentInfo.getPaid() >= currentOrder.getTotal()) {
                    printer.printAvoir(paymentInfo.getChange(), enteteTicket);
                }
            }
            if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                // Stats tracking runs on its own thread so the UI is not held up; it works on a
                // clone of the order.
                final TicketInfo ticketTracked = (TicketInfo) currentOrder.clone();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_keenProject.trackOrder(ticketTracked);
                    }
                }).start();
            }

            loadOrders();
        } catch (BasicException e1) {
            Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, e1);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Erreur lors de l'encaissement de la commande.", 1500, NPosition.CENTER);
        }
    }

    /**
     * Collects the distinct printers for the selected order's lines, skipping lines flagged next.
     * For a menu line it looks up each product's printer and the menu's own, and stores the menu's
     * printer on the line; for other lines only the line's product counts. A lookup failure is
     * logged and the next line is tried.
     */
    public void prepareReclame() {
        printers.clear();
        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isNext()) {
                if (line.isMenu()) {
                    try {
                        for (ProductTicket product : line.getListProducts()) {
                            ProductInfoExt pro = dlSales.getProductInfoById(product.getId());
                            // A printer id of -1 means the product has no printer and is left out.
                            if (pro.getPrinterID() != -1) {
                                PrinterInfo printerTmp = dlSales.getPrinterByID(pro.getPrinterID());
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
                    } catch (BasicException ex) {
                        Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if (productTmp.getPrinterID() != -1) {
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
    }

    /**
     * Reprints the whole order on the printers found by prepareReclame.
     */
    public void reclameOrder() {
        if (currentOrder != null) {
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printOrder(currentOrder, printers);
        }
    }

    /**
     * prepareReclame again supplies the printers; this variant calls printPlat.
     */
    public void reclamePlat() {
        if (currentOrder != null) {
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printPlat(currentOrder, printers);
        }
    }

    /**
     * prepareReclame again supplies the printers; this variant calls printDessert.
     */
    public void reclameDessert() {
        if (currentOrder != null) {
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printDessert(currentOrder, printers);
        }
    }

    /**
     * Opens the cancel pop-up; when it is confirmed, the order is cancelled with the reason from
     * result[0] and the current user's id, and the view is reloaded.
     */
    public void cancelOrder() {
        if (currentOrder != null) {
            try {
                String fxmlFile = "/fxml/popUp_cancel.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                final cancelOrderController controller = (cancelOrderController) loader.getController();
                Scene scenePop = new Scene(rootNode, 400, 200);
                scenePop.getStylesheets().add("/styles/styles.css");
                final Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage, scene);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        if ((Boolean) result[1]) {
                            try {
                                dlSales.cancelOrderPending(currentOrder, (String) result[0],  m_App.getAppUserView().getUser().getId());
                                loadOrders();
                                new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande annulé.", 1500, NPosition.BOTTOM_RIGHT);
                            } catch (BasicException ex) {
                                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (SQLException ex) {
                                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }

                    }
                });
            } catch (IOException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Opens the discount pop-up with the order's real total and current discount. On close the
     * returned amount and type are always applied, with no confirm flag read, and the detail is
     * refreshed. Only the in-memory order and the detail list change here.
     */
    public void discount() {
        if (currentOrder != null) {
            try {
                String fxmlFile = "/fxml/popUp_discount.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                final DiscountController controller = (DiscountController) loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 400);
                scenePop.getStylesheets().add("/styles/styles.css");
                final Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage, scene, currentOrder.getRealTotal(), currentOrder.getTypeDiscount(), currentOrder.getDiscount());
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        currentOrder.setDiscount((Double) result[0]);
                        currentOrder.setTypeDiscount((String) result[1]);
                        loadPanier();
                    }
                });
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Hands the selected order to the cash panel through AppLocal.ticket and opens that panel,
     * saving the previous view as view_back and the tracking view as view so it can come back.
     */
    public void updateOrder() {
        AppLocal.ticket = currentOrder;
        this.m_App.getAppUserView().showTask("com.telvozo.pos.config.JCaissePanel");
        AppLocal.view_back = AppLocal.view_current;
        AppLocal.view_current = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }
    /**
     * Same as updateOrder, but passes the order through AppLocal.ticketLV.
     */
    public void updateOrderLV() {
        AppLocal.ticketLV = currentOrder;
        this.m_App.getAppUserView().showTask("com.telvozo.pos.config.JCaissePanel");
        AppLocal.view_back = AppLocal.view_current;
        AppLocal.view_current = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }

    /**
     * Reloads the delivery people and opens the picker pop-up with the order's current one. When
     * it is confirmed, the chosen delivery person is saved on the ticket and the view is reloaded.
     * currentOrder must be set, since its livreur is read before the pop-up opens.
     */
    public void loadLivreurs() {
        try {
            this.listLivreurs = dlSales.getLivreurs();
            String fxmlFile = "/fxml/popUp_livreur.fxml";
            FXMLLoader loader = new FXMLLoader();
            final Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            final popLivreurController controller = (popLivreurController) loader.getController();
            Scene scenePop = new Scene(rootNode, 500, 150);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setScene(scenePop);
            modalStage.setTitle("choisir un livreur");
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, listLivreurs, currentOrder.getLivreur());
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    if ((Boolean) result[1]) {
                        LivreurInfo livreur = (LivreurInfo) result[0];
                        try {
                            dlSales.updateLivreurOnTicket(currentOrder.getId(), livreur.getId());
                            loadOrders();
                        } catch (BasicException ex) {
                            Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                }
            });
        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the active view named by typeOrder; a value matching no case reloads nothing.
     */
    public void loadOrders() throws BasicException {
        switch (typeOrder) {
            case "emp":
                loadOrderEmporte();
                break;
            case "lv":
                loadOrderLV();
                break;
            case "decaissement":
                loadOrderDecaissement();
                break;
            case "callCenter":
                loadOrderCallCenter();
                break;
            case "callCenterdecaissement":
                loadDecaissementCallCenter();
                break;
        }
    }

    /**
     * Marks the selected order delivered and reloads the delivery list when the delivery view is
     * active, otherwise the call-center list.
     */
    public void livrer() {
        if (currentOrder != null) {
            try {
                dlSales.livrerOrder(currentOrder.getId());
                if ("lv".equals(typeOrder)) {
                    loadOrderLV();
                } else {
                    loadOrderCallCenter();
                }

            } catch (BasicException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Shows a pop-up map with one marker per address in addresses, drawn by the Google Maps
     * JavaScript API inside a 600 by 500 WebView. Coordinates are written into the script as text.
     */
    public void loadMap() {
        Group group = new Group();
        Scene sceneMap = new Scene(group, 600, 500);
        WebView webView = new WebView();
        group.getChildren().add(webView);

        webView.setMinSize(600, 500);
        webView.setMaxSize(600, 500);

        WebEngine webEngine = webView.getEngine();
        final String webMapHTMLpart1 = "<!DOCTYPE html>"
                + "<html>"
                + "<head>"
                + "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"
                + "    <meta charset=\"utf-8\">"
                + "    <style>"
                + "html, body {height: 100%; width: 100%; margin: 0;padding: 0;}; "
                + " #map {height: 100%; width: 100%; overflow:visible}"
                + "</style>"
                + "  </head>"
                + "  <body>"
                + "<div id=\"map\" style=\"width:100%;height:100%\"></div>"
                + "<script>"
                + "var map;"
                + "function initMap() { "
                + " map = new google.maps.Map(document.getElementById('map'), {"
                + " zoom: 12,"
                + " mapTypeId: google.maps.MapTypeId.ROADMAP,"
                + " mapTypeControl: false,"
                + "streetViewControl: false,"
                + "zoomControlOptions: {"
                + "style: google.maps.ZoomControlStyle.LARGE,"
                + "position: google.maps.ControlPosition.RIGHT_BOTTOM"
                + "},"
                + "    center: {lat: 48.8588589, lng: 2.3470599}"
                + "  }); "
                + "var icon = new google.maps.MarkerImage(\"http://chart.apis.google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|4AA3CF\","
                + "        new google.maps.Size(21, 34),"
                + "        new google.maps.Point(0,0),"
                + "        new google.maps.Point(10, 34));";

        String webMapHTML = webMapHTMLpart1;
        
        for (AddressInfo addressOrder : addresses) {
            webMapHTML += "new google.maps.Marker({position: {lat: " + addressOrder.getLat() + ", lng: " + addressOrder.getLon() + "},"
                    + "map: map, icon: icon});";
        }
        
        // The API script calls initMap once it loads; the resize trigger after 500 ms and on
        // window resize makes the map fill the WebView.
        final String webMapHTMLpart2 = ""
                + " setTimeout(function(){google.maps.event.trigger(map, 'resize');}, 500); \t"
                + "google.maps.event.addDomListener(window, 'resize', function() {"
                + "\t\tgoogle.maps.event.trigger(map, 'resize');\t});}</script>"
                + "<script async defer src=\"https://maps.googleapis.com/maps/api/js?callback=initMap\"></script>"
                + "</body></html>";
        webMapHTML += webMapHTMLpart2;
        webEngine.loadContent(webMapHTML);

        Stage modalStage = new Stage();
        modalStage.setScene(sceneMap);
        modalStage.setTitle("Map");
        modalStage.initOwner(scene.getWindow());
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.initStyle(StageStyle.UTILITY);
        modalStage.setAlwaysOnTop(true);
        modalStage.show();
        AppLocal.listPopUp.add(modalStage);
        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                AppLocal.listPopUp.remove(modalStage);
            }
        });

    }

    /**
     * Each digit key appends its digit to the typed amount.
     */
    public void select0() {
        label_price.setText(label_price.getText() + "0");
    }

    public void select1() {
        label_price.setText(label_price.getText() + "1");

    }

    public void select2() {
        label_price.setText(label_price.getText() + "2");
    }

    public void select3() {
        label_price.setText(label_price.getText() + "3");
    }

    public void select4() {
        label_price.setText(label_price.getText() + "4");
    }

    public void select5() {
        label_price.setText(label_price.getText() + "5");
    }

    public void select6() {
        label_price.setText(label_price.getText() + "6");
    }

    public void select7() {
        label_price.setText(label_price.getText() + "7");
    }

    public void select8() {
        label_price.setText(label_price.getText() + "8");
    }

    public void select9() {
        label_price.setText(label_price.getText() + "9");
    }

    /**
     * Removes the last typed character; nothing happens when the amount is empty.
     */
    public void selectBack() {
        if (label_price.getText().length() >= 1) {
            label_price.setText(label_price.getText().substring(0, label_price.getText().length() - 1));
        }
    }

    /**
     * A point cannot be the first character, and a second point is not added.
     */
    public void selectPoint() {
        if (label_price.getText().length() >= 1 && !label_price.getText().contains(".")) {
            label_price.setText(label_price.getText() + ".");
        }
    }

    /**
     * Records one payment of the given type and lowers remaining by it. Nothing happens once
     * remaining is zero. The select methods already cap the amount at remaining: with 30.00 due,
     * cash 20 leaves 10.00, then card 10 leaves 0 and enables the cash-in button.
     */
    public void addPayment(String typePayment, double m_dPaid) {
        if (remaining > 0) {
            PaymentInfo payment = null;
            switch (typePayment) {
                case "cash":
                    // The first constructor argument is capped at remaining and the second keeps
                    // the amount given; with capped callers both are the same.
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoCash_original(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoCash_original(m_dPaid, m_dPaid);
                    }
                    break;
                case "ticketresto":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoTicket(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket(m_dPaid, m_dPaid);
                    }
                    break;
                case "cheque":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoTicket_1(remaining, "cheque", m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket_1(m_dPaid, "cheque", m_dPaid);
                    }
                    break;
                case "cb":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoTicket_1(remaining, "CB", m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket_1(m_dPaid, "CB", m_dPaid);
                    }
                    break;
            }
            if (payment != null) {
                m_aPaymentInfo.add(payment);
            }

            // The payment list is rebuilt and the keypad entry cleared before remaining is
            // updated.
            loadPayment();
            this.label_price.setText("");

            remaining = remaining - m_dPaid;
            // Rounding to two decimals removes binary leftovers such as 30.3 - 30.2 =
            // 0.1000000000000014, so the zero test below can succeed.
            remaining = popUpPaymentController.round(remaining, 2);

            label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
            // Cash-in is allowed only at exactly zero and with at least one payment entered.
            if (remaining == 0.0 && m_aPaymentInfo.size() > 0) {
                encaisser_livrer.setDisable(false);
            } else {
                encaisser_livrer.setDisable(true);
            }
        }
    }

    /**
     * Rebuilds the payment rows from m_aPaymentInfo. Each row's remove button adds its paid amount
     * back to remaining, drops the payment, re-checks the cash-in button and rebuilds the list.
     */
    public void loadPayment() {
        if (list_payment.getItems().isEmpty()) {
            list_payment.getItems().clear();
        }
        if (!m_listPayment.isEmpty()) {
            m_listPayment.clear();
        }
        if (!observablePayment.isEmpty()) {
            observablePayment.clear();
        }
        for (final PaymentInfo paymentInfo : m_aPaymentInfo) {
            final HBoxPayment paymentLine = new HBoxPayment(paymentInfo);
            paymentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    remaining = remaining + paymentInfo.getPaid();
                    m_aPaymentInfo.remove(paymentInfo);
                    m_listPayment.remove(paymentLine);
                    observablePayment.remove(paymentLine);
                    list_payment.getItems().remove(paymentLine);
                    label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                    if (remaining == 0.0 && m_aPaymentInfo.size() > 0) {
                        encaisser_livrer.setDisable(false);
                    } else {
                        encaisser_livrer.setDisable(true);
                    }
                    loadPayment();
                }
            });
            m_listPayment.add(paymentLine);
        }
        observablePayment.setAll(m_listPayment);
        list_payment.setItems(observablePayment);
    }

    /**
     * Parses the typed amount and adds a cash payment; amounts above what remains are capped, so
     * 20 typed with 12.50 due records 12.50. Zero and empty input are ignored, and text such as
     * "12." parses as 12.
     */
    public void selectCash() {
        if (label_price.getText().isEmpty() != true) {
            double paid = Double.parseDouble(label_price.getText());
            if (paid > 0) {
                if (paid > remaining) {
                    addPayment("cash", remaining);
                } else {
                    addPayment("cash", paid);
                }
            }
        }
    }

    /**
     * Card payment recorded under the "cb" type, with the same parsing and capping as selectCash.
     */
    public void selectCB() {
        if (label_price.getText().isEmpty() != true) {
            double paid = Double.parseDouble(label_price.getText());
            if (paid > 0) {
                if (paid > remaining) {
                    addPayment("cb", remaining);
                } else {
                    addPayment("cb", paid);
                }
            }
        }
    }

    /**
     * Meal-voucher payment recorded under the "ticketresto" type, with the same parsing and
     * capping as selectCash.
     */
    public void selectTR() {
        if (label_price.getText().isEmpty() != true) {
            double paid = Double.parseDouble(label_price.getText());
            if (paid > 0) {
                if (paid > remaining) {
                    addPayment("ticketresto", remaining);
                } else {
                    addPayment("ticketresto", paid);
                }
            }
        }
    }

    /**
     * Cheque payment recorded under the "cheque" type, with the same parsing and capping as
     * selectCash.
     */
    public void selectCheque() {
        if (label_price.getText().isEmpty() != true) {
            double paid = Double.parseDouble(label_price.getText());
            if (paid > 0) {
                if (paid > remaining) {
                    addPayment("cheque", remaining);
                } else {
                    addPayment("cheque", paid);
                }
            }
        }
    }

    /**
     * Cashes in every ticked cash-in order at once, once the entered payments cover the ticked
     * total exactly; if anything remains, the call does nothing. With no ticked order it shows an
     * error notice.
     */
    public void encaisseLivree() {
        if (ordersChoisi.size() > 0) {
            if (remaining == 0.0 && m_aPaymentInfo.size() > 0) {
                // Spread the collected payments over the selected orders, consuming each payment in turn
                for (TicketInfo ticketInfo : ordersChoisi) {
                    // Orders 20 and 15 with cash 25 and card 10: the first takes cash 20 and
                    // leaves cash 5; the second takes cash 5, then card 10.
                    double totalTopaid = ticketInfo.getTotalOrder();
                    List<PaymentInfo> payments = new ArrayList<>();
                    for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                        // A payment already fully spent on earlier orders is skipped.
                        if (paymentInfo.getPaid()==0.0) {
                            continue;
                        }
                        // When a payment covers what is left of this order, it is reduced by that
                        // amount, a payment of the same kind for that amount goes on the order,
                        // and the search stops.
                        if (totalTopaid <= paymentInfo.getPaid()) {
                            paymentInfo.setPaid(paymentInfo.getPaid() - totalTopaid);
                            PaymentInfo payment = null;
                            // Payment names map to payment classes; "Espece" and "cash" both give
                            // a cash payment.
                            switch (paymentInfo.getName()) {
                                case "Espece":
                                    payment = new PaymentInfoCash_original(totalTopaid, totalTopaid);
                                    break;
                                case "cash":
                                    payment = new PaymentInfoCash_original(totalTopaid, totalTopaid);
                                    break;
                                case "Ticket Resto":
                                    payment = new PaymentInfoTicket(totalTopaid, totalTopaid);
                                    break;
                                case "cheque":
                                    payment = new PaymentInfoTicket_1(totalTopaid, "cheque", totalTopaid);
                                    break;
                                case "CB":
                                    payment = new PaymentInfoTicket_1(totalTopaid, "CB", totalTopaid);
                                    break;
                            }
                            payments.add(payment);
                            break;
                        } else {
                            totalTopaid -= paymentInfo.getPaid();
                            PaymentInfo payment = null;
                            switch (paymentInfo.getName()) {
                                case "Espece":
                                    payment = new PaymentInfoCash_original(paymentInfo.getPaid(), paymentInfo.getPaid());
                                    break;
                                case "cash":
                                    payment = new PaymentInfoCash_original(paymentInfo.getPaid(), paymentInfo.getPaid());
                                    break;
                                case "Ticket Resto":
                                    payment = new PaymentInfoTicket(paymentInfo.getPaid(), paymentInfo.getPaid());
                                    break;
                                case "cheque":
                                    payment = new PaymentInfoTicket_1(paymentInfo.getPaid(), "cheque", paymentInfo.getPaid());
                                    break;
                                case "CB":
                                    payment = new PaymentInfoTicket_1(paymentInfo.getPaid(), "CB", paymentInfo.getPaid());
                                    break;
                            }
                            paymentInfo.setPaid(0.0);
                            payments.add(payment);
                        }
                    }
                    ticketInfo.setPayments(payments);
                }
                try {
                    // Each order is recorded as paid in turn. Afterwards the entered amounts have
                    // been used up, so the payments are cleared, the keypad is disabled and the
                    // list is reloaded.
                    for (TicketInfo ticketInfo : ordersChoisi) {
                        dlSales.paidTicketAttente(ticketInfo, m_App.getInventoryLocation());
                    }
                    ordersChoisi.clear();
                    m_aPaymentInfo.clear();
                    loadPayment();
                    changeStatus(true);
                    encaisser_livrer.setDisable(true);
                    loadOrderDecaissement();
                    label_total.setText("");
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelOrderLivraison.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de sélectionner les commande à encaisser.", 1500, NPosition.CENTER);
        }

    }

    /**
     * Passing true disables every keypad and payment key and the amount label; false enables them.
     */
    public void changeStatus(boolean status) {
        btn_0.setDisable(status);
        btn_1.setDisable(status);
        btn_2.setDisable(status);
        btn_3.setDisable(status);
        btn_4.setDisable(status);
        btn_5.setDisable(status);
        btn_6.setDisable(status);
        btn_7.setDisable(status);
        btn_8.setDisable(status);
        btn_9.setDisable(status);
        btn_point.setDisable(status);
        btn_back.setDisable(status);
        btn_cash.setDisable(status);
        btn_CB.setDisable(status);
        btn_TR.setDisable(status);
        btn_cheque.setDisable(status);
        label_price.setDisable(status);
    }

    /**
     * Rebuilds ordersChoisi from the checkboxes. It relies on items and ordersLivre sharing the
     * same index, since both are built in one pass over ordersLivre. Changing the selection resets
     * remaining to the full selected total and clears the partial payments entered so far.
     */
    public void prepareOrders() {
        // The row counter walks items and ordersLivre side by side.
        int row = 0;
        ordersChoisi.clear();
        for (TicketInfoViewLivre item : items) {
            if (item.isSelected()) {
                ordersChoisi.add(ordersLivre.get(row));
            }
            row++;
        }
        // Ticked orders of 12.50 and 8.00 set remaining to 20.50, drop any payments entered so far
        // and enable the keypad; with none ticked the keypad is disabled and the labels cleared.
        if (ordersChoisi.size() > 0) {
            double total = 0;
            for (TicketInfo ticketInfo : ordersChoisi) {
                total += ticketInfo.getTotalOrder();
            }
            remaining = total;
            m_aPaymentInfo.clear();
            loadPayment();
            encaisser_livrer.setDisable(true);
            label_total.setText("Total : " + Formats.CURRENCY.formatValue(total));
            label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(total));
            changeStatus(false);
        } else {
            changeStatus(true);
            encaisser_livrer.setDisable(true);
            label_reste.setText("");
            label_total.setText("");
        }
    }

    /**
     * Shows the route from the restaurant to the selected delivery address. It first warns when
     * the restaurant address is missing, or when it has no stored coordinates and cannot be
     * located. The map opens only when both ends have coordinates and both addresses are set.
     */
    public void showMap() {
        if (AppLocal.addressResto != null && (AppLocal.lat == null || AppLocal.lon == null)) {
            LatLng m_latlng = AddressFinderHelper.localizationAddressResto(AppLocal.addressResto);
            if (m_latlng == null) {
                new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Votre adresse ne peut pas être géolocaliser. ", 1500, NPosition.CENTER);
            }
        } else if (AppLocal.addressResto == null || AppLocal.addressResto.isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de configurer votre adresse de restaurant dans paramètres.", 1500, NPosition.CENTER);

        }
        if (address != null && address.getLat() != 0.0 && address.getLon() != 0.0 && AppLocal.lat != null && AppLocal.lon != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {

            // The route comes back as a list of points; the last point is drawn as the start pin
            // and the first as the end pin.
            List<Point> points = client.getDirectionLatLon(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
            if (points != null) {
                double latSrc = points.get(points.size() - 1).getLat();
                double lonSrc = points.get(points.size() - 1).getLon();
                double latDest = points.get(0).getLat();
                double lonDest = points.get(0).getLon();

                Group group = new Group();
                Scene sceneMap = new Scene(group, 600, 500);
                WebView webView = new WebView();
                group.getChildren().add(webView);

                webView.setMinSize(600, 500);
                webView.setMaxSize(600, 500);

                WebEngine webEngine = webView.getEngine();
                String webMapHTML
                        = "<!DOCTYPE html>"
                        + "<html>"
                        + "<head>"
                        + "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"
                        + "    <meta charset=\"utf-8\">"
                        + "    <style>"
                        + "html, body {height: 100%; width: 100%; margin: 0;padding: 0;}; "
                        + " #map {height: 100%; width: 100%; overflow:visible}"
                        + "</style>"
                        + "  </head>"
                        + "  <body>"
                        + "<div id=\"map\" style=\"width:100%;height:100%\"></div>"
                        + "<script>"
                        + "var map;"
                        + "function initMap() { "
                        + " map = new google.maps.Map(document.getElementById('map'), {"
                        + " zoom: 4,"
                        + " mapTypeId: google.maps.MapTypeId.ROADMAP,"
                        + " mapTypeControl: false,"
                        + "streetViewControl: false,"
                        + "zoomControlOptions: {"
                        + "style: google.maps.ZoomControlStyle.LARGE,"
                        + "position: google.maps.ControlPosition.RIGHT_BOTTOM"
                        + "},"
                        + "    center: {lat: 48.8588589, lng: 2.3470599}"
                        + "  }); "
                        + " var itinerary = ["
                        + "";
                        // Every route point is written into the itinerary array that the polyline
                        // draws.
                        for (Point point : points) {
                            webMapHTML += "{lat: " + point.getLat() + ", lng: " + point.getLon() + "},";
                        }

                webMapHTML += "];var fromPin = new google.maps.MarkerImage(\"http://chart.apis.google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|4AA3CF\","
                        + "        new google.maps.Size(21, 34),"
                        + "        new google.maps.Point(0,0),"
                        + "        new google.maps.Point(10, 34));";

                webMapHTML += "var toPin = new google.maps.MarkerImage(\"http://chart.apis.google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|E67E22\","
                        + "        new google.maps.Size(21, 34),"
                        + "        new google.maps.Point(0,0),"
                        + "        new google.maps.Point(10, 34));";

                webMapHTML += "new google.maps.Marker({position: {lat: " + latSrc + ", lng: " + lonSrc + "},"
                        + "map: map, icon: fromPin});";
                webMapHTML += "new google.maps.Marker({position: {lat: " + latDest + ", lng: " + lonDest + "},"
                        + "map: map, icon: toPin});";
                // fitBounds on the two pins replaces the initial zoom of 4, so the whole route
                // fits the view.
                webMapHTML += "var bounds = new google.maps.LatLngBounds();"
                        + "bounds.extend(new google.maps.LatLng(" + latSrc + "," + lonSrc + "));"
                        + "bounds.extend(new google.maps.LatLng(" + latDest + "," + lonDest + "));"
                        + "map.fitBounds(bounds);";
                webMapHTML += "  var path = new google.maps.Polyline({"
                        + "    path: itinerary,"
                        + "    geodesic: true,"
                        + "    strokeColor: '#00B3FD',"
                        + "    strokeWeight: 4.2"
                        + "  });"
                        + "  path.setMap(map);"
                        + "";
                webMapHTML += " setTimeout(function(){google.maps.event.trigger(map, 'resize');}, 500); \t"
                        + "google.maps.event.addDomListener(window, 'resize', function() {"
                        + "\t\tgoogle.maps.event.trigger(map, 'resize');\t});}</script>"
                        + "<script async defer src=\"https://maps.googleapis.com/maps/api/js?callback=initMap\"></script>"
                        + "</body></html>";
                webEngine.loadContent(webMapHTML);

                Stage modalStage = new Stage();
                modalStage.setScene(sceneMap);
                modalStage.setTitle("Map");
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                    }
                });
            }

        }
    }
    
    /**
     * Chooses the lines to send to the kitchen and their printers. Lines flagged diver are
     * skipped. A menu line is sent when one of its products or the menu itself has a printer;
     * other lines are sent when their product has one. A line flagged next is sent as an empty
     * TicketLineInfo with next set, keeping its place in the sequence.
     */
    public void prepareTicketCuisine(){
        printers.clear();
        productToSend.clear();
        for (TicketLineInfo line : currentOrder.getLines()) {
            
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    if (line.isMenu()) {
                        boolean sendProduct=false;
                        try {
                            
                            for (ProductTicket product : line.getListProducts()) {
                                
                                // Unlike prepareReclame, a menu product's printer is taken from
                                // the product itself, without a database lookup.
                                if (product.getPrinterID() != -1) {
                                    sendProduct=true;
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
                                sendProduct=true;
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
                    
                } else {
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    
    }
    /**
     * Prints the register ticket of the selected order; it needs the header loaded on selection,
     * so it does nothing before a row is picked.
     */
    public void print() {
            if (currentOrder != null&&enteteTicket!=null) {
                PrinterHelper printer = new PrinterHelper();
                printer.printCaisseTickets(currentOrder.getNumero_order(), currentOrder, enteteTicket);
            }

    }
    /**
     * Returns the price formatted as currency, or an empty string for 0 so free options show no
     * price.
     */
    public String printPrice(double price) {
        if (price != 0.0) {
            return Formats.CURRENCY.formatValue(price);
        } else {
            return "";
        }
    }
    /**
     * Sends productToSend to the printers gathered by prepareTicketCuisine. The fifth argument is
     * false when "deactive.quantity" is "yes" and true otherwise; the sixth is true only when
     * "print.fondNoir" is "yes".
     */
    public void printKitchen() {
        
        PrinterHelper printer = new PrinterHelper();
        boolean printFond = false;
        if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            printFond = true;
        }
        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            printer.printKitchenTickets(this.currentOrder, this.currentOrder.getType(), printers, productToSend, false, printFond);
        } else {
            printer.printKitchenTickets(this.currentOrder, this.currentOrder.getType(), printers, productToSend, true, printFond);
        }
    }
    /**
     * Whole numbers use the integer format and others the decimal one: 2.0 prints through
     * Formats.INT, 1.5 through Formats.DOUBLE.
     */
    public String printQuantity(double multiply) {
        if(multiply==Math.round(multiply)){       
            return Formats.INT.formatValue(multiply);
        }else{
            return Formats.DOUBLE.formatValue(multiply);
        }
    }
    
    /**
     * Lays out the right-hand buttons for the selected order. A delivery order or an accepted
     * call-center order gets two half-width slots (duration and "Annuler") with its actions
     * enabled. Any other order gets three third-width slots (duration, accept and "Rejeter"), with
     * update, deliver and print disabled. At width 568 that is 284 or about 187 pixels each.
     */
    public void loadRightViewLV(){
        if (("lv".equals(typeOrder) || currentOrder.isAccepted())) {
                pane_lvCallCenter.getChildren().clear();
                btn_cancel_lv.setText("Annuler");
                btn_cancel_lv.setPrefWidth(widthRightPart*0.5);
                label_trajet.setPrefWidth(widthRightPart*0.5);
                pane_lvCallCenter.add(label_trajet, 0, 0);
                pane_lvCallCenter.add(btn_cancel_lv, 1, 0);
                btn_majLV.setDisable(false);
                btn_livrer.setDisable(false);
                btn_printLV.setDisable(false);
            }else{
                pane_lvCallCenter.getChildren().clear();
                btn_cancel_lv.setText("Rejeter");
                btn_cancel_lv.setPrefWidth(widthRightPart*0.33);
                btn_accpet.setPrefWidth(widthRightPart*0.33);
                label_trajet.setPrefWidth(widthRightPart*0.33);
                pane_lvCallCenter.add(label_trajet, 0, 0);
                pane_lvCallCenter.add(btn_accpet, 1, 0);
                pane_lvCallCenter.add(btn_cancel_lv, 2, 0);
                btn_majLV.setDisable(true);
                btn_livrer.setDisable(true);
                btn_printLV.setDisable(true);
            }
    }
    
    /**
     * Maps a status code to its French label; a null or unlisted code gives null.
     */
    private String getStatus(String status) {
        if (status != null) {
            switch (status) {
                case "paid":
                    return "Terminée";
                case "cancel":
                    return "Annulée";
                case "livre":
                    return "Livrée";
                case "pending":
                    return "En cours";
                case "Refund":
                    return "remboursement";
            }
        }
        return null;
    }

}
