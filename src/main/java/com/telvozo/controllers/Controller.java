/*
 * Runs a JavaFX till screen: it builds category and product buttons for the current order mode,
 * turns taps into lines of a working TicketInfo and redraws that basket with its totals. Checkout
 * paths compute each line's net and tax amounts, take an order number, save the ticket through
 * DataLogicSales, then print receipt, kitchen and label tickets and start an empty ticket. Edit
 * paths take a stored ticket from AppLocal and send the kitchen only what changed. Pop-ups are
 * modal stages whose controller's getResult array is read once they are hidden. initialize must
 * run before anything else.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.components.HBoxCell;
import com.telvozo.components.PopUpNotification;
import com.telvozo.events.CustomBasketListCell;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.customers.DataLogicCustomers;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicItems;
import com.telvozo.pos.forms.DataLogicOrder;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;
import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;
import se.walkercrou.places.GoogleServices;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.sql.SQLException;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import com.telvozo.pos.sales.JPanelTicket;
import java.util.Objects;
import javafx.scene.input.MouseEvent;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import java.util.Optional;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import com.itextpdf.text.DocumentException;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import javax.swing.JFrame;
import com.google.maps.model.LatLng;
import com.telvozo.pos.ticket.Point;
import java.awt.Color;
import javafx.scene.Group;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import se.walkercrou.places.AddressFinderHelper;
/*
 * Point-of-sale actions that open modal pop-up windows for bipper, payment,
 * table, discount, printing and invoice handling.
 */


public class Controller {

    /**
     * Host application, the source of the data beans, the configuration properties read all
     * through this class, the current user, the active cash index, the inventory location and the
     * view switching done through getAppUserView().showTask.
     */
    private AppView m_App;
    private int quantity;
    // Ticket
    private TicketInfo ticket;
    /**
     * Sales data access for catalogs, taxes, printers, order numbers and saving or updating
     * tickets; initialize fetches it before loadPaneCatalog, which already queries categories
     * through it.
     */
    private DataLogicSales dlSales;
    /**
     * Only fetched so it can be handed to m_keenProject in initialize; nothing else in this class
     * queries it.
     */
    private DataLogicItems dlItems;
    /**
     * Order data access used by the call-center timer task to count waiting tickets, and given to
     * the notification pop-up when it is built.
     */
    private DataLogicOrder dlOrders;
    /**
     * Root categories of the current order mode; each mode loader and loadLV refill it before
     * calling loadCategories, which turns it into buttons, and the free-item pop-up also receives
     * it.
     */
    protected List<CategoryInfo> categories;
    /**
     * Choices returned by the options pop-up (supplements, ingredients and menu products); each
     * new-product path resets them to empty lists first, so a plain product never carries the
     * previous product's choices into buttonTransition.
     */
    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private List<TableInfo> unavailableTables;
    /**
     * Order mode label such as "Sur Place", "A Emporter", "En Livraison", "BAR", "Terasse" or
     * "Happy Hour"; loadProduct, laodPopUpSizeProduct and reloadCategories switch on it to pick
     * the catalog code and price, and any other value falls back to the sur-place ones. Checkout
     * also stores it as the ticket type when no bipper type was chosen.
     */
    private String typeOrder;
    /**
     * Main scene; each pop-up stage is owned by its window, so the modal stages stay above the
     * till and block it until closed.
     */
    private Scene scene;
    /**
     * Couriers, refreshed before each delivery pop-up and passed to it as the choice list.
     */
    private List<LivreurInfo> listLivreurs;
    /**
     * The customer's most recent ticket, completed with its lines in loadLV; loadLastOrder copies
     * it into the basket, and both delivery exits set it back to null.
     */
    private TicketInfo lastOrder;

    @FXML
    FlowPane button_categories;
    @FXML
    FlowPane button_products;
    /**
     * Basket view; initialize sets its cell factory, and loadPanier replaces its items on every
     * redraw.
     */
    @FXML
    ListView listView;
    // button d'attente
    @FXML
    Button btn_attente;
    /**
     * Serves as the quantity keypad buffer: qtt0 to qtt9 append digits, cleanQtt removes the last
     * one, getPorValue parses it and loadPanier empties it after each change to the basket.
     */
    @FXML
    Button label_qte;
    //button total 
    @FXML
    Label text_total;
    /**
     * Shows "CA : " followed by the amount returned by getCAByCustomer for the delivery customer,
     * set in loadLV.
     */
    @FXML
    Label btn_ca;
    @FXML
    VBox vbox1;
    @FXML
    VBox vbox2;
    @FXML
    VBox vbox3;
    @FXML
    VBox panel_bottom;
    /**
     * Host for the action panel; the code clears it and adds exactly one of button_caisse,
     * button_update, button_updateLV or button_livraison, depending on whether the till is
     * selling, editing or delivering.
     */
    @FXML
    GridPane gridPane;
    @FXML
    GridPane gridTop;
    @FXML
    Button btn_suivi;
    @FXML
    Button btn_drawer;
    @FXML
    Button btn_rappel;
    @FXML
    Button button_sp;
    @FXML
    Button button_emp;
    @FXML
    Button button_lv;
    @FXML
    Button button_bar;
    @FXML
    Button button_terasse;
    @FXML
    Button button_happy;
    @FXML
    Button button_plan;
    /**
     * Normal action panel; loadButtonCaisse decides which buttons it holds and in which rows for
     * the current licence.
     */
    @FXML
    GridPane button_caisse;
    @FXML
    GridPane button_update;
    @FXML
    GridPane button_updateLV;
    @FXML
    Label btn_address_clientlv;
    @FXML
    Button btn_trajetlv;
    @FXML
    Label btn_calv;
    @FXML
    Button btn_discountupdatelv;
    @FXML
    Button btn_cancelUpdatelv;
    @FXML
    Button btn_valid_updatelv;
    @FXML
    GridPane button_livraison;
    @FXML
    Button button_plan_update;
    /**
     * Total panel; loadPaneGridTotal, loadPaneGridTotalLVMAJ and loadPaneCatalog rebuild its
     * children and heights for each screen state.
     */
    @FXML
    GridPane gridTotal;
    @FXML
    Button btn_next;
    @FXML
    Button btn_encaisse;
    @FXML
    Button btn_cancel_order;
    @FXML
    Button btn_valid_order;
    @FXML
    Button btn_print_caisse;
    @FXML
    Button btn_print_kitchen;
    @FXML
    Button btn_drawerlv;
    @FXML
    Button btn_rappellv;
    @FXML
    GridPane button_order;
    @FXML
    Button btn_discount;
    @FXML
    Button btn_invoice;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_cash;
    @FXML
    GridPane pane_catalog;
    @FXML
    Button btn_new;
    @FXML
    ScrollPane scroll_categories;
    @FXML
    GridPane button_qtt;
    @FXML
    ScrollPane scroll_products;
    @FXML
    GridPane first_pane_catalog;

    boolean chooseBipper;
    // Les imprimentes du ticket 
    protected List<PrinterInfo> printers;
    // Les imprimentes de l'etiquette
    protected List<PrinterInfo> printersLabel;
    // liste de produit

    private List<TicketLineInfo> productToSend;
    /**
     * Backing list handed to listView; loadPanier fills it from m_listItems with setAll on every
     * redraw.
     */
    private ObservableList observableList;
    /**
     * Rows built by loadPanier: one per ticket line, one more for each line with a discount value,
     * and one for a global ticket discount.
     */
    private List<HBoxCell> m_listItems;

    /**
     * Value of the machine.display property; when it is "window" checkout skips the customer
     * display update before saving and clears that display after the new ticket is created.
     */
    protected String typeDisplay;
    /**
     * Customer-facing display on the ticket device; loadPanier and checkout write the running
     * total to it.
     */
    protected DisplayCustomer displyCustomer;

    /**
     * Layout figures recomputed from the screen size: loadCategories uses lineCategory,
     * columnCategory and supportCategory to size a grid of category buttons, and loadProduct uses
     * heightProduct and supportProduct for the product grid.
     */
    private int widthCat;
    private int heightCat;
    private int supportCategory;
    private int widthProduct;
    private int heightProduct;
    private int supportProduct;
    private int lineCategory;
    private int columnCategory;

    //variable pour gérer code client;
    private CustomerInfoExt customer;
    /**
     * Delivery address of the current customer; its coordinates feed travel time and the map, its
     * text fills the address label, and validLV stores its id on the delivery ticket.
     */
    private AddressInfo address;
    /**
     * Stored lines that are missing from the edited ticket; prepareTicketCuisineMAJ1 fills it and
     * printKitchenTicketsMAJ sends it to the kitchen as removals.
     */
    private List<TicketLineInfo> listDelete;
    /**
     * Customer data access used to look up the delivery customer and address by id.
     */
    private DataLogicCustomers dlCustomers;

    //api place google
    private double lat;
    /**
     * Together with lat, holds the customer's coordinates; both start at 0, and showMap draws
     * nothing while either is still 0.
     */
    private double lon;
    /**
     * Google services wrapper that returns travel duration and route points between the restaurant
     * coordinates and the customer coordinates.
     */
    private GoogleServices client;

    /**
     * Height available to the order-mode column, split equally between its buttons in
     * loadPaneCatalog.
     */
    private int heightType;
    private DataLogicAdmin dlUser;
    /**
     * Product count of the last loaded category; a product created from the "Nouveau Produit"
     * button takes it as its display order, which puts it after the existing ones.
     */
    private int itemsSize;

    /**
     * Screen size read when the controller is built; the total and action panels scale their
     * heights from it.
     */
    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * Day-month-year pattern with dashes, used for the last-order date on btn_lastOrder.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    //categories
    private CategoryInfo currentCategory;
    
    /**
     * Shows the last-order date when loadLV found one, or a plain label when the customer has
     * none.
     */
    @FXML
    Button btn_lastOrder;
    
    
    //keenproject
    private OKeenProject m_keenProject = null;


    //Timer synchronisation Statistics
    private final int TIMER_INTERVAL_SYNCHRONIZE = 10 * (60 * 1000); // 10 min

    // timer callcenter => affiche les commandes callCenter en attente
    private final int TIMER_INTERVAL_CALLCENTER_ONLINE = (30 * 1000); // 30 Seconds

    // timer repeat
    private Timer m_timer;

    // POPUP callcenter en ligne
    private PopUpNotification m_PopUpNotification;


    //bnt labels
    
    @FXML
    Label btn_address_client;

    /**
     * Receives "Trajet " plus the travel duration when one was computed for the delivery address.
     */
    @FXML
    Button btn_trajet;

    /**
     * Maps a category id to its button and base colour, so a click can restore every other button
     * to its own colour and reloadCategories can re-highlight the current category.
     */
    private HashMap<Integer, ButtonCategory> btnsCategory;

    /**
     * Order-mode buttons enabled for this till, in display order; loadPaneCatalog fills it once
     * and stacks them in button_order.
     */
    private List<Button> listButton;

    /**
     * Wires the screen to the given app view and scene; it has to run first because it creates the
     * ticket, the lists, the data beans and the layout the other methods rely on.
     */
    public void initialize(AppView app, Scene scene) throws BasicException {

        m_App = app;

        currentCategory = null;

        // Shared statistics tracker; it receives dlItems below, is synchronized by the timer and
        // tracks each paid order in encaisserOrder.
        m_keenProject = OKeenProject.getInstance();


        // Created before loadCategories runs, since that method clears and fills it.
        this.btnsCategory = new HashMap<Integer, ButtonCategory>();

        // Adds a numeric on-screen keyboard that opens for any focused text input of this scene.
        KeyBoardPopup popup =  KeyBoardPopupBuilder.create().initLocale(Locale.ENGLISH).layer(DefaultLayer.NUMBLOCK).build();
        popup.addFocusListener(scene);

        // Coordinates start at 0, the value showMap treats as no customer position.
        client = new GoogleServices();
        lat = 0;
        lon = 0;
        listButton = new ArrayList<>();
        // The total panel takes 30% of the screen width, for example 576 px on a 1920 px wide
        // screen; loadPaneGridTotal derives btn_encaisse's width from it.
        this.gridTotal.setPrefWidth(dim.getWidth() * 0.3);

        //chargement des catégories init
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        // Sets typeOrder, categories and lineCategory for the licence; loadCategories further down
        // needs all three.
        this.loadPaneCatalog();

        //changement de texte de button
        this.btn_print_kitchen.setText("  Valider\n    et\nEnvoyer\nCuisine");
        this.btn_cancel_order.setText("    Annuler\nModification");
        this.btn_print_caisse.setText("   valider\n      et\n Imprimer\nADDITION");

        // Places the action buttons for the licence, then makes that panel the visible one.
        this.loadButtonCaisse();
        gridPane.getChildren().clear();
        gridPane.add(this.button_caisse, 0, 0);

        // Kitchen and label printer lists start empty; the prepare methods clear and refill them
        // before each print.
        printers = new ArrayList<PrinterInfo>();
        printersLabel = new ArrayList<PrinterInfo>();

        productToSend = new ArrayList<TicketLineInfo>();
        listDelete = new ArrayList<TicketLineInfo>();

        // The basket list model and its row list start empty; loadPanier fills them.
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<HBoxCell>();

        this.btn_suivi.setWrapText(true);
        this.btn_suivi.setText("    Suivi \ncommande");

        this.btn_drawer.setWrapText(true);
        this.btn_drawer.setText("Ouvrir \n Tiroir");

        this.btn_rappel.setWrapText(true);
        this.btn_rappel.setText("Rappel \n Ticket");

        this.btn_new.setWrapText(true);
        this.btn_new.setText("  Nouvelle \n Commande");

        this.btn_drawerlv.setWrapText(true);
        this.btn_drawerlv.setText("Ouvrir \n Tiroir");

        this.btn_rappellv.setWrapText(true);
        this.btn_rappellv.setText("Rappel \n Ticket");

        button_plan.setWrapText(true);
        button_plan.setText("  Plan \n Table");

        dlUser = (DataLogicAdmin) m_App.getBean("com.telvozo.pos.admin.DataLogicAdmin");

        // Read once here, so a change to machine.display needs a new initialize to take effect.
        this.typeDisplay =  m_App.getProperties().getProperty("machine.display");
        this.displyCustomer = new DisplayCustomer(m_App.getDeviceTicket());
        this.scene = scene;

        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/hourglass.png"));
        this.btn_attente.setGraphic(new ImageView(imageCash));

        // typeOrder was set by loadPaneCatalog; only "Sur Place" highlights the sur-place button,
        // every other value highlights the take-away button.
        if ("Sur Place".equals(typeOrder)) {

            if (this.button_sp.getStyleClass().contains("type_order")) {
                this.button_sp.getStyleClass().remove("type_order");
            }

            if(!this.button_sp.getStyleClass().contains("type_order_selected")) {
                this.button_sp.getStyleClass().add("type_order_selected");
            }
        } else {
            if (this.button_emp.getStyleClass().contains("type_order")) {
                this.button_emp.getStyleClass().remove("type_order");
            }
            if(!this.button_emp.getStyleClass().contains("type_order_selected")) {
                this.button_emp.getStyleClass().add("type_order_selected");
            }
        }

        this.dlCustomers = (DataLogicCustomers) m_App.getBean("com.telvozo.pos.customers.DataLogicCustomers");
        this.dlItems = (DataLogicItems) m_App.getBean("com.telvozo.pos.forms.DataLogicItems");


        // The tracker gets item data access before the sync timer below can fire for the first
        // time.
        this.m_keenProject.setDlItems(dlItems);

        this.dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.pos.forms.DataLogicOrder");
        // Builds the category buttons from the categories loadPaneCatalog just loaded.
        loadCategories();

        // Creates the first empty ticket, which needs the logged-in user from m_App.
        this.initTicket();

        // Each basket row is drawn by CustomBasketListCell.
        listView.setCellFactory(new Callback<ListView<HBoxCell>, ListCell<HBoxCell>>() {
            @Override
            public CustomBasketListCell call(ListView<HBoxCell> list) {
                return new CustomBasketListCell();
            }
        });

        // With commande.plustard set to yes, the next button is relabelled and the global flag is
        // raised for other screens.
        if (this.m_App.getProperties().getProperty("commande.plustard") != null
                && "yes".equals(this.m_App.getProperties().getProperty("commande.plustard"))) {
            this.btn_next.setText("Plus tard");
            AppLocal.ISPLUSTARD = true;
        }

        // With ticket.rendMonnaie set to yes, the global change-giving flag is raised.
        if (this.m_App.getProperties().getProperty("ticket.rendMonnaie") != null
                && "yes".equals(this.m_App.getProperties().getProperty("ticket.rendMonnaie"))) {

            AppLocal.ISRENDMONNAIE = true;
        }

        // One java.util.Timer thread runs both tasks below one after the other, so they never run
        // at the same time.
        m_timer = new Timer();

        // Trigger the timer in each 10 min
        if (AppLocal.IS_STATS_ONLINE_ENABLED) {
            // Delay 0 makes the first statistics sync run at once; later runs come every 600 000
            // ms, that is 10 minutes.
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                System.out.println("call doSynchronize"+ new Date());
                    m_keenProject.doSynchronize();
                }
            }, 0, TIMER_INTERVAL_SYNCHRONIZE);
        }

        // Popup Notification CallCenter
        try {
            // The call-center pop-up gets its own stage; if its layout fails to load the error is
            // only printed and m_PopUpNotification stays null.
            m_PopUpNotification = new PopUpNotification(scene,new Stage(),dlOrders);
            m_PopUpNotification.setmAppView(app);
            m_PopUpNotification.init();
 
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // If there are CallCenter orders show popup
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                System.out.println("CALL CENTER ONLINE 1");
                try {
                       // The query runs on the timer thread; only the UI work is posted with
                       // Platform.runLater, because JavaFX nodes must be changed on the JavaFX
                       // application thread.
                       final List<TicketInfo> items = dlOrders.loadTicketCallCenter();
                       System.out.println("LISTE : "+items.size());
                       Platform.runLater(new Runnable(){
                                @Override public void run() {
                                        // Shows the pop-up only when the count calls for an update
                                        // and it is not already visible, so repeated polls do not
                                        // stack windows.
                                        if(m_PopUpNotification.needUpdate(items.size())&&!m_PopUpNotification.isShowing()){
                                           
                                             m_PopUpNotification.setTotalOrders(items.size());
                                             m_PopUpNotification.show();
                                        }
                                    }
                              });       

                } catch (BasicException ex) {
                    // Query failures are logged and the timer keeps running for the next poll.
                    Logger.getLogger(com.telvozo.controllers.Controller.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(com.telvozo.controllers.Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }, 0, TIMER_INTERVAL_CALLCENTER_ONLINE);

    }

    /**
     * Called after a table has been chosen on another screen: clears the pending-choice flag and
     * writes the table number on the plan button; with no table chosen nothing changes.
     */
    public void loadTable() {
        if (AppLocal.table != null) {
            AppLocal.chooseTable = false;
            button_plan.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    /**
     * Hands the current ticket to the delivery client screen through AppLocal.ticketLivraison and
     * records this till as the view to go back to.
     */
    public void gotoLV()
    {
        AppLocal.ticketLivraison =  this.ticket;
        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelLVClient");
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelLVClient";
    }

    /**
     * Edit-mode counterpart of loadTable: shows the newly chosen table on the update panel's plan
     * button.
     */
    public void loadTableMAJ() {
        if (AppLocal.table != null) {
            button_plan_update.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    /**
     * Enters delivery mode when AppLocal.demandeLivraison is set: loads couriers, the customer and
     * address picked by their AppLocal ids, the customer's last ticket and turnover, switches the
     * catalog to "lv", then shows the delivery panel with address and travel time.
     */
    public void loadLV() {

        if(AppLocal.demandeLivraison)
        {
            try {

                listLivreurs = dlSales.getLivreurs();
                customer = dlCustomers.getCustomersID(AppLocal.Client_ID);
                address = dlCustomers.getAddressID(AppLocal.Address_ID);

                // The last ticket comes back without lines; they are loaded separately so
                // loadLastOrder can copy them.
                this.lastOrder = dlSales.loadTicketCustomer(customer.getId());
                if(this.lastOrder != null)
                {
                    this.lastOrder.setLines(dlSales.loadLines(this.lastOrder.getId()));
                }

                // Turnover is formatted with the shared currency format, e.g. "CA : " followed by
                // the formatted amount.
                double caCustomer = this.dlSales.getCAByCustomer(customer.getId());
                btn_ca.setText("CA : "+ Formats.CURRENCY.formatValue(caCustomer));

                if(this.lastOrder != null) {
                    btn_lastOrder.setWrapText(true);
                    btn_lastOrder.setText("dernière \ncommande\n" +  dateFormatter.format(this.lastOrder.getDate()));
                } else {
                    btn_lastOrder.setWrapText(true);
                    btn_lastOrder.setText("dernière\ncommande");
                }

                // categories and typeOrder change before loadCategories so the buttons, and later
                // loadProduct, use the delivery catalog and delivery prices.
                categories = this.dlSales.getRootCategoriesByType("lv");
                this.typeOrder = "En Livraison";
                loadCategories();



            } catch (BasicException ex) {
                Logger.getLogger(com.telvozo.controllers.Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

            // The coordinates are kept for showMap; without an address they keep their previous
            // values.
            if(address != null) {
                this.lat = address.getLat();
                this.lon = address.getLon();

            }

            // duration stays null when there is no address text or no restaurant address, which
            // leaves btn_trajet unchanged.
            String duration = null;

            // Uses the compact total layout, which leaves room for the delivery panel.
            this.loadPaneGridTotalLVMAJ();
            this.gridPane.getChildren().clear();
            gridPane.add(button_livraison, 0, 0);

            if (address != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
              // AppLocal.lat and AppLocal.lon are kept as strings and parsed here; the restaurant
              // is the origin and the customer address the destination.
              duration = client.duration(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());

            }

            if (address != null) {
                btn_address_client.setText(""+customer.getName()+"\n"+address.getAddress()+"\n"+address.getZipCode()+" "+address.getCity());
            }

            // A computed duration of "error" is not shown.
            if (duration != null && !"error".equals(duration)) {
                btn_trajet.setText("Trajet " + duration);
            }

            // Mode highlighting: every other mode button gets type_order and the delivery button
            // gets type_order_selected; the contains checks keep each class present once, since a
            // style class list accepts duplicates.
            if(this.button_sp.getStyleClass().contains("type_order_selected")) {
                this.button_sp.getStyleClass().remove("type_order_selected");
            }

            if(!this.button_sp.getStyleClass().contains("type_order")) {
                this.button_sp.getStyleClass().add("type_order");
            }

            if(this.button_emp.getStyleClass().contains("type_order_selected")) {
                this.button_emp.getStyleClass().remove("type_order_selected");
            }

            if(!this.button_emp.getStyleClass().contains("type_order")) {
                this.button_emp.getStyleClass().add("type_order");
            }

            if(this.button_bar.getStyleClass().contains("type_order_selected")) {
                this.button_bar.getStyleClass().remove("type_order_selected");
            }

            if(!this.button_bar.getStyleClass().contains("type_order")) {
                this.button_bar.getStyleClass().add("type_order");
            }

            if(this.button_terasse.getStyleClass().contains("type_order_selected")) {
                this.button_terasse.getStyleClass().remove("type_order_selected");
            }

            if(!this.button_terasse.getStyleClass().contains("type_order")) {
                this.button_terasse.getStyleClass().add("type_order");
            }

            if(this.button_happy.getStyleClass().contains("type_order_selected")) {
                this.button_happy.getStyleClass().remove("type_order_selected");
            }

            if(!this.button_happy.getStyleClass().contains("type_order")) {
                this.button_happy.getStyleClass().add("type_order");
            }

            if(this.button_lv.getStyleClass().contains("type_order")) {
                this.button_lv.getStyleClass().remove("type_order");
            }

            if(!this.button_lv.getStyleClass().contains("type_order_selected")) {
                this.button_lv.getStyleClass().add("type_order_selected");
            }

        }
    }

    /**
     * Opens a stored ticket for editing: AppLocal.ticket becomes the working ticket, the update
     * panel replaces the action panel and the basket is redrawn from the stored lines.
     */
    public void loadTicketMAJ() {

        this.ticket = AppLocal.ticket;

        // A table chosen during this edit (AppLocal.table) takes precedence in the label over the
        // table stored on the ticket.
        if(this.ticket.getTable() != null && AppLocal.table == null) {
             button_plan_update.setText("Table \n " + this.ticket.getTable().getNumber());
        }

        if(this.ticket.getTable() == null && AppLocal.table == null) {
            button_plan_update.setText(" Plan \n Table");
        }
        Toolkit.getDefaultToolkit().getScreenSize();

        // Compact total layout before the update panel is shown.
        this.loadPaneGridTotalLVMAJ();
        this.gridPane.getChildren().clear();
        gridPane.add(this.button_update, 0, 0);

        this.loadPanier();
    }

    /**
     * Opens a stored delivery ticket from AppLocal.ticketLV for editing, reloading its customer,
     * address, turnover and travel time into the delivery update panel.
     */
    public void loadTicketMAJLV() {

        this.ticket = AppLocal.ticketLV;

        try {
            listLivreurs = dlSales.getLivreurs();
            // The customer and address are looked up from ids stored on the ticket rather than
            // from the AppLocal ids used by loadLV.
            customer = dlCustomers.getCustomersID(this.ticket.getCustomer().getId());
            address = dlCustomers.getAddressID(this.ticket.getAddress());
            double caCustomer = this.dlSales.getCAByCustomer(customer.getId());
            btn_calv.setText("CA : "+ Formats.CURRENCY.formatValue(caCustomer));
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The address coordinates become the current customer coordinates used by showMap.
        this.lat = address.getLat();
        this.lon = address.getLon();

        String duration = null;



        // Travel time is computed the same way as in loadLV, from the restaurant coordinates to
        // the stored address.
        if (address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
            duration = client.duration(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());

        }

        btn_address_clientlv.setText(""+customer.getName()+"\n"+address.getAddress()+"\n"+address.getZipCode()+" "+address.getCity());

        if (duration != null && !"error".equals(duration)) {
            btn_trajetlv.setText("Trajet " + duration);
        }

        // Same mode highlighting as loadLV, limited to the sur-place, take-away and delivery
        // buttons.
        if(this.button_sp.getStyleClass().contains("type_order_selected")) {
            this.button_sp.getStyleClass().remove("type_order_selected");
        }

        if(!this.button_sp.getStyleClass().contains("type_order")) {
            this.button_sp.getStyleClass().add("type_order");
        }

        if(this.button_emp.getStyleClass().contains("type_order_selected")) {
            this.button_emp.getStyleClass().remove("type_order_selected");
        }

        if(!this.button_emp.getStyleClass().contains("type_order")) {
            this.button_emp.getStyleClass().add("type_order");
        }

        if(this.button_lv.getStyleClass().contains("type_order")) {
            this.button_lv.getStyleClass().remove("type_order");
        }

        if(!this.button_lv.getStyleClass().contains("type_order_selected")) {
            this.button_lv.getStyleClass().add("type_order_selected");
        }

        // Shows the delivery update panel, then redraws the basket from the stored lines.
        this.loadPaneGridTotalLVMAJ();
        this.gridPane.getChildren().clear();
        gridPane.add(this.button_updateLV, 0, 0);

        this.loadPanier();
    }



    /**
     * Ouvrir Page Modifier Line d'un ticket
     * 
     * @param newValue
     */
    public void openModalEdition(HBoxCell newValue) {
        double qtt = 0.0;
        // Reopens the options pop-up on an existing basket row, seeded with that line's quantity,
        // price, choices, discount, note and size, and applies the edited values back to the same
        // line index if the pop-up closes confirmed.
        try {
            // Fresh lists so a cancelled edit cannot leave the previous product's choices in the
            // shared fields.
            listChoiceSupplement = new ArrayList<>();
            listChoiceIngredient = new ArrayList<>();

            // Same pop-up layout and controller as loadPopOptions; only the seed values differ.
            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

            popUpOptionController controller = (popUpOptionController) loader.getController();

            // The pop-up is 90% of the screen width and 100 px shorter than the screen, placed 5%
            // from the left so it is centred, e.g. 1728 px wide starting at x 96 on a 1920 px
            // screen.
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.9, AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.05);
            modalStage.setY(70);
            modalStage.setScene(scenePop);
            // APPLICATION_MODAL blocks input to every other window of the application until this
            // stage closes.
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);


            // inti variebles;
            List<ItemOrderInfo> ingredientsOld = new ArrayList<>();
            // Copies of the line's choices taken before the pop-up can change the line's own
            // lists; quantity-disabled mode uses them for the extra lines it creates.
            ingredientsOld.addAll(newValue.getLine().getListIngredients());

            List<OptionItemOrder> optionsOld = new ArrayList<>();
            optionsOld.addAll(newValue.getLine().getListSupplements());

            List<ProductTicket> productsOld = new ArrayList<>();
            productsOld.addAll(newValue.getLine().getListProducts());

            // The pop-up gets a copy of the current lines, so it can read the basket without
            // changing the ticket's own list.
            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());


            // The last argument is the edited row's index, so the pop-up works on this line rather
            // than a new one.
            controller.init(newValue.getLine().getMultiply(), newValue.getLine().getProductID(), newValue.getLine().getPrice(), newValue.getLine().getNameProduct(), modalStage, m_App,
                    AppVarUtils.getScreenDimension().getWidth() * 0.9, newValue.getLine().getListSupplements(), newValue.getLine().getListIngredients(), newValue.getLine().getListProducts(), newValue.getLine().getValueDiscount(), newValue.getLine().getNote(), newValue.getLine().getLabelDiscount(), newValue.getLine().getSizeProduct(), listToSend, ticket.getDiscount(), ticket.getTypeDiscount(), displyCustomer, typeDisplay, newValue.getIndex());


            // show returns at once; the result is read in the onHidden handler, once the user has
            // closed the stage.
            modalStage.show();
            // Open pop-ups are kept in AppLocal.listPopUp while shown and removed when hidden.
            AppLocal.listPopUp.add(modalStage);


            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    // Unregistered first, so the stage leaves the open list even if reading the
                    // result fails.
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    // result[7] is the confirmation flag; on cancel the line is left exactly as it
                    // was.
                    if ((boolean) result[7]) {
                        // Result layout: 0 ingredients, 1 supplements, 2 quantity, 3 price, 4 menu
                        // products, 5 discount, 6 note, 8 discount label.
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discount = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];

                        // Set Information Ticket Line;
                        newValue.getLine().setPrice(price);
                        newValue.getLine().setNote(note);
                        newValue.getLine().setDiscount(discount);
                        newValue.getLine().setLabelDiscount(labelDiscount);

                        // In quantity-disabled mode a line with choices is kept at one unit; for a
                        // quantity of 3 this line becomes 1 and addTicketLine adds the other 2
                        // with the line's previous choices.
                        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                            if (listChoiceIngredient.size() == 0 && listChoiceSupplement.size() == 0 && listProducts.size() == 0 ) {
                                newValue.getLine().setMultiply(quantity);
                            } else {
                                newValue.getLine().setMultiply(1.0);


                                try {
                                    // The catalog product is reloaded because addTicketLine builds
                                    // new lines from a ProductInfoExt, not from the existing line.
                                    ProductInfoExt prod = dlSales.getProductInfoById(newValue.getLine().getProductID());
                                    addTicketLine(prod, quantity - 1, price, ingredientsOld, optionsOld, newValue.getLine().isMenu(), productsOld, newValue.getLine().getSizeProduct(), discount, note, labelDiscount);
                                } catch (BasicException ex) {
                                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else {
                            // With quantities enabled the entered quantity goes straight onto the
                            // line.
                            newValue.getLine().setMultiply(quantity);
                        }

                        // The new choices replace the old ones after the extra lines were built,
                        // so those lines keep the previous choices.
                        newValue.getLine().setListSupplements(listChoiceSupplement);
                        newValue.getLine().setListIngredients(listChoiceIngredient);
                        newValue.getLine().setListProducts(listProducts);

                        // Writes the line back at its index; loadPanier then rebuilds every row,
                        // including any extra lines.
                        ticket.setLine(newValue.getIndex(), newValue.getLine());
                        loadPanier();
                    }

                }
            });


        } catch (IOException ex) {
            Logger.getLogger(JCaissePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fonction Charger les Categories de produits
     */
    public void loadCategories() {
        // Both grids and the button map are cleared, so buttons and products of the previous mode
        // do not stay on screen.
        button_categories.getChildren().clear();
        button_products.getChildren().clear();
        btnsCategory.clear();

        // Available height for categories, e.g. 1080 px screen: (int)(432.0) - 55 = 377 px.
        columnCategory = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;
        // Sixteen slots, laid out four by four by the sizes below.
        supportCategory = 16;
        if ((categories.size() + 1) > supportCategory) {
            lineCategory = lineCategory - 30;
        }
        // Each button is a quarter of the area minus 6 px, e.g. lineCategory 921 gives 230 - 6 =
        // 224 px and columnCategory 377 gives 94 - 6 = 88 px.
        widthCat = (lineCategory / 4) - 6;
        heightCat = (columnCategory / 4) - 6;

        for (CategoryInfo category : categories) {
            Button btnCategory = new Button(category.getName());
            btnCategory.setPrefWidth(widthCat);
            btnCategory.setPrefHeight(heightCat);
            button_categories.getChildren().add(btnCategory);

            // Categories without a colour use the default orange; stored colours are "r,g,b"
            // strings converted by getColor.
            String color_hex = "#f5a623";
            if (category.getColor() != null) {
                color_hex = getColor(category.getColor());
            }

            btnCategory.setStyle("-fx-background-color: " + color_hex + ";");

            // The base colour is stored with the button so a later click can put it back.
            btnsCategory.put(category.getID(), new ButtonCategory(btnCategory, color_hex));

            btnCategory.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {
                    try {

                        // Remembered for reloadCategories and for products created with the
                        // "Nouveau Produit" button.
                        currentCategory = category;
                        loadProduct(category.getID());


                        // Every button gets its base colour back before the clicked one is
                        // highlighted, so only one category looks selected.
                        for (ButtonCategory btn : btnsCategory.values()) {
                            btn.getBouton().setStyle("-fx-background-color: " + btn.getColor() + ";");
                        }
                        btnCategory.setStyle("-fx-background-color: #6597d1;");

                    } catch (BasicException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        }

        // On ajoute le bouton Produit Divers
        Button btnDivers = new Button("Produit Divers");
        // The free-item button always follows the categories and opens popUp_Divers to add a line
        // that is not in the catalog.
        btnDivers.setPrefWidth(widthCat);
        btnDivers.setPrefHeight(heightCat);
        btnDivers.getStyleClass().add("btn-divers");
        button_categories.getChildren().add(btnDivers);
        btnDivers.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                try {


                    String fxmlFile = "/fxml/popUp_Divers.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

                    diversController controller = (diversController) loader.getController();

                    Scene scenePop = new Scene(rootNode, 500, 350);
                    scenePop.getStylesheets().add("/styles/styles.css");

                    final Stage modalStage = new Stage();

                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);

                    // Taxes are loaded each time the pop-up opens so it offers the current rates.
                    List<TaxInfo> taxes = dlSales.getTax();
                    controller.init(modalStage, taxes, categories);


                    AppLocal.listPopUp.add(modalStage);
                    modalStage.show();

                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();
                            // Result layout: 0 tax, 1 price, 2 name, 3 quantity, 4 confirmation
                            // flag; the values are cast before the flag is checked.
                            TaxInfo taxe = (TaxInfo) result[0];
                            double priceProduct = (double) result[1];
                            double quantity = (double) result[3];
                            String nameProdut = (String) result[2];
                            if ((boolean) result[4]) {

                                // A free item has no choices, so the line gets empty lists.
                                listChoiceSupplement = new ArrayList<>();
                                listChoiceIngredient = new ArrayList<>();
                                listProducts = new ArrayList<>();


                                // The line is built from the typed name, price, quantity and tax
                                // instead of from a catalog product.
                                TicketLineInfo line = new TicketLineInfo(nameProdut, quantity, priceProduct, taxe, taxe.getRate(), true, listChoiceIngredient, listChoiceSupplement, listProducts);
                                ticket.addLine(line);

                                loadPanier();
                            }
                        }
                    });

                } catch (IOException | BasicException ex) {
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Fills the grid with blank styled buttons up to 16 slots; with 10 categories and the
        // free-item button, 16 - 10 - 1 = 5 blanks are added, and with 15 or more categories none.
        if (supportCategory > (categories.size() + 1)) {
            int nbCategory = supportCategory - categories.size() - 1;
            for (int i = 0; i < nbCategory; i++) {
                Button btnCategory = new Button();
                btnCategory.setPrefWidth(widthCat);
                btnCategory.setPrefHeight(heightCat);
                button_categories.getChildren().add(btnCategory);
                btnCategory.getStyleClass().add("btn_category_empty");
            }
        }
    }

    /**
     * Fonction Charger les produits d'une categorie
     * 
     * @param idCategory
     * @throws BasicException
     */
    public void loadProduct(int idCategory) throws BasicException {
        System.out.println("+++++++++++++++++++++++++++++++ typeOrder : " + typeOrder);
        // Rows from 40% of the screen height at 60 px each, e.g. (int)(1080 * 0.4) / 60 = 432 / 60
        // = 7 rows, so supportProduct is 35 slots in five columns.
        heightProduct = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) / 60;
        supportProduct = 5 * heightProduct;
        button_products.getChildren().clear();


        List<ProductInfoExt> products = new ArrayList<>();
        // Maps the order mode to the catalog code; an unknown mode reads the sur-place catalog.
        switch (typeOrder) {
            case "Sur Place":
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;

            case "A Emporter":
                products = dlSales.getProductCatalogType(idCategory, "emp");
                break;

            case "En Livraison":
                products = dlSales.getProductCatalogType(idCategory, "lv");
                break;
            case "BAR":
                products = dlSales.getProductCatalogType(idCategory, "bar");
                break;
            case "Terasse":
                products = dlSales.getProductCatalogType(idCategory, "terasse");
                break;
            case "Happy Hour":
                products = dlSales.getProductCatalogType(idCategory, "happy_hour");
                break;
            default:
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;
        }
        // sizeProducts counts the extra "Nouveau Produit" slot added for venteDetail, while
        // itemsSize keeps the real product count.
        int sizeProducts = products.size();
        itemsSize = products.size();


        if ("venteDetail".equals(AppLocal.licence)) {
            sizeProducts++;
        }
        int lineProduct;
        // Row width from 60% of the screen, e.g. 1152 px on a 1920 px screen, or 1122 px when the
        // products exceed the slot count.
        if (sizeProducts > supportProduct) {
            lineProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6) - 30;
        } else {
            lineProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        }


        for (ProductInfoExt product : products) {
            Button btnProduct = new Button();

            // Products priced per mode get their sell price overwritten for the current mode, and
            // that object is what the click handler later adds.
            if (product.isDifferent_price()) {
                switch (typeOrder) {
                    case "Sur Place":
                        product.setPriceSell(product.getPrice_sp());
                        break;

                    case "A Emporter":
                        product.setPriceSell(product.getPrice_emp());
                        break;

                    case "En Livraison":
                        product.setPriceSell(product.getPrice_lv());
                        break;
                    case "BAR":
                        product.setPriceSell(product.getPrice_bar());
                        break;
                    case "Terasse":
                        product.setPriceSell(product.getPrice_terasse());
                        break;
                    case "Happy Hour":
                        product.setPriceSell(product.getPrice_happy_hour());
                        break;
                    default:
                        product.setPriceSell(product.getPrice_sp());
                        break;
                }
            }
            // Caption is the name and the formatted price on two lines; venteDetail adds the stock
            // on a third line.
            String name = product.getName() + "\n" + Formats.CURRENCY.formatValue(product.getPriceSell());


            if ("venteDetail".equals(AppLocal.licence)) {
                name += "\nStock(" + Formats.INT.formatValue(product.getQuantity()) + ")";
            }


            // On ajoute le text et respect le saut de text dans le bouton
            btnProduct.setWrapText(true);
            btnProduct.setText(name);

            button_products.getChildren().add(btnProduct);
            // Five buttons per row, e.g. 1152 / 5 - 7 = 223 px each.
            btnProduct.setPrefWidth(lineProduct / 5 - 7);
            btnProduct.getStyleClass().add("btn_product");

            String color = "#f5a623";
            if (product.getColor() != null) {
                color = getColor(product.getColor());
            }

            btnProduct.setStyle("-fx-background-color: " + color + ";");

            btnProduct.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {

                    // venteDetail adds the product at once with the keypad quantity and no
                    // choices; other licences go through the size and options pop-ups.
                    if (("venteDetail".equals(AppLocal.licence))) {
                        listChoiceIngredient = new ArrayList<>();
                        listChoiceSupplement = new ArrayList<>();
                        listProducts = new ArrayList<>();

                        buttonTransition(product, getPorValue(), product.getM_dPriceSell(), listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null, null);
                    } else {

                        laodPopUpSizeProduct(product);

                    }
                }
            });
        }
        // Extra button that creates a catalog product in the current category and adds it to the
        // basket.
        if ("venteDetail".equals(AppLocal.licence)) {
            Button newProduct = new Button();
            newProduct.setWrapText(true);
            newProduct.setText("Nouveau Produit");

            button_products.getChildren().add(newProduct);
            newProduct.setPrefWidth(lineProduct / 5 - 7);
            newProduct.getStyleClass().add("btn_product");
            newProduct.getStyleClass().add("bg-2eb37f");

            newProduct.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {
                    try {

                        //popup
                        String fxmlFile = "/fxml/popUp_newProduct.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

                        newProductController controller = (newProductController) loader.getController();

                        Scene scenePop = new Scene(rootNode, 600, 350);
                        scenePop.getStylesheets().add("/styles/styles.css");


                        final Stage modalStage = new Stage();

                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);

                        List<TaxInfo> taxes = dlSales.getTax();
                        controller.init(modalStage, taxes);

                        modalStage.show();
                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                // Result layout: 0 name, 1 price, 2 quantity, 3 tax, 4
                                // confirmation flag; a quantity of 0 is taken as 1.
                                Object[] result = controller.getResult();
                                String nameProdut = (String) result[0];
                                double priceProduct = (double) result[1];
                                double quantity = (double) result[2];
                                if (quantity == 0) {
                                    quantity = 1;
                                }
                                TaxInfo taxe = (TaxInfo) result[3];
                                if ((boolean) result[4]) {

                                    try {

                                        // Creer un product et le retourné pour l'ajouter dans le ticket
                                        if (currentCategory != null) {

                                            // Only with a category selected: the product is saved
                                            // in it, placed after the existing ones, stored with
                                            // the typed quantity, added to the basket as one unit,
                                            // and the grid is reloaded so its button appears.
                                            ProductInfoExt productToAdd = new ProductInfoExt();
                                            productToAdd.setName(nameProdut);
                                            productToAdd.setEmp(true);
                                            productToAdd.setTaxCategoryID(taxe.getId());
                                            productToAdd.setCategoryid(currentCategory.getID());
                                            productToAdd.setPriceSell(priceProduct);
                                            productToAdd.setOrder_item(itemsSize);
                                            productToAdd.setQuantity(quantity);


                                            // The saved product returned by addProduct is the one
                                            // put in the basket.
                                            ProductInfoExt productResult = dlSales.addProduct(productToAdd);


                                            listChoiceIngredient = new ArrayList<>();
                                            listChoiceSupplement = new ArrayList<>();
                                            listProducts = new ArrayList<>();

                                            buttonTransition(productResult, 1.0, productResult.getM_dPriceSell(), listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null, null);
                                            loadProduct(currentCategory.getID());
                                        }


                                    } catch (BasicException | SQLException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });

                    } catch (IOException | BasicException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }


                }
            });
        }



        // Blank buttons fill the remaining slots, e.g. 20 products with 35 slots add 15 blanks; a
        // full or overfull grid gets none.
        if (supportProduct > sizeProducts) {
            int nbProduct = supportProduct - sizeProducts;
            for (int i = 0; i < nbProduct; i++) {
                Button btnProduct = new Button();
                button_products.getChildren().add(btnProduct);
                btnProduct.setPrefWidth(lineProduct / 5 - 7);
                btnProduct.getStyleClass().add("btn_product_empty");
            }
        }
    }

    /**
     * Fonction Charger la popup des supplements
     * 
     * @param product
     * @param priceProduct
     * @param sizeProduct
     * @throws BasicException
     * @throws IOException
     */
    public void loadPopOptions(ProductInfoExt product, double priceProduct, String sizeProduct) throws BasicException, IOException {

        // Choices restart empty for each product taken through this path.
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();

        // Three lookups decide whether the product has anything to choose; if all three are empty
        // the pop-up is skipped.
        List<SupplementProduct> options = dlSales.getSupplementsByProduct(product.getID());
        List<SupplementItemInfo> ingredients = dlSales.getIngredientsByProducts(product.getID());
        List<CarteOrderInfo> plats = dlSales.getCartesByItem(product.getID());

        if (options.size() <= 0 && ingredients.size() <= 0 && plats.size() <= 0) {
            // Direct add with the keypad quantity and the size chosen earlier, or null without
            // sizes.
            buttonTransition(product, getPorValue(), priceProduct, listChoiceIngredient, listChoiceSupplement, product.isMenu(), listProducts, sizeProduct, 0, null, null);
        } else {


            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

            popUpOptionController controller = (popUpOptionController) loader.getController();

            // Same geometry as openModalEdition: 90% wide, screen height minus 100 px, 5% from the
            // left and 70 px from the top.
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.9, AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");


            final Stage modalStage = new Stage();

            modalStage.setScene(scenePop);
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.05);
            modalStage.setY(70);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);


            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());

            // The last argument is the current line count, the index a new line would take.
            controller.init(getPorValue(), product.getID(), priceProduct, product.getName(), modalStage, m_App,
                    AppVarUtils.getScreenDimension().getWidth() * 0.9, listChoiceSupplement, listChoiceIngredient, listProducts, 0.0, null, null, sizeProduct, listToSend, ticket.getDiscount(), ticket.getTypeDiscount(), displyCustomer, typeDisplay, ticket.getLines().size());

            AppLocal.listPopUp.add(modalStage);
            modalStage.show();


            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    // Same result layout as openModalEdition; result[7] must be true or nothing is
                    // added.
                    if ((boolean) result[7]) {
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discountVal = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];


                        // The discount is cast to int here, so 2.5 becomes 2.
                        buttonTransition(product, quantity, price, listChoiceIngredient, listChoiceSupplement, product.isMenu(), listProducts, sizeProduct, (int) discountVal, note, labelDiscount);


                    }
                }
            });

        }
    }

    /**
     * Replaces the working ticket with an empty one stamped with the current user, active cash
     * index and time, and forgets the chosen table; callers follow it with loadPanier to clear the
     * displayed basket.
     */
    public void initTicket() {
        ticket = new TicketInfo();
        ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
        ticket.setActiveCash(m_App.getActiveCashIndex());
        ticket.setDate(new Date());
        // new Ticket
        AppLocal.table = null;
        // The plan button goes back to its default caption once no table is chosen.
        button_plan.setText("  Plan \n Table");

    }

    /**
     * Adds a product to the basket or, when a matching line already exists, adds the quantity to
     * that line instead; the basket is redrawn in both cases.
     */
    protected void buttonTransition(ProductInfoExt prod, double quantity, double price, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, int discount, String note, String labelDiscount) {

        /**
         * exist est utiliser pour determiner si dans le panier il y a deja un
         * produit index permet de connaitre la position du produit panier si
         * trouve
         *
         */
        int exist = 0;
        // index stays -1 when no matching line is found; j counts the line position during the
        // scan.
        int index = -1;
        int j = 0;

        // si deactive quantity! valeur par defaut 1
        if ((m_App.getProperties().getProperty("deactive.quantity")) != null && ("yes").equals(m_App.getProperties().getProperty("deactive.quantity"))) {

            // Quantity-disabled mode: the scan starts matching at the first line with the same
            // product id, and only a line with no ingredients, supplements or menu products and
            // the same size can take the new quantity, and only when the new product has no
            // choices either.
            for (TicketLineInfo line : ticket.getLines()) {
                if (prod.getID() == line.getProductID()) {
                    exist = 1;
                }

                if (exist == 1) {

                    /* first test if not ingredients */
                    if (line.getListIngredients().size() == 0 && line.getListIngredients().size() == listIngredients.size()) {
                        if (line.getListSupplements().size() == 0 && line.getListSupplements().size() == listSupplements.size()) {
                            if (line.getListProducts().size() == 0 && line.getListProducts().size() == listProducts.size()) {
                                if (Objects.equals(line.getSizeProduct(), sizeProduct)) {
                                    index = j;
                                    break;
                                }
                            }
                        }
                    }
                }
                j++;
            }

            // verification si doublon ajout de la quantité si non doublon ajout
            if (index == -1) {
                // No match: a new line is added, which addTicketLine may split into one-unit
                // lines.
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, discount, note, labelDiscount);
            } else {
                // Match: quantities add up, e.g. an existing line of 2 plus 1 becomes 3.
                ticket.getLine(index).setMultiply(ticket.getLine(index).getMultiply() + quantity);
            }

        } else {

            // Normal mode: for each line with the same product id, every ingredient and option of
            // the line is compared with every new one on carte id, product id and supplement flag,
            // options also on their number.
            for (TicketLineInfo line : ticket.getLines()) {
                if (prod.getID() == line.getProductID()) {

                    int same_option = 0;
                    int same_ingredient = 0;
                    exist = 1;

                    // Counts matching pairs, e.g. line ingredients A and B against new A and B
                    // give 2, equal to both sizes; new A alone gives 1 against 2, so no match.
                    for (ItemOrderInfo ingredient_ticket : line.getListIngredients()) {
                        for (ItemOrderInfo ingredient_new : listIngredients) {
                            if ((ingredient_new.getIdCarte() == ingredient_ticket.getIdCarte()) && (ingredient_ticket.getIdProduct() == ingredient_new.getIdProduct()) && (ingredient_ticket.getSupplement() == ingredient_new.getSupplement())) {
                                same_ingredient++;
                            }
                        }
                    }
                    for (OptionItemOrder ingredient_ticket : line.getListSupplements()) {
                        for (OptionItemOrder ingredient_new : listSupplements) {
                            if ((ingredient_new.getIdCarte() == ingredient_ticket.getIdCarte()) && (ingredient_ticket.getIdProduct() == ingredient_new.getIdProduct()) && (ingredient_ticket.getSupplement() == ingredient_new.getSupplement()) && (ingredient_ticket.getNumberOption() == ingredient_new.getNumberOption())) {
                                same_option++;
                            }
                        }
                    }
                    // A line matches only when the pair counts equal the list sizes on both sides
                    // for options and for ingredients.
                    if ((same_option == line.getListSupplements().size()) && (same_option == listSupplements.size())
                            && (same_ingredient == line.getListIngredients().size()) && (same_ingredient == listIngredients.size())) {
                        exist = 1;
                    } else {
                        exist = 0;
                    }
                }
                // A matching line must also have the same list sizes and the same size label,
                // compared with Objects.equals so two null sizes match.
                if (exist == 1) {
                    if (line.getListIngredients().size() == listIngredients.size()) {
                        if (line.getListSupplements().size() == listSupplements.size()) {
                            if (Objects.equals(line.getSizeProduct(), sizeProduct)) {
                                index = j;
                                break;
                            }
                        }
                    }
                }
                j++;
            }

            // verification si doublon ajout de la quantité si non doublon ajout
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, discount, note, labelDiscount);
            } else {
                ticket.getLine(index).setMultiply(ticket.getLine(index).getMultiply() + quantity);
            }
        }
        // reload order list
        loadPanier();
    }

    /**
     * Affiche sur l'interface la liste de nos produits
     *
     */
    public void loadPanier() {

        // The whole list is rebuilt from the ticket on every call rather than patched, so row
        // indexes stay equal to line positions in the ticket after any change.
        if (listView.getItems().isEmpty()) {
            listView.getItems().clear();
        }
        if (!m_listItems.isEmpty()) {
            m_listItems.clear();
        }
        if (!observableList.isEmpty()) {
            observableList.clear();
        }
        int index = 0;
        // In quantity-disabled mode the rows do not show quantities.
        boolean displayQuantity = true;
        if ((m_App.getProperties().getProperty("deactive.quantity")) != null && ("yes").equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            displayQuantity = false;
        }
        for (final TicketLineInfo line : ticket.getLines()) {
            final HBoxCell componentLine = new HBoxCell(line, index, displayQuantity);
            // The row's delete button removes the line from the ticket and then rebuilds the list,
            // which renumbers the remaining rows.
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    ticket.getLines().remove(line);
                    m_listItems.remove(componentLine);
                    observableList.remove(componentLine);
                    listView.getItems().remove(componentLine);
                    loadPanier();
                }
            });
            // A double click opens the line in the options pop-up for editing.
            componentLine.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (event.getClickCount() == 2) {
                        openModalEdition(componentLine);

                    }
                }
            });
            m_listItems.add(componentLine);
            // A line with a discount value gets a second row; its button clears that line's
            // discount and writes the line back at its index.
            if (line.getValueDiscount() > 0.0) {
                final HBoxCell componentLineDiscount = new HBoxCell(line, index);
                componentLineDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        componentLineDiscount.getLine().setDiscount(0.0);
                        ticket.setLine(componentLineDiscount.getIndex(), componentLineDiscount.getLine());
                        m_listItems.remove(componentLineDiscount);
                        observableList.remove(componentLineDiscount);
                        listView.getItems().remove(componentLineDiscount);
                        loadPanier();
                    }
                });
                m_listItems.add(componentLineDiscount);
            }
            index++;
        }
        // A global discount gets its own row; for a percentage the value is shown as an integer,
        // e.g. 12.5 shows "Promotion globale 12%", other types show the label alone.
        if (ticket.getDiscount() > 0.0) {
            String text = ("pourcentage".equals(ticket.getTypeDiscount())) ? "Promotion globale " + (int) ticket.getDiscount() + "%" : "Promotion globale";
            final HBoxCell componentOrderDiscount = new HBoxCell(text, ticket.printDiscount());
            componentOrderDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Removing the global row sets the ticket discount to 0, so the next redraw no
                    // longer adds it.
                    ticket.setDiscount(0.0);
                    m_listItems.remove(componentOrderDiscount);
                    observableList.remove(componentOrderDiscount);
                    listView.getItems().remove(componentOrderDiscount);
                    loadPanier();
                }
            });
            m_listItems.add(componentOrderDiscount);
        }
        // place all components in the list
        observableList.setAll(m_listItems);
        // The basket view is given the same list each time; setAll above has already replaced its
        // content.
        listView.setItems(observableList);
        // The total label and the customer display both show the ticket's printed total.
        text_total.setText("Total : " + ticket.printTotal());
        displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
        // Empties the keypad buffer so the next product starts at the default quantity again.
        label_qte.setText("");
    }

    /**
     * Quantity text without decimals when the value is whole: 2.0 goes through Formats.INT, 2.5
     * through Formats.DOUBLE; printQuantity does the same.
     */
    public String printMultiply(double dValue) {
        if (dValue == Math.round(dValue)) {
            return Formats.INT.formatValue(dValue);
        } else {
            return Formats.DOUBLE.formatValue(dValue);
        }
    }

    /**
     * Add detail Supplement in TicketLineInfo
     */
    private void addTicketLine(ProductInfoExt oProduct, double dMul, double dPrice, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, String labelDiscount) {
        // The tax comes from the product's tax category; a lookup failure is logged and no line is
        // added.
        try {
            TaxInfo tax = dlSales.getTaxById(oProduct.getTaxCategoryID());
            // deactive quantity si deactive quantity est égale à yes
            if ((m_App.getProperties().getProperty("deactive.quantity")) != null && ("yes").equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                // ajout les produits sans engredient et suppléments
                if ((listIngredients.size() == 0) && (listSupplements.size() == 0) && (listProducts.size() == 0)) {
                    // A product without choices stays a single line with the full quantity.
                    TicketLineInfo line = new TicketLineInfo(oProduct, dMul, dPrice, tax, listIngredients, listSupplements, menu, (double) tax.getRate(), listProducts, sizeProduct, discount, note, false, labelDiscount);
                    ticket.addLine(line);
                } else {
                    // ajout un à un avec ingredient et suppléments
                    for (int i = 0; i < dMul; i++) {
                        // A product with choices is split into one-unit lines; the loop runs while
                        // i < dMul, so 3 gives three lines and 2.5 also gives three.
                        List<ItemOrderInfo> ingredientsNew = new ArrayList();
                        List<OptionItemOrder> supplementsNew = new ArrayList();
                        List<ProductTicket> productsNew = new ArrayList();
                        // assignation ingredient
                        ingredientsNew.addAll(listIngredients);
                        // assignation supplements
                        for (OptionItemOrder supplement : listSupplements) {
                            // Each line gets new OptionItemOrder objects, while the ingredient and
                            // menu product entries are shared references placed in new lists.
                            OptionItemOrder supplementTmp = new OptionItemOrder(
                                    supplement.getIdCarte(),
                                    supplement.getIdProduct(),
                                    supplement.getSupplement(),
                                    supplement.getNameSupplement(),
                                    supplement.getNameProduct(),
                                    supplement.getNameCarte(),
                                    supplement.getNumberOption(),
                                    supplement.getIsBold(),
                                    supplement.getPrice(),
                                    supplement.getIndex_carte(),
                                    supplement.getNumber_free(),
                                    supplement.isSeparate()
                            );
                            supplementsNew.add(supplementTmp);
                        }
                        // assignation product
                        productsNew.addAll(listProducts);

                        // Each split line is built with quantity 1 and the full unit price.
                        TicketLineInfo line = new TicketLineInfo(oProduct, 1, dPrice, tax, ingredientsNew, supplementsNew, menu, (double) tax.getRate(), productsNew, sizeProduct, discount, note, false, labelDiscount);
                        ticket.addLine(line);
                    }
                }

            } else {
                // With quantities enabled the product is always one line with the full quantity,
                // whatever its choices.
                TicketLineInfo line = new TicketLineInfo(oProduct, dMul, dPrice, tax, listIngredients, listSupplements, menu, (double) tax.getRate(), listProducts, sizeProduct, discount, note, false, labelDiscount);
                // Stockage produit dans panier
                ticket.addLine(line);
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // recupere quantité de produit 
    private double getPorValue() {
        // Empty keypad text and 0 both mean 1, e.g. "" gives 1.0, "0" gives 1.0, "12" gives 12.0.
        double Qtt = Double.parseDouble((label_qte.getText().isEmpty()) ? "1.0" : label_qte.getText());
        return Qtt == 0.0 ? 1.0 : Qtt;
    }

    /**
     * Charge la liste des types de boutons Sur place (SP)
     */
    public void loadSP() {

        // Switches the till to sur-place mode: loads its root categories, highlights its button,
        // leaves any delivery state and rebuilds the category buttons.
        try {
            categories = dlSales.getRootCategoriesByType("sp");

        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The delivery button is not touched here; cancelOrderLV below resets its style.
        if (button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().remove("type_order");
        }
        if (!button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().add("type_order_selected");
        }

        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }

        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }

        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }
        // cancelOrderLV also sets typeOrder to "Sur Place", which is why the mode is assigned
        // after it in each of these loaders.
        cancelOrderLV();
        typeOrder = "Sur Place";
        loadCategories();
    }

    /**
     *
     * Charge la liste des types de boutons A Emporter (EMP)
     */
    public void loadEMP() {
        // Take-away counterpart of loadSP, loading the "emp" catalog.
        try {
            categories = dlSales.getRootCategoriesByType("emp");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().remove("type_order");
        }
        if (!button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().add("type_order_selected");
        }

        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }

        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }

        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }

        // Leaves any delivery state before typeOrder is set to take-away.
        cancelOrderLV();
        typeOrder = "A Emporter";
        loadCategories();

    }

    /**
     *
     * Charge la liste des types de boutons BAR
     */
    public void loadBar() {
        // Bar mode: loads the "bar" catalog and highlights the bar button, including resetting the
        // delivery button's style directly.
        try {
            categories = dlSales.getRootCategoriesByType("bar");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }

        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }

        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }
        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }

        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().remove("type_order");
        }
        if (!button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().add("type_order_selected");
        }
        // typeOrder is set after cancelOrderLV, which would otherwise leave it at "Sur Place".
        cancelOrderLV();
        typeOrder = "BAR";
        loadCategories();

    }

    /**
     *
     * Charge la liste des types de boutons Terasse
     */
    public void loadTerasse() {
        // Terrace mode: loads the "terasse" catalog and highlights the terrace button.
        try {
            categories = dlSales.getRootCategoriesByType("terasse");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }
        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }

        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }

        if (button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().remove("type_order");
        }
        if (!button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "Terasse";
        loadCategories();
    }

    /**
     *
     * Charge la liste des types de boutons Happy Hour
     */
    public void loadHappyHour() {
        // Happy-hour mode: loads the "happy_hour" catalog and highlights its button.
        try {
            categories = dlSales.getRootCategoriesByType("happy_hour");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }
        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }
        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }

        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().remove("type_order");
        }
        if (!button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "Happy Hour";
        loadCategories();
    }

    /**
     * Appends a separator line that splits the order for the kitchen; the kitchen preparation
     * turns such lines into separator entries.
     */
    public void next() {
        TicketLineInfo ticketNext = new TicketLineInfo();
        ticketNext.setNext(true);
        // The separator's text depends on commande.plustard, the same property that relabels
        // btn_next in initialize.
        if ((m_App.getProperties().getProperty("commande.plustard")) != null && ("yes").equals(m_App.getProperties().getProperty("commande.plustard"))) {
            ticketNext.setNextRetourn("-------Plus tard à emporter-------");
        } else {
            ticketNext.setNextRetourn("---------Faire Suivre-------------");
        }
        ticket.addLine(ticketNext);
        loadPanier();
    }


    /**
     * With deactive.plan set to yes the table is picked in a small pop-up; otherwise the full plan
     * screen is opened and loadTable shows the choice once the user returns.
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
                        // Result layout: 0 table, 1 bipper, 2 confirmation flag; the chosen table
                        // goes on the ticket and in AppLocal.table.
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
            // The flag tells the plan screen it was opened to choose a table for this till.
            AppLocal.chooseTable = true;
            m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
            AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
            AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
        }
    }

    /**
     * Opens the order follow-up screen and records this till as the view to go back to.
     */
    public void showAttente() {
        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelOrderSuivi");
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }

    /**
     * Asks for confirmation before throwing the current basket away and starting an empty ticket.
     */
    public void initOrder() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Nouvelle commande");
        alert.setContentText("Êtes-vous sûr ?");
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            initTicket();
            loadPanier();
        }
    }

    /**
     * Keypad digits append to label_qte's text, e.g. pressing 1 then 2 gives "12", read by
     * getPorValue as 12.
     */
    public void qtt1() {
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

    /**
     * Removes the last digit, e.g. "125" becomes "12"; empty text is left alone.
     */
    public void cleanQtt() {
        if (label_qte.getText().length() >= 1) {
            label_qte.setText(label_qte.getText().substring(0, label_qte.getText().length() - 1));
        }
    }


    /**
     * Cash checkout: an empty ticket only beeps; when a table is required and none is chosen, the
     * table is picked first and the payment goes on only after a confirmed choice.
     */
    public void paymentCach() {
        try {
            if (ticket.getLinesCount() > 0) {
                // mandatory.table must be exactly "yes"; any other value or no value skips the
                // table step.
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
                        // The full plan screen takes over; the ticket is handed to it through
                        // AppLocal.ticketSP, and the payment does not continue in this method.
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
                // Empty basket: audible refusal, nothing is saved.
                Toolkit.getDefaultToolkit().beep();
            }
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    /**
     * Pays the whole ticket in cash: one payment built with the ticket total for both constructor
     * arguments, bipper 0 and the current order mode.
     */
    public void paymentCachPart2() throws IOException {
        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
        m_aPaymentInfo.add(new PaymentInfoCash_original(ticket.getTotal(), ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);

    }

    /**
     * Card checkout, same flow as paymentCach but ending in paymentCBPart2.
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
        // One card payment named "CB" for the ticket total.
        m_aPaymentInfo.add(new PaymentInfoTicket_1(ticket.getTotal(), "CB", ticket.getTotal()));
        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);

    }

    /**
     * Final checkout step shared by the payment paths: fills in line amounts, numbers, saves and
     * prints the paid ticket, then starts an empty one; an empty ticket only beeps.
     */
    public void encaisserOrder(TableInfo table, int bipper, String type, List<PaymentInfo> payments) {
        if (ticket.getLinesCount() > 0) {
            ticket.setTable(table);
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {
                // Net amount from the tax-inclusive line total, e.g. price 11, quantity 2, no
                // discount, tax rate 0.1: net 22 / 1.1 = 20 and tax 22 - 20 = 2; separator lines
                // are skipped.
                for (TicketLineInfo line : ticket.getLines()) {
                    if (line.isNext() == false) {
                        Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1.0 + line.getTaxRate());
                        line.setHtAmount(ht);
                        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
                        System.out.println(" htamount " + line.getHtAmount());
                    }
                }
                // on le fait pas si c'est negatif.
                if (ticket.getTotal() >= 0.0) {
                    // Earlier payments are cleared only when the total is not negative.
                    ticket.resetPayments();
                }
                // Fills printers and productToSend and sets printer ids on the lines before
                // saving; printKitchen further down prints from these lists.
                prepareTicketCuisine();


                // The counter's current value becomes this order's number and the counter moves on
                // to number + 1; a failure to move it is only logged.
                int numberOrder = dlSales.getumberOrder();
                ticket.setNumero_order(numberOrder);

                try {
                    dlSales.incrementNumber(numberOrder + 1);
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }

                // Non-window displays show the total before the save; window displays are cleared
                // after it instead.
                if (!"window".equals(typeDisplay)) {
                    displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
                }
                // The given payments replace whatever the ticket held; an empty list is passed
                // when the total is 0 or less.
                ticket.setPayments(payments);
                ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
                ticket.setActiveCash(m_App.getActiveCashIndex());
                ticket.setDate(new Date());
                PrinterHelper printer = new PrinterHelper();
                // serveur is false only when call.center is yes and type.caisse is "client" in any
                // letter case.
                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equalsIgnoreCase(m_App.getProperties().getProperty("type.caisse"))) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                ticket.setStatus("paid");
                // The paid status is set before saving, so the stored ticket is paid.
                dlSales.saveTicket(ticket, m_App.getInventoryLocation(), 0, serveur);
                // venteDetail reloads the product grid so the stock shown on the buttons reflects
                // the sale.
                if ("venteDetail".equals(AppLocal.licence)) {
                    loadProduct(currentCategory.getID());
                }
                // The header stored for the ticket is read after saving and printed on the
                // receipt.
                EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
                printer.printCaisseTickets(ticket.getNumero_order(), ticket, enteteTicket);
                boolean printFond = false;
                if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
                    printFond = true;
                }
                // The full kitchen ticket prints only when print.ticketCuisine is yes and
                // printAllproduct finds a line with a printer; the second argument is true when
                // quantities are disabled.
                if (m_App.getProperties().getProperty("print.ticketCuisine") != null && "yes".equals(m_App.getProperties().getProperty("print.ticketCuisine")) && printAllproduct()) {
                    if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                        printer.printKitchenTicketsAllProduct(ticket, true, printFond);
                    } else {
                        printer.printKitchenTicketsAllProduct(ticket, false, printFond);
                    }
                }

                // enregistre le nombre de lignes de la commande
                dlSales.saveNbrLines(ticket.getId(), printer.getNombreLignesInCammande());
                // A credit slip prints when print.avoir is absent or yes and the "Ticket Resto"
                // payments cover the total with change left, e.g. total 18, one such payment whose
                // getTotal is 20 and getChange is 2 prints a slip for 2.
                if (m_App.getProperties().getProperty("print.avoir") == null || "yes".equals(m_App.getProperties().getProperty("print.avoir"))) {
                    double totalAvoir = 0.0;
                    double change = 0.0;
                    for (PaymentInfo paymentInfo : ticket.getPayments()) {
                        change += paymentInfo.getChange();
                        if ("Ticket Resto".equals(paymentInfo.getName())) {
                            totalAvoir += paymentInfo.getTotal();
                        }
                    }
                    if (totalAvoir >= ticket.getTotal() && change > 0.0) {
                        printer.printAvoir(change, enteteTicket);
                    }
                }
                // Per-printer kitchen tickets, then labels, for the order just saved.
                printKitchen(type);
                printLabel();


                if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                    // A clone is tracked on its own thread, so the tracking call runs off the
                    // JavaFX application thread while the till resets.
                    final TicketInfo ticketTracked = (TicketInfo) ticket.clone();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            m_keenProject.trackOrder(ticketTracked);
                        }
                    }).start();
                }


                // Fresh empty ticket and basket once everything is printed.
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
     * Saves an order that stays unpaid: same amounts, numbering and kitchen and label printing as
     * encaisserOrder, but no payments, no receipt and saveTicketAttente instead of saveTicket.
     */
    public void orderAttente(TableInfo table, int bipper, String type) {
        if (ticket.getLinesCount() > 0) {
            // A table already on the ticket is kept; the argument only fills an empty one.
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
                // Stores address id -1, the same value AppLocal.Address_ID holds when no delivery
                // address is chosen.
                ticket.setAddress(-1);


                boolean serveur = false;
                if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equalsIgnoreCase(m_App.getProperties().getProperty("type.caisse"))) {
                    serveur = false;
                } else {
                    serveur = true;
                }
                dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);


                // Kitchen tickets print with the type given by the caller, which may come from the
                // bipper pop-up.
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
     * Checkout through the payment pop-up; unlike the cash and card paths an empty basket does
     * nothing, without a beep.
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

    /**
     * Optionally asks for a bipper, then opens the payment pop-up for a positive total; the order
     * is saved only after every shown pop-up closes confirmed.
     */
    public void encaisserPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            BipperController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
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
                    try {
                        Object[] resultBipper = controller.getResult();
                        // Bipper result layout: 0 number, 1 type, 2 confirmation flag; the bipper
                        // type replaces typeOrder as the ticket type.
                        if ((Boolean) resultBipper[2]) {
                            int bipp = (int) resultBipper[0];
                            String typeBipp = (String) resultBipper[1];
                            // A total of 0 or less skips the payment pop-up and saves with an
                            // empty payment list.
                            if(ticket.getTotal()>0.0) {
                                String fxmlFile = "/fxml/popUp_payment.fxml";
                                FXMLLoader loader = new FXMLLoader();
                                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                                popUpPaymentController controller = loader.getController();
                                Scene scenePop = new Scene(rootNode, 800, 500);
                                scenePop.getStylesheets().add("/styles/styles.css");
                                Stage modalStage = new Stage();
                                modalStage.setScene(scenePop);
                                modalStage.initOwner(scene.getWindow());
                                modalStage.initModality(Modality.APPLICATION_MODAL);
                                modalStage.initStyle(StageStyle.UTILITY);
                                modalStage.setAlwaysOnTop(true);
                                controller.init(ticket.getTotal(),modalStage,dlSales,scene,false);
                                modalStage.show();
                                AppLocal.listPopUp.add(modalStage);
                                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                    @Override
                                    public void handle(WindowEvent event) {
                                        AppLocal.listPopUp.remove(modalStage);
                                        // Payment result layout: 0 payment list, 1 confirmation
                                        // flag.
                                        Object[] result = controller.getResult();
                                        if ((Boolean) result[1]) {
                                            List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                            encaisserOrder(AppLocal.table,bipp,typeBipp,m_aPaymentInfo);
                                        }
                                    }
                                });
                            }else{
                                List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                                encaisserOrder(AppLocal.table,bipp,typeBipp,m_aPaymentInfo);
                            }
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } else {
            try {
                if(ticket.getTotal()>0.0) {
                    String fxmlFile = "/fxml/popUp_payment.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                    popUpPaymentController controller = loader.getController();
                    Scene scenePop = new Scene(rootNode, 800, 500);
                    scenePop.getStylesheets().add("/styles/styles.css");
                    Stage modalStage = new Stage();
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);
                    controller.init(ticket.getTotal(), modalStage, dlSales, scene, false);
                    modalStage.show();
                    AppLocal.listPopUp.add(modalStage);
                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();
                            if ((Boolean) result[1]) {
                                List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                // Without a bipper the order is saved with bipper 0 and the
                                // current order mode.
                                encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                            }
                        }
                    });
                }else{
                    List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                    encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Puts the order on hold: same table handling as the checkout paths, ending in saveOrderPart2
     * and orderAttente.
     */
    public void saveOrder(){
        if(ticket.getLinesCount()>0){
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table==null) {
                    if (m_App.getProperties().getProperty("deactive.plan") !=null &&
                            "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        unavailableTables  = dlSales.getunavailableTables( );
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        Stage modalStage = new Stage();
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
                                    int kitchin = (int) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    button_plan.setText("Table" + " \n " + table.getNumber() );
                                    try {
                                        saveOrderPart2();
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
                    saveOrderPart2();
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Optionally asks for a bipper, then saves the order on hold; its number and type become the
     * ticket's bipper and type.
     */
    public void saveOrderPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            BipperController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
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
                    Object[] resultBipper = controller.getResult();
                    int bipp = (int) resultBipper[0];
                    String typeBipp = (String) resultBipper[1];
                    orderAttente(AppLocal.table, bipp, typeBipp);
                }
            });
        } else {
            // Without a bipper the order goes on hold with bipper 0 and the current order mode.
            orderAttente(AppLocal.table,0,typeOrder);
        }
    }

    /**
     * Checkout variant that always sends a missing mandatory table to the full plan screen, with
     * no pop-up picker.
     */
    public void encaisserTR() {
        if(ticket.getLinesCount()>0) {
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    AppLocal.chooseTable = true;
                    AppLocal.ticketSP = ticket;
                    m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                    AppLocal.view_back = AppLocal.view_current;
                    AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                } else {
                    if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
                        String fxmlFile = "/fxml/popUp_bipper.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        BipperController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 400, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        Stage modalStage = new Stage();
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
                                try {
                                    Object[] resultBipper = controller.getResult();
                                    int bipp = (int) resultBipper[0];
                                    String typeBipp = (String) resultBipper[1];
                                    if(ticket.getTotal()>0.0) {
                                        String fxmlFile = "/fxml/popUp_payment.fxml";
                                        FXMLLoader loader = new FXMLLoader();
                                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                                        popUpPaymentController controller = loader.getController();
                                        Scene scenePop = new Scene(rootNode, 800, 500);
                                        scenePop.getStylesheets().add("/styles/styles.css");
                                        Stage modalStage = new Stage();
                                        modalStage.setScene(scenePop);
                                        modalStage.initOwner(scene.getWindow());
                                        modalStage.initModality(Modality.APPLICATION_MODAL);
                                        modalStage.initStyle(StageStyle.UTILITY);
                                        modalStage.setAlwaysOnTop(true);
                                        // In the bipper branch the payment pop-up gets true as its
                                        // last argument; the other branch passes false.
                                        controller.init(ticket.getTotal(), modalStage, dlSales, scene, true);
                                        modalStage.show();
                                        AppLocal.listPopUp.add(modalStage);
                                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                            @Override
                                            public void handle(WindowEvent event) {
                                                AppLocal.listPopUp.remove(modalStage);
                                                Object[] result = controller.getResult();
                                                if ((Boolean) result[1]) {
                                                    List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                                    encaisserOrder(AppLocal.table, bipp, typeBipp, m_aPaymentInfo);
                                                }
                                            }
                                        });
                                    }else{
                                        // After a bipper, a total of 0 or less is saved with no
                                        // payments, as in encaisserPart2.
                                        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                                        encaisserOrder(AppLocal.table,bipp,typeBipp,m_aPaymentInfo);
                                    }
                                } catch (IOException ex) {
                                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                    } else {
                        try {
                            // Without a bipper the payment pop-up opens whatever the total.
                            String fxmlFile = "/fxml/popUp_payment.fxml";
                            FXMLLoader loader = new FXMLLoader();
                            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                            popUpPaymentController controller = loader.getController();
                            Scene scenePop = new Scene(rootNode, 800, 500);
                            scenePop.getStylesheets().add("/styles/styles.css");
                            Stage modalStage = new Stage();
                            modalStage.setScene(scenePop);
                            modalStage.initOwner(scene.getWindow());
                            modalStage.initModality(Modality.APPLICATION_MODAL);
                            modalStage.initStyle(StageStyle.UTILITY);
                            modalStage.setAlwaysOnTop(true);
                            controller.init(ticket.getTotal(), modalStage, dlSales, scene, false);
                            modalStage.show();
                            AppLocal.listPopUp.add(modalStage);
                            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                @Override
                                public void handle(WindowEvent event) {
                                    AppLocal.listPopUp.remove(modalStage);
                                    Object[] result = controller.getResult();
                                    if ((Boolean) result[1]) {
                                        List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                                    }
                                }
                            });
                        } catch (IOException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Opens the global discount pop-up seeded with the ticket's real total and current discount,
     * then applies the returned value and type on close and redraws.
     */
    public void discount(){
        try {
            String fxmlFile = "/fxml/popUp_discount.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            DiscountController controller = loader.getController();
            Scene scenePop = new Scene(rootNode,500,400);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage,scene,ticket.getRealTotal(),ticket.getTypeDiscount(),ticket.getDiscount());
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    // Result layout: 0 discount value, 1 discount type; they are applied each time
                    // the pop-up closes.
                    ticket.setDiscount((Double) result[0]);
                    ticket.setTypeDiscount((String) result[1]);
                    loadPanier();
                }
            });
        }catch (IOException ex){
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the ticket recall pop-up; a confirmed recall loads the chosen ticket's lines and
     * discount into a new basket.
     */
    public void loadPrint() {
        try {
            String fxmlFile = "/fxml/popUp_print.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            popUpPrint controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 700, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setTitle("Rappel ticket");
            modalStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/telvozo/images/favicon.png")));
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage,m_App);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    // Result layout: 0 recalled ticket, 1 confirmation flag; the first loadPanier
                    // clears the view before the recalled lines are shown by the second.
                    if((Boolean) result[1]){
                        initTicket();
                        loadPanier();
                        TicketInfo ticketResult = (TicketInfo) result[0];
                        ticket.setLines(ticketResult.getLines());
                        ticket.setDiscount(ticketResult.getDiscount());
                        loadPanier();
                    }
                }
            });
        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the invoice pop-up; nothing is read back when it closes.
     */
    public void loadPInvoice() {
        try {
            String fxmlFile = "/fxml/popUp_invoice.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            popUpInvoiceController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 700, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setTitle("Facture");
            modalStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/telvozo/images/favicon.png")));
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
                }
            });
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Opens the cash drawer through the printer helper.
     */
    public void openDrawer(){
        PrinterHelper printer = new PrinterHelper();
        printer.openCashDrawer();

    }

    // Prepare les ticket de cuisine
    public void prepareTicketCuisine() {

        // Both lists are rebuilt from scratch: printers holds each needed printer once by id,
        // productToSend the lines to print in ticket order.
        printers.clear();
        productToSend.clear();

        for (TicketLineInfo line : ticket.getLines()) {
            // Free-item lines never go to the kitchen.
            if (line.isDiver()) {
                continue;
            } else if (line.isNext()) {
                TicketLineInfo linePrevious = new TicketLineInfo();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            } else if (line.isMenu()) {
                boolean sendProduct = false;
                try {
                    for (ProductTicket product : line.getListProducts()) {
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
                    // The menu's own product printer is also written on the line, for the print
                    // helper to route it.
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
                    // A menu with no printer anywhere is left out of productToSend.
                    if (sendProduct) {
                        productToSend.add(line);
                    }
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // A plain line is sent only when its product has a printer, which is written
                    // on the line first.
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

        // Label counterpart of prepareTicketCuisine: collects each label printer once by id and
        // writes it on its lines; separators and lines whose product is not found are skipped.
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

        // The given type overwrites the ticket type before printing, and printers and
        // productToSend must already be filled by a prepare method.
        ticket.setType(type);
        PrinterHelper printer = new PrinterHelper();
        boolean printFond = false;
        if (this.m_App.getProperties().getProperty("print.fondNoir") != null) {
            if ("yes".equals(this.m_App.getProperties().getProperty("print.fondNoir"))) {
                printFond = true;
            }
        }

        // The quantity flag is false only when deactive.quantity is yes; absent or any other value
        // gives true.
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

        // Label printers are recomputed for the current ticket before printing with the status
        // text "PAYEE".
        prepareLabel();
        PrinterHelper printer = new PrinterHelper();
        try {
            printer.printLabel(ticket, "PAYEE", printersLabel);
        } catch (IOException ex) {
            // A failed label print shows a short error notice, 1500 ms, and is logged; the
            // checkout itself is not undone.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //annuler l'ajout du produit
    public void cancelUpdate() {

        // The order given up is dropped, as validUpdate does, so the next activation does not
        // open it again.
        AppLocal.ticket = null;
        // Empty ticket and basket, then the normal action and total panels come back.
        initTicket();
        loadPanier();
        gridPane.getChildren().clear();
        gridPane.add(button_caisse, 0, 0);

        loadPaneGridTotal();
    }

    //annuler l'ajout du produit avec LV
    public void cancelUpdateLV() {

        // Drops the edited delivery basket and leaves delivery mode through loadAfterLV.
        initTicket();
        loadPanier();
        loadAfterLV();

    }

    // valider le ticket 
    public void validUpdate() {

        // Saves the edits of a stored ticket without printing, then returns to normal selling with
        // an empty ticket.
        try {

            if (ticket.getLinesCount() > 0) {

                for (TicketLineInfo line : ticket.getLines()) {
                    if (line.isNext()) {
                        continue;
                    } else {
                        // Net is computed per unit with the discount taken off the unit price,
                        // e.g. price 12, discount 1, tax rate 0.1, quantity 3: unit net 11 / 1.1 =
                        // 10, net 30 and tax (12 - 1 - 10) * 3 = 3.
                        Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                        line.setHtAmount(ht * line.getMultiply());
                        line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                    }
                }
                if (AppLocal.table != null) {
                    // On a table change the table stored on the ticket is released before the new
                    // one is set.
                    dlSales.setAvailableTable(ticket.getTable().getId());
                    ticket.setTable(AppLocal.table);
                }
                // The third argument is null here; updateOrderLivraison passes the courier id in
                // that place.
                dlSales.updateTicket(ticket, m_App.getInventoryLocation(), null, m_App.getAppUserView().getUser());
               
                // Clears the stored edit ticket so the next activation does not reopen it.
                AppLocal.ticket = null;
                initTicket();

                loadPanier();

                gridPane.getChildren().clear();
                gridPane.add(button_caisse, 0, 0);

                // Re-adds the four total controls with the 30% heights used by loadPaneGridTotal,
                // without resizing btn_encaisse.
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
     * Same save as validUpdate without the table change; the receipt and kitchen variants call it
     * as their last step.
     */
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
     * Swaps the table if needed, reprints the receipt under the ticket's stored order number,
     * counts the print with incrementPrinter, then saves the edits.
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
     * Prints only the kitchen changes: the difference is computed before validUpdateCuisine,
     * because it compares the edited lines with the stored ones that updateTicket then overwrites.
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

    public void prepareTicketCuisineMAJ1() {
        // Clears the kitchen lists and the removed-line list before comparing the edited ticket
        // with the stored one.
        printers.clear();
        productToSend.clear();
        listDelete.clear();

        int i = 0;

        for (TicketLineInfo line : ticket.getLines()) {

            // Free-item lines are never sent to the kitchen.
            if (line.isDiver()) {
                continue;
            } else if (line.isNext()) {
                // A separator is added only when the last entry is not already one, e.g. lines
                // [separator, A without printer, separator, B] give [separator, B].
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
                // A line whose id is -1 is treated as added in this edit and marked "add" when any
                // of its products has a printer.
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
                        // Each menu product of a stored line is looked up among the stored
                        // products of that line; one not found goes to the line's listNew.
                        int found = -1;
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
                                // For a menu product that was already there, any ingredient added
                                // or removed for that product marks it as changed.
                                int foundIngredient = -1;
                                for (ItemOrderInfo itemOrder : dlSales.getIngredientsTicket(line.getID())) {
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
                                // Options are matched on carte, product and supplement; a new
                                // option for this product, or a different option count, marks it
                                // as changed.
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
                                // A changed menu product goes to the line's listUpdate and its
                                // printer is added.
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
                        // A stored menu product missing from the edited line goes to the line's
                        // listDelete.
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
                    // Whole-line change check: any ingredient or option added, removed or with a
                    // new count, on any product, sets change.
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

                    // A quantity change also counts, e.g. stored 2 and edited 3.
                    TicketLineInfo oldTcketLine = dlSales.getTicketLineById(line.getID());

                    if (oldTcketLine.getMultiply() != line.getMultiply()) {
                        change = 1;
                    }

                    boolean sendProduct = false;
                    // A changed line is sent only when its own product has a printer.
                    if (change != 0) {

                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if (productTmp.getPrinterID() != -1) {
                            sendProduct = true;
                            line.setPrinterID(productTmp.getPrinterID());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            addPrinter(printerTmp);
                        }
                    }

                    // A line with any new, updated or removed menu product, or a printable change,
                    // is sent marked "update".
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

    public void printKitchenTicketsMAJ() {

        // Prints the computed changes under the ticket's stored type, with the same print.fondNoir
        // flag as the other kitchen prints.
        PrinterHelper printer = new PrinterHelper();
        boolean printFond = false;
        if (this.m_App.getProperties().getProperty("print.fondNoir") != null) {
            if ("yes".equals(this.m_App.getProperties().getProperty("print.fondNoir"))) {
                printFond = true;
            }
        }

        printer.printKitchenTicketsMAJ1(ticket, ticket.getType(), printers, productToSend, listDelete, printFond);
    }

	// opens the cash fund popup for closing; the ticket is reset once it is hidden
	public void closeCaisse() {
		try {
			String fxmlFile = "/fxml/popUp_closeCaisse.fxml";
			FXMLLoader loader = new FXMLLoader();
			Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
			closeCaisseController controller = (closeCaisseController) loader.getController();
			Scene scenePop = new Scene(rootNode, 500, 400);
			scenePop.getStylesheets().add("/styles/styles.css");

			final Stage modalStage = new Stage();
			modalStage.setScene(scenePop);
			modalStage.setTitle("Fond de caisse \u00e0 la fermeture");
			modalStage.initOwner(scene.getWindow());
			modalStage.initModality(Modality.APPLICATION_MODAL);
			modalStage.initStyle(StageStyle.UTILITY);
			modalStage.setAlwaysOnTop(true);
			// The pop-up does the closing with the app view; nothing is read back, and the basket
			// is emptied when it closes.
			controller.init(modalStage, m_App);
			modalStage.show();
			AppLocal.listPopUp.add(modalStage);
			modalStage.setOnHidden(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					AppLocal.listPopUp.remove(modalStage);
					initTicket();
					loadPanier();
				}
			});
		} catch (IOException | BasicException ex) {
			Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Delivery checkout: asks for courier, payment type and time, then saves the order with the
	 * customer and address loaded by loadLV; an empty basket does nothing.
	 */
	public void validLV() {
		if (ticket.getLinesCount() > 0) {
			try {
				listLivreurs = dlSales.getLivreurs();
				String fxmlFile = "/fxml/popUp_livraison.fxml";
				FXMLLoader loader = new FXMLLoader();
				Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
				popLivraisonController controller = (popLivraisonController) loader.getController();
				Scene scenePop = new Scene(rootNode, 500, 300);
				scenePop.getStylesheets().add("/styles/styles.css");

				final Stage modalStage = new Stage();
				modalStage.setScene(scenePop);
				modalStage.setTitle("Livraison");
				modalStage.initOwner(scene.getWindow());
				modalStage.initModality(Modality.APPLICATION_MODAL);
				modalStage.initStyle(StageStyle.UTILITY);
				modalStage.setAlwaysOnTop(true);
				controller.init(modalStage, listLivreurs, null, null, null, false);
				modalStage.show();
				AppLocal.listPopUp.add(modalStage);
				modalStage.setOnHidden(new EventHandler<WindowEvent>() {
					@Override
					public void handle(WindowEvent event) {
						AppLocal.listPopUp.remove(modalStage);
						Object[] result = controller.getResult();
						// Result layout: 0 courier, 1 payment type, 2 time, 3 confirmation flag.
						if ((boolean) result[3]) {

							String typePayment = (String) result[1];
							LivreurInfo livreur = (LivreurInfo) result[0];
							String time = (String) result[2];
							ticket.setCustomer(customer);
							saveOrderLivraison(ticket, livreur, time, typePayment, address.getId());
						}
					}
				});
			} catch (IOException | BasicException ex) {
				Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Delivery edit: the same pop-up seeded with the ticket's courier, time and payment mode, with
	 * true as the last argument, then updateOrderLivraison.
	 */
	public void validUpdateLV() {
		if (ticket.getLinesCount() > 0) {
			try {
				listLivreurs = dlSales.getLivreurs();
				String fxmlFile = "/fxml/popUp_livraison.fxml";
				FXMLLoader loader = new FXMLLoader();
				Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
				popLivraisonController controller = (popLivraisonController) loader.getController();
				Scene scenePop = new Scene(rootNode, 500, 300);
				scenePop.getStylesheets().add("/styles/styles.css");

				final Stage modalStage = new Stage();
				modalStage.setScene(scenePop);
				modalStage.setTitle("Livraison");
				modalStage.initOwner(scene.getWindow());
				modalStage.initModality(Modality.APPLICATION_MODAL);
				modalStage.initStyle(StageStyle.UTILITY);
				modalStage.setAlwaysOnTop(true);
				controller.init(modalStage, listLivreurs, ticket.getLivreur(), ticket.getTempsLv(),
						ticket.getModePayment(), true);
				modalStage.show();
				AppLocal.listPopUp.add(modalStage);
				modalStage.setOnHidden(new EventHandler<WindowEvent>() {
					@Override
					public void handle(WindowEvent event) {
						AppLocal.listPopUp.remove(modalStage);
						Object[] result = controller.getResult();
						if ((boolean) result[3]) {
							String typePayment = (String) result[1];
							LivreurInfo livreur = (LivreurInfo) result[0];
							String time = (String) result[2];
							updateOrderLivraison(ticket, livreur, time, typePayment);
						}
					}
				});
			} catch (IOException | BasicException ex) {
				Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Saves a new unpaid delivery order with a fresh number and courier details, prints the
	 * delivery and kitchen tickets and returns the till to normal selling.
	 */
	public void saveOrderLivraison(TicketInfo ticket, LivreurInfo livreur, String temps, String modePayment,
			int addressID) {
		try {
			if (ticket.getLinesCount() > 0) {
				for (TicketLineInfo line : ticket.getLines()) {
					if (!line.isNext()) {
						// Per-unit net and tax, as in validUpdate.
						Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
						line.setHtAmount(ht * line.getMultiply());
						line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
					}
				}
				// Takes the next order number and moves the counter on to number + 1.
				int numberOrder = dlSales.getumberOrder();
				ticket.setNumero_order(numberOrder);
				ticket.setNumero_order(numberOrder);
				dlSales.incrementNumber(numberOrder + 1);
				// Kitchen lists are prepared before the save, for printKitchen further down.
				prepareTicketCuisine();
				ticket.setLivreur(livreur);
				ticket.setAddress(addressID);
				ticket.setTempsLv(temps);
				ticket.setModePayment(modePayment);
				ticket.setType("En Livraison");
				boolean serveur = false;
				// serveur is false only with call.center yes and type.caisse "client" in any
				// letter case.
				if (m_App.getProperties().getProperty("call.center") != null
						&& "yes".equals(m_App.getProperties().getProperty("call.center"))
						&& "client".equals(m_App.getProperties().getProperty("type.caisse").toLowerCase())) {
					serveur = false;
				} else {
					serveur = true;
				}
				dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);
				EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
				ticket.setType("En Livraison");
				ticket.setModePayment(modePayment);
				PrinterHelper printer = new PrinterHelper();
				printer.printLivraisonTickets(ticket.getNumero_order(), ticket, address, livreur, "", enteteTicket);
				// printKitchen overwrites the ticket type with "En livraison" for printing, after
				// the ticket was stored as "En Livraison".
				printKitchen("En livraison");
				initTicket();
				loadPanier();
				loadAfterLV();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} catch (BasicException | SQLException ex) {
			Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Updates an existing delivery order in place: keeps its number, sets bipper 0, passes the
	 * courier id to updateTicket and reprints the delivery and kitchen tickets.
	 */
	public void updateOrderLivraison(TicketInfo ticket, LivreurInfo livreur, String temps, String modePayment) {
		try {
			if (ticket.getLinesCount() > 0) {
				for (TicketLineInfo line : ticket.getLines()) {
					if (!line.isNext()) {
						Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
						line.setHtAmount(ht * line.getMultiply());
						line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
					}
				}
				prepareTicketCuisine();
				ticket.setTempsLv(temps);
				ticket.setModePayment(modePayment);
				ticket.setBipper(0);
				dlSales.updateTicket(ticket, m_App.getInventoryLocation(), livreur.getId(),
						m_App.getAppUserView().getUser());
				EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
				ticket.setType("En Livraison");
				ticket.setModePayment(modePayment);
				PrinterHelper printer = new PrinterHelper();
				// The delivery ticket prints the address held in the field, loaded by
				// loadTicketMAJLV.
				printer.printLivraisonTickets(ticket.getNumero_order(), ticket, address, livreur, "", enteteTicket);
				printKitchen("En livraison");
				initTicket();
				loadPanier();
				loadAfterLV();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} catch (BasicException ex) {
			Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Returns to normal selling after a delivery: restores the panels, clears the delivery ids
	 * (-1), flags, tickets and customer state, and selects sur-place; categories are left as they
	 * were.
	 */
	public void loadAfterLV() {
		gridPane.getChildren().clear();
		gridPane.add(button_caisse, 0, 0);
		loadPaneGridTotal();
		AppLocal.Client_ID = -1;
		AppLocal.Address_ID = -1;
		AppLocal.demandeLivraison = false;
		AppLocal.ticketLivraison = null;
		AppLocal.ticketLV = null;
		typeOrder = "Sur Place";
		customer = null;
		address = null;
		lastOrder = null;
		if (button_sp.getStyleClass().contains("type_order")) {
			button_sp.getStyleClass().remove("type_order");
		}
		if (!button_sp.getStyleClass().contains("type_order_selected")) {
			button_sp.getStyleClass().add("type_order_selected");
		}
		if (button_emp.getStyleClass().contains("type_order_selected")) {
			button_emp.getStyleClass().remove("type_order_selected");
		}
		if (!button_emp.getStyleClass().contains("type_order")) {
			button_emp.getStyleClass().add("type_order");
		}
		if (button_lv.getStyleClass().contains("type_order_selected")) {
			button_lv.getStyleClass().remove("type_order_selected");
		}
		if (!button_lv.getStyleClass().contains("type_order")) {
			button_lv.getStyleClass().add("type_order");
		}
	}

	/**
	 * Lighter exit used by the mode loaders: same resets as loadAfterLV, but AppLocal.ticketLV is
	 * kept and only the delivery button's style is reset.
	 */
	public void cancelOrderLV() {
		gridPane.getChildren().clear();
		gridPane.add(button_caisse, 0, 0);
		loadPaneGridTotal();
		AppLocal.Client_ID = -1;
		AppLocal.Address_ID = -1;
		AppLocal.demandeLivraison = false;
		AppLocal.ticketLivraison = null;
		typeOrder = "Sur Place";
		customer = null;
		address = null;
		lastOrder = null;
		if (button_lv.getStyleClass().contains("type_order_selected")) {
			button_lv.getStyleClass().remove("type_order_selected");
		}
		if (!button_lv.getStyleClass().contains("type_order")) {
			button_lv.getStyleClass().add("type_order");
		}
	}

	public void showMap() {
		// Warns when the restaurant address has no stored coordinates and cannot be located, or
		// when no restaurant address is configured.
		if ((AppLocal.addressResto != null && (AppLocal.lat == null || AppLocal.lon == null))) {
			LatLng m_latlng = AddressFinderHelper.localizationAddressResto(AppLocal.addressResto);
			if (m_latlng == null) {
				new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
						"Votre adresse ne peut pas être géolocaliser. ", 1500, NPosition.CENTER);
			}
		} else if (AppLocal.addressResto == null || AppLocal.addressResto.isEmpty()) {
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
					"Merci de configurer votre adresse de restaurant dans paramètres.", 1500, NPosition.CENTER);
		}

		// The map is drawn only with customer coordinates, restaurant coordinates, a customer
		// address and a restaurant address all present.
		if (lat != 0 && lon != 0 && AppLocal.lat != null && AppLocal.lon != null
				&& address.getAddress() != null && !address.getAddress().isEmpty()
				&& AppLocal.addressResto != null) {
			// The route's last point is used as the source marker and its first point as the
			// destination marker.
			List<Point> points = client.getDirectionLatLon(Double.parseDouble(AppLocal.lat),
					Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
			if (points != null) {
				double latSrc = points.get(points.size() - 1).getLat();
				double lonSrc = points.get(points.size() - 1).getLon();
				double latDest = points.get(0).getLat();
				double lonDest = points.get(0).getLon();

				Group group = new Group();
				Scene sceneMap = new Scene(group, 600, 500);
				final WebView webView = new WebView();
				group.getChildren().add(webView);
				webView.setMinSize(600, 500);
				webView.setMaxSize(600, 500);
				final WebEngine webEngine = webView.getEngine();
				// ne pas touché à ce code javascript.
				String webMapHTML = "<!DOCTYPE html>" + "<html>" + "<head>"
						+ "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">" + "    <meta charset=\"utf-8\">"
						+ "    <style>html, body {height: 100%; width: 100%; margin: 0;padding: 0;}; "
						+ " #map {height: 100%; width: 100%; overflow:visible}" + "</style>  </head> "
						+ " <body>" + "<div id=\"map\" style=\"width:100%;height:100%\"></div><script>"
						+ "var map;function initMap() { " + " map = new google.maps.Map(document.getElementById('map'), {"
						+ " zoom: 4, " + "mapTypeId: google.maps.MapTypeId.ROADMAP, "
						+ "mapTypeControl: false," + "streetViewControl: false," + "zoomControlOptions: {"
						+ "style: google.maps.ZoomControlStyle.LARGE,"
						+ "position: google.maps.ControlPosition.RIGHT_BOTTOM" + "},"
						+ "    center: {lat: 48.8588589, lng: 2.3470599}" + "  });" + "  var itinerary = [";
				// Each route point becomes one entry of the itinerary array drawn as the blue
				// polyline.
				for (Point point : points) {
					webMapHTML += "{lat: " + point.getLat() + ", lng: " + point.getLon() + "},";
				}
				webMapHTML += "];" + "var fromPin = new google.maps.MarkerImage(\"http://chart.apis" + ""
						+ ".google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|4AA3CF\","
						+ "        new google.maps.Size(21, 34),"
						+ "        new google.maps.Point(0,0),"
						+ "        new google.maps.Point(10, 34));";
				webMapHTML += "var toPin = new google.maps.MarkerImage(\"http://chart" + "" + ".apis"
						+ ".google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|E67E22\","
						+ "        new google.maps.Size(21, 34),"
						+ "        new google.maps.Point(0,0),"
						+ "        new google.maps.Point(10, 34));";
				webMapHTML += "new google.maps.Marker({position: {lat: " + latSrc + ", lng: " + lonSrc + "},"
						+ "map: map, icon: fromPin});";
				webMapHTML += "new google.maps.Marker({position: {lat: " + latDest + ", lng: " + lonDest + "},"
						+ "map: map, icon: toPin});";
				// The map bounds are fitted to the two end points so the whole route is visible.
				webMapHTML += "var bounds = new google.maps.LatLngBounds();" + ""
						+ "bounds.extend(new google.maps.LatLng(" + latSrc + "," + lonSrc + "));" + ""
						+ "bounds.extend(new google.maps.LatLng(" + latDest + "," + lonDest + "));" + ""
						+ "map.fitBounds(bounds);";
				webMapHTML += "  var path = new google.maps.Polyline({" + "    path: itinerary,"
						+ "    geodesic: true," + "    strokeColor: '#00B3FD'," + "    strokeWeight: 4.2" + "  });"
						+ "  path.setMap(map); " + "setTimeout(function(){google.maps.event.trigger(map, 'resize');}, 500); "
						+ "\tgoogle.maps.event.addDomListener(window, 'resize', function() {"
						+ "\t\tgoogle.maps.event.trigger(map, 'resize');" + "\t});}" + "</script>"
						+ "<script async defer " + "src=\"https://maps.googleapis.com/maps/api/js?callback=initMap\">"
						+ "</script></body></html>";
				// The page is loaded from the built string; the map script then calls initMap once
				// it has loaded.
				webEngine.loadContent(webMapHTML);

				// The map opens as a modal stage owned by the till window and registered while
				// open.
				final Stage modalStage = new Stage();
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
	 * Copies the delivery customer's last order, lines and discount, into a fresh basket after
	 * confirmation; without a last order nothing happens.
	 */
	public void loadLastOrder() {
		if (lastOrder != null) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Dupliquer commande");
			alert.setContentText("Voulez-vous dupliquer votre derniere commande?");
			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == ButtonType.OK) {
				initTicket();
				loadPanier();
				ticket.setLines(lastOrder.getLines());
				ticket.setDiscount(lastOrder.getDiscount());
				loadPanier();
			}
		}
	}

	/**
	 * Positive prices are formatted as currency; 0 and negatives give an empty string.
	 */
	public String printPrice(double price) {
		if (price > 0.0) {
			return Formats.CURRENCY.formatValue(price);
		} else {
			return "";
		}
	}

	/**
	 * Whole quantities print without decimals, e.g. 3.0 through Formats.INT and 1.5 through
	 * Formats.DOUBLE.
	 */
	public String printQuantity(double multiply) {
		if (multiply == Math.round(multiply)) {
			return Formats.INT.formatValue(multiply);
		} else {
			return Formats.DOUBLE.formatValue(multiply);
		}
	}

	/**
	 * Refreshes each line's printer id from the catalog, -1 for free items, then reports whether
	 * the ticket has anything the kitchen can print.
	 */
	private boolean printAllproduct() throws BasicException {
		boolean printAll = false;
		// loop all products
		for (TicketLineInfo product : ticket.getLines()) {
			if (product.isDiver()) {
				product.setPrinterID(-1);
			} else {
				ProductInfoExt productDB = dlSales.getProductInfoById(product.getProductID());
				product.setPrinterID(productDB.getPrinterID());
			}
		}
		// check if there is one printer to print
		for (TicketLineInfo product : ticket.getLines()) {
			// A line counts when it or one of its menu products has a printer.
			if (product.getPrinterID() != -1) {
				printAll = true;
				break;
			} else {
				for (ProductTicket item : product.getListProducts()) {
					if (item.getPrinterID() != -1) {
						printAll = true;
						break;
					}
				}
			}
		}

		return printAll;
	}

	/**
	 * Adds a printer to printers unless one with the same id is already there, e.g. printers 2
	 * then 2 then 5 leave [2, 5].
	 */
	private void addPrinter(PrinterInfo printerTmp) {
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

	// convert an "r,g,b" string to a hex color
	public String getColor(String valColor) {
		// Expects exactly three comma-separated integers; values outside 0 to 255 make the Color
		// constructor throw.
		String[] tabColor = valColor.split(",");
		Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]),
				Integer.parseInt(tabColor[2]));
		// The mask drops the alpha byte and the result is left-padded to six digits, e.g.
		// "0,128,255" gives "80ff", then "0080ff", then "#0080ff".
		String hex = Integer.toHexString(color.getRGB() & 0xffffff);
		if (hex.length() < 6) {
			int length = 6 - hex.length();
			for (int h = 0; h < length; h++) {
				hex = "0" + hex;
			}
		}
		hex = "#" + hex;
		return hex;
	}

	/**
	 * Reloads the categories of the current mode, rebuilds their buttons and, when a category was
	 * selected, re-highlights it and reloads its products.
	 */
	public void reloadCategories() throws BasicException {
		switch (typeOrder) {
		case "Sur Place":
			categories = dlSales.getRootCategoriesByType("sp");
			break;
		case "A Emporter":
			categories = dlSales.getRootCategoriesByType("emp");
			break;
		case "En Livraison":
			categories = dlSales.getRootCategoriesByType("lv");
			break;
		case "BAR":
			categories = dlSales.getRootCategoriesByType("bar");
			break;
		case "Terasse":
			categories = dlSales.getRootCategoriesByType("terasse");
			break;
		case "Happy Hour":
			categories = dlSales.getRootCategoriesByType("happy_hour");
			break;
		default:
			categories = dlSales.getRootCategoriesByType("sp");
			break;
		}
		loadCategories();
		if (currentCategory != null) {
			// The map entry of the current category is needed here; loadCategories rebuilt the map
			// just above.
			btnsCategory.get(currentCategory.getID()).getBouton().setStyle("-fx-background-color: #6597d1;");
			loadProduct(currentCategory.getID());
		}
	}

    private void loadPaneCatalog() throws BasicException {

        //ini catalog pane
        first_pane_catalog.getChildren().clear();
        // venteDetail has no order-mode column: categories take the full width, the total panel
        // shrinks to price and checkout, and typeOrder is "A Emporter" while categories come from
        // the "sp" catalog.
        if ("venteDetail".equals(AppLocal.licence)) {
            scroll_categories.setPrefWidth(pane_catalog.getPrefWidth());
            first_pane_catalog.add(scroll_categories, 0, 0);
            // ini gridpane des total
            gridTotal.setPrefHeight(((double) dim.getHeight() - 55) * 0.2);
            text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
            btn_encaisse.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
            btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
            gridTotal.getChildren().clear();
            gridTotal.add(text_total, 0, 0);
            gridTotal.add(btn_encaisse, 0, 1);
            typeOrder = "A Emporter";
            categories = dlSales.getRootCategoriesByType("sp");
            // Category area is 60% of the screen width here, 48% in the other layout.
            lineCategory = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6);

        } else {
            // Other licences load the "emp" catalog and take the mode from AppLocal.modeOrder, or
            // "Sur Place" when it is null.
            categories = dlSales.getRootCategoriesByType("emp");
            typeOrder = AppLocal.modeOrder == null ? "Sur Place" : AppLocal.modeOrder;
            lineCategory = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.48);
            // The order-mode column takes 20% of the catalog width and the categories the other
            // 80%.
            button_order.setPrefWidth(pane_catalog.getPrefWidth() * 0.2);
            scroll_categories.setPrefWidth(pane_catalog.getPrefWidth() * 0.8);
            first_pane_catalog.add(button_order, 0, 0);
            first_pane_catalog.add(scroll_categories, 1, 0);
            // listButton for Grid Prefered

            listButton.add(button_sp);
            listButton.add(button_emp);

            // The delivery button appears only with the "livraison" licence; bar, terrace and
            // happy-hour follow their properties.
            if ("livraison".equals(AppLocal.licence)) {
                listButton.add(button_lv);
            }
            if (m_App.getProperties().getProperty("order.bar") != null && "yes".equals(m_App.getProperties().getProperty("order.bar"))) {
                listButton.add(button_bar);
            }
            if (m_App.getProperties().getProperty("order.terasse") != null && "yes".equals(m_App.getProperties().getProperty("order.terasse"))) {
                listButton.add(button_terasse);
            }
            if (m_App.getProperties().getProperty("order.happyHour") != null && "yes".equals(m_App.getProperties().getProperty("order.happyHour"))) {
                listButton.add(button_happy);
            }

            // Column height from 40% of the screen minus 55 px, shared equally, e.g. 377 px over 4
            // buttons gives 94.25 px each.
            heightType = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;
            button_order.getChildren().clear();
            int j = 0;
            for (Button button : listButton) {
                double heightButton = (double) 1 / listButton.size();
                button.setPrefHeight(heightType * heightButton);
                button_order.add(button, 0, j);
                j++;
            }
            loadPaneGridTotal();
        }

    }

    /**
     * Normal total layout from 30% of the usable height, e.g. (1080 - 55) * 0.3 = 307.5 px: next
     * and total rows 92.25 px each, checkout 123 px, and checkout 70% of the panel width minus 5
     * px.
     */
    private void loadPaneGridTotal() {
        gridTotal.setPrefHeight(((double) dim.getHeight() - 55) * 0.3);
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
        btn_encaisse.setPrefHeight(gridTotal.getPrefHeight() * 0.4);
        btn_encaisse.setPrefWidth((gridTotal.getPrefWidth() * 0.7) - 5);
        gridTotal.getChildren().clear();
        gridTotal.add(btn_next, 0, 0, 2, 1);
        gridTotal.add(text_total, 0, 1, 2, 1);
        gridTotal.add(btn_attente, 0, 2);
        gridTotal.add(btn_encaisse, 1, 2);
    }

    /**
     * Compact total layout for the edit and delivery panels: 18% of the usable height rounded,
     * e.g. 1025 * 0.18 = 184.5 rounds to 185 px, split between next and total.
     */
    private void loadPaneGridTotalLVMAJ() {
        gridTotal.setPrefHeight(Math.round(((double) dim.getHeight() - 55) * 0.18));
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
        gridTotal.getChildren().clear();
        gridTotal.add(btn_next, 0, 0);
        gridTotal.add(text_total, 0, 1);
    }

    /**
     * venteDetail gets seven action buttons with card and cash at 20% of the usable height; other
     * licences get nine, adding plan and follow-up, with card and cash at 10%.
     */
    private void loadButtonCaisse() {
        if ("venteDetail".equals(AppLocal.licence)) {
            btn_cb.setPrefHeight(((double) dim.getHeight() - 55) * 0.2);
            btn_cash.setPrefHeight(((double) dim.getHeight() - 55) * 0.2);
            button_caisse.getChildren().clear();
            button_caisse.add(btn_new, 0, 0);
            button_caisse.add(btn_discount, 0, 1);
            button_caisse.add(btn_drawer, 0, 2);
            button_caisse.add(btn_rappel, 0, 3);
            button_caisse.add(btn_invoice, 0, 4);
            button_caisse.add(btn_cb, 0, 5);
            button_caisse.add(btn_cash, 0, 6);
        } else {
            btn_cb.setPrefHeight(((double) dim.getHeight() - 55) * 0.1);
            btn_cash.setPrefHeight(((double) dim.getHeight() - 55) * 0.1);
            button_caisse.getChildren().clear();
            button_caisse.add(btn_new, 0, 0);
            button_caisse.add(button_plan, 0, 1);
            button_caisse.add(btn_suivi, 0, 2);
            button_caisse.add(btn_discount, 0, 3);
            button_caisse.add(btn_drawer, 0, 4);
            button_caisse.add(btn_rappel, 0, 5);
            button_caisse.add(btn_invoice, 0, 6);
            button_caisse.add(btn_cb, 0, 7);
            button_caisse.add(btn_cash, 0, 8);

        }

    }

    /**
     * Works out the sell price and size for a tapped product, then hands it to loadPopOptions:
     * products with several sizes first ask for the size in a pop-up.
     */
    private void laodPopUpSizeProduct(ProductInfoExt product) {
        if (product.isMany_size()) {
            try {
                String fxmlFile = "/fxml/popUp_size.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                sizeProductController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 200);
                scenePop.getStylesheets().add("/styles/styles.css");
                final Stage modalStage = new Stage();
                modalStage.setTitle("choisir la taille produit");
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        try {
                            Object[] result = controller.getResult();

                            // Size result layout: 0 size name, 1 confirmation flag; a cancelled or
                            // unknown size adds nothing.
                            if ((boolean) result[1]) {
                                String sizeProduct = (String) result[0];
                                // With per-mode prices the size and the order mode together pick
                                // the price, and an unknown mode takes the sur-place price of that
                                // size.
                                if (product.isDifferent_price()) {
                                    switch (sizeProduct) {
                                        case "junior":
                                            switch (typeOrder) {
                                                case "Sur Place":
                                                    product.setPriceSell(product.getPrice_sp_junior());
                                                    break;
                                                case "A Emporter":
                                                    product.setPriceSell(product.getPrice_emp_junior());
                                                    break;
                                                case "En Livraison":
                                                    product.setPriceSell(product.getPrice_lv_junior());
                                                    break;
                                                case "BAR":
                                                    product.setPriceSell(product.getPrice_bar_junior());
                                                    break;
                                                case "Terasse":
                                                    product.setPriceSell(product.getPrice_terasse_junior());
                                                    break;
                                                case "Happy Hour": 
                                                    product.setPriceSell(product.getPrice_happy_junior());
                                                    break;
                                                default:
                                                    product.setPriceSell(product.getPrice_sp_junior());
                                                    break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "junior");
                                            break;
                                        case "senior":
                                            switch (typeOrder) {
                                                case "Sur Place":
                                                    product.setPriceSell(product.getPrice_sp_senior());
                                                    break;
                                                case "A Emporter":
                                                    product.setPriceSell(product.getPrice_emp_senior());
                                                    break;
                                                case "En Livraison":
                                                    product.setPriceSell(product.getPrice_lv_senior());
                                                    break;
                                                case "BAR":
                                                    product.setPriceSell(product.getPrice_bar_senior());
                                                    break;
                                                case "Terasse":
                                                    product.setPriceSell(product.getPrice_terasse_senior());
                                                    break;
                                                case "Happy Hour": 
                                                    product.setPriceSell(product.getPrice_happy_senior());
                                                    break;
                                                default:
                                                    product.setPriceSell(product.getPrice_sp_senior());
                                                    break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "senior");
                                            break;
                                        case "mega":
                                            switch (typeOrder) {
                                                case "Sur Place":
                                                    product.setPriceSell(product.getPrice_sp_mega());
                                                    break;
                                                case "A Emporter":
                                                    product.setPriceSell(product.getPrice_emp_mega());
                                                    break;
                                                case "En Livraison":
                                                    product.setPriceSell(product.getPrice_lv_mega());
                                                    break;
                                                case "BAR":
                                                    product.setPriceSell(product.getPrice_bar_mega());
                                                    break;
                                                case "Terasse":
                                                    product.setPriceSell(product.getPrice_terasse_mega());
                                                    break;
                                                case "Happy Hour": 
                                                    product.setPriceSell(product.getPrice_happy_mega());
                                                    break;
                                                default:
                                                    product.setPriceSell(product.getPrice_sp_mega());
                                                    break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "mega");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Without per-mode prices each size has one fixed price for
                                    // every mode.
                                    switch (sizeProduct) {
                                        case "junior":
                                            loadPopOptions(product, product.getPrice_junior(), "junior");
                                            break;
                                        case "senior":
                                            loadPopOptions(product, product.getPrice_senior(), "senior");
                                            break;
                                        case "mega":
                                            loadPopOptions(product, product.getPrice_mega(), "mega");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            }
                        } catch (BasicException | IOException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });

            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            try {
                // Single-size products with per-mode prices take the current mode's price; both
                // branches then open the options with no size.
                if (product.isDifferent_price()) {
                    switch (typeOrder) {
                        case "Sur Place":
                            product.setPriceSell(product.getPrice_sp());
                            break;
                        case "A Emporter":
                            product.setPriceSell(product.getPrice_emp());
                            break;
                        case "En Livraison":
                            product.setPriceSell(product.getPrice_lv());
                            break;
                        case "BAR":
                            product.setPriceSell(product.getPrice_bar());
                            break;
                        case "Terasse":
                            product.setPriceSell(product.getPrice_terasse());
                            break;
                        case "Happy Hour":
                            product.setPriceSell(product.getPrice_happy_hour());
                            break;
                        default:
                            product.setPriceSell(product.getPrice_sp());
                            break;
                    }
                    loadPopOptions(product, product.getM_dPriceSell(), null);
                } else {
                    loadPopOptions(product, product.getM_dPriceSell(), null);
                }
            } catch (IOException | BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
