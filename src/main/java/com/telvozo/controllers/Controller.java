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

/**
 * Controller for the JavaFX order screen: holds the current ticket and the sales, items, orders
 * and customer data access beans, and swaps the bottom action pane by clearing gridPane and adding
 * one prepared GridPane.
 */
public class Controller {

    private AppView m_App;
    private int quantity;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private DataLogicItems dlItems;
    private DataLogicOrder dlOrders;
    protected List<CategoryInfo> categories;
    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private List<TableInfo> unavailableTables;
    private String typeOrder;
    private Scene scene;
    private List<LivreurInfo> listLivreurs;
    private TicketInfo lastOrder;

    @FXML
    FlowPane button_categories;
    @FXML
    FlowPane button_products;
    @FXML
    ListView listView;
    @FXML
    Button btn_attente;
    @FXML
    Button label_qte;
    @FXML
    Label text_total;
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
    protected List<PrinterInfo> printers;
    protected List<PrinterInfo> printersLabel;

    private List<TicketLineInfo> productToSend;
    private ObservableList observableList;
    private List<HBoxCell> m_listItems;

    protected String typeDisplay;
    protected DisplayCustomer displyCustomer;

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
    private AddressInfo address;
    private List<TicketLineInfo> listDelete;
    private DataLogicCustomers dlCustomers;

    //api place google
    private double lat;
    private double lon;
    private GoogleServices client;

    private int heightType;
    private DataLogicAdmin dlUser;
    private int itemsSize;

    /**
     * Screen size is read once when the controller is built; gridTotal width is set to 30% of it,
     * so on a 1920-pixel-wide screen it gets 576 pixels.
     */
    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * SimpleDateFormat is not thread-safe; this shared static instance should only be used from
     * the JavaFX thread, as loadLV does.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    //categories
    private CategoryInfo currentCategory;
    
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

    @FXML
    Button btn_trajet;

    private HashMap<Integer, ButtonCategory> btnsCategory;

    private List<Button> listButton;

    /**
     * Sets up the screen once per controller. The order matters: dlSales must be fetched before
     * loadPaneCatalog, and the orders bean must be fetched before the popup and the call center
     * timer that use it.
     */
    public void initialize(AppView app, Scene scene) throws BasicException {

        m_App = app;

        currentCategory = null;

        m_keenProject = OKeenProject.getInstance();


        this.btnsCategory = new HashMap<Integer, ButtonCategory>();

        // Adds a numeric on-screen keyboard that opens for any focused text input in the
        // application, not just this scene.
        KeyBoardPopup popup =  KeyBoardPopupBuilder.create().initLocale(Locale.ENGLISH).layer(DefaultLayer.NUMBLOCK).build();
        popup.addGlobalFocusListener();

        client = new GoogleServices();
        // Zero stands for "no client position yet"; loadLV and loadTicketMAJLV overwrite it from
        // the client address.
        lat = 0;
        lon = 0;
        listButton = new ArrayList<>();
        this.gridTotal.setPrefWidth(dim.getWidth() * 0.3);

        //chargement des catégories init
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        this.loadPaneCatalog();

        //changement de texte de button
        this.btn_print_kitchen.setText("  Valider\n    et\nEnvoyer\nCuisine");
        this.btn_cancel_order.setText("    Annuler\nModification");
        this.btn_print_caisse.setText("   valider\n      et\n Imprimer\nADDITION");

        this.loadButtonCaisse();
        // Only one action pane is shown at a time, so the grid is cleared before the till pane is
        // added.
        gridPane.getChildren().clear();
        gridPane.add(this.button_caisse, 0, 0);

        printers = new ArrayList<PrinterInfo>();
        printersLabel = new ArrayList<PrinterInfo>();

        productToSend = new ArrayList<TicketLineInfo>();
        listDelete = new ArrayList<TicketLineInfo>();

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

        this.typeDisplay =  m_App.getProperties().getProperty("machine.display");
        this.displyCustomer = new DisplayCustomer(m_App.getDeviceTicket());
        this.scene = scene;

        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/hourglass.png"));
        this.btn_attente.setGraphic(new ImageView(imageCash));

        // typeOrder is still null on the first call, so the takeaway button is the one highlighted
        // here; the check-before-remove and check-before-add keep each style class at most once.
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


        this.m_keenProject.setDlItems(dlItems);

        this.dlOrders = (DataLogicOrder) m_App.getBean("com.telvozo.pos.forms.DataLogicOrder");
        // loadCategories runs after every bean is fetched, and it and initTicket run before the
        // cell factory and timers are set up.
        loadCategories();

        this.initTicket();

        // Basket rows are HBoxCell items drawn by CustomBasketListCell.
        listView.setCellFactory(new Callback<ListView<HBoxCell>, ListCell<HBoxCell>>() {
            @Override
            public CustomBasketListCell call(ListView<HBoxCell> list) {
                return new CustomBasketListCell();
            }
        });

        // The property must be exactly "yes"; any other value or a missing key leaves the global
        // flag unchanged, and it is never reset to false here.
        if (this.m_App.getProperties().getProperty("commande.plustard") != null
                && "yes".equals(this.m_App.getProperties().getProperty("commande.plustard"))) {
            this.btn_next.setText("Plus tard");
            AppLocal.ISPLUSTARD = true;
        }

        if (this.m_App.getProperties().getProperty("ticket.rendMonnaie") != null
                && "yes".equals(this.m_App.getProperties().getProperty("ticket.rendMonnaie"))) {

            AppLocal.ISRENDMONNAIE = true;
        }

        // One Timer thread runs both tasks below, so a slow database call in one task delays the
        // other.
        m_timer = new Timer();

        // Trigger the timer in each 10 min
        if (AppLocal.IS_STATS_ONLINE_ENABLED) {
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
                       final List<TicketInfo> items = dlOrders.loadTicketCallCenter();
                       System.out.println("LISTE : "+items.size());
                       Platform.runLater(new Runnable(){
                                @Override public void run() {
                                        // The popup is shown only when needUpdate accepts the new
                                        // count and it is not already open, so an open popup is
                                        // not shown again on every poll.
                                        if(m_PopUpNotification.needUpdate(items.size())&&!m_PopUpNotification.isShowing()){
                                           
                                             m_PopUpNotification.setTotalOrders(items.size());
                                             m_PopUpNotification.show();
                                        }
                                    }
                              });       

                } catch (BasicException ex) {
                    Logger.getLogger(com.telvozo.controllers.Controller.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(com.telvozo.controllers.Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }, 0, TIMER_INTERVAL_CALLCENTER_ONLINE);

    }

    /**
     * Shows the chosen table number on the plan button and clears the table choice flag; nothing
     * happens when no table is set.
     */
    public void loadTable() {
        if (AppLocal.table != null) {
            AppLocal.chooseTable = false;
            button_plan.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    /**
     * Hands the current ticket to the delivery client panel through AppLocal and records where the
     * back navigation returns to.
     */
    public void gotoLV()
    {
        AppLocal.ticketLivraison =  this.ticket;
        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelLVClient");
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelLVClient";
    }

    public void loadTableMAJ() {
        if (AppLocal.table != null) {
            button_plan_update.setText("Table \n " + AppLocal.table.getNumber());
        }
    }

    /**
     * Fills the delivery view from the client and address ids in AppLocal. It runs only when a
     * delivery was requested.
     */
    public void loadLV() {

        if(AppLocal.demandeLivraison)
        {
            try {

                listLivreurs = dlSales.getLivreurs();
                customer = dlCustomers.getCustomersID(AppLocal.Client_ID);
                address = dlCustomers.getAddressID(AppLocal.Address_ID);

                // If the customer lookup returned null, customer.getId() throws a
                // NullPointerException here. That is not a BasicException, so this catch block
                // does not handle it.
                this.lastOrder = dlSales.loadTicketCustomer(customer.getId());
                if(this.lastOrder != null)
                {
                    this.lastOrder.setLines(dlSales.loadLines(this.lastOrder.getId()));
                }

                double caCustomer = this.dlSales.getCAByCustomer(customer.getId());
                btn_ca.setText("CA : "+ Formats.CURRENCY.formatValue(caCustomer));

                if(this.lastOrder != null) {
                    btn_lastOrder.setWrapText(true);
                    btn_lastOrder.setText("dernière \ncommande\n" +  dateFormatter.format(this.lastOrder.getDate()));
                } else {
                    btn_lastOrder.setWrapText(true);
                    btn_lastOrder.setText("dernière\ncommande");
                }

                // Switches the catalog to delivery root categories and sets the order type before
                // reloading them.
                categories = this.dlSales.getRootCategoriesByType("lv");
                this.typeOrder = "En Livraison";
                loadCategories();



            } catch (BasicException ex) {
                Logger.getLogger(com.telvozo.controllers.Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Even if a lookup failed and was logged, the method goes on with the address it has;
            // a null address leaves lat and lon at their previous values.
            if(address != null) {
                this.lat = address.getLat();
                this.lon = address.getLon();

            }

            String duration = null;

            this.loadPaneGridTotalLVMAJ();
            this.gridPane.getChildren().clear();
            gridPane.add(button_livraison, 0, 0);

            // The travel time is requested only when the client has a non-empty address and the
            // restaurant address is known. AppLocal.lat and AppLocal.lon must then be parseable
            // numbers, or parseDouble throws.
            if (address != null && address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
              duration = client.duration(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());

            }

            if (address != null) {
                btn_address_client.setText(""+customer.getName()+"\n"+address.getAddress()+"\n"+address.getZipCode()+" "+address.getCity());
            }

            // The service result "error" is treated like no result, so the route label keeps its
            // previous text.
            if (duration != null && !"error".equals(duration)) {
                btn_trajet.setText("Trajet " + duration);
            }

            // Each order type button gets exactly one of type_order or type_order_selected; here
            // delivery becomes the only selected one.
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
     * Loads the ticket being edited from AppLocal.ticket, which must not be null, and shows the
     * update pane.
     */
    public void loadTicketMAJ() {

        this.ticket = AppLocal.ticket;

        // A table chosen on the plan, held in AppLocal.table, takes priority; the label falls back
        // to the ticket's own table, then to the plain plan text.
        if(this.ticket.getTable() != null && AppLocal.table == null) {
             button_plan_update.setText("Table \n " + this.ticket.getTable().getNumber());
        }

        if(this.ticket.getTable() == null && AppLocal.table == null) {
            button_plan_update.setText(" Plan \n Table");
        }
        Toolkit.getDefaultToolkit().getScreenSize();

        this.loadPaneGridTotalLVMAJ();
        this.gridPane.getChildren().clear();
        gridPane.add(this.button_update, 0, 0);

        this.loadPanier();
    }

    /**
     * Same as loadTicketMAJ for a delivery ticket from AppLocal.ticketLV, which must have a
     * customer.
     */
    public void loadTicketMAJLV() {

        this.ticket = AppLocal.ticketLV;

        try {
            listLivreurs = dlSales.getLivreurs();
            customer = dlCustomers.getCustomersID(this.ticket.getCustomer().getId());
            address = dlCustomers.getAddressID(this.ticket.getAddress());
            double caCustomer = this.dlSales.getCAByCustomer(customer.getId());
            btn_calv.setText("CA : "+ Formats.CURRENCY.formatValue(caCustomer));
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        // address is dereferenced here without a null check. If a lookup above failed, this throws
        // a NullPointerException, even though the BasicException was only logged.
        this.lat = address.getLat();
        this.lon = address.getLon();

        String duration = null;



        if (address.getAddress() != null && !address.getAddress().isEmpty() && AppLocal.addressResto != null) {
            duration = client.duration(Double.parseDouble(AppLocal.lat), Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());

        }

        btn_address_clientlv.setText(""+customer.getName()+"\n"+address.getAddress()+"\n"+address.getZipCode()+" "+address.getCity());

        if (duration != null && !"error".equals(duration)) {
            btn_trajetlv.setText("Trajet " + duration);
        }

        // Unlike loadLV, only the dine-in, takeaway and delivery buttons are restyled here.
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

        // Recomputes totals, then makes the delivery update pane the only child of gridPane before
        // the basket is filled.
        this.loadPaneGridTotalLVMAJ();
        this.gridPane.getChildren().clear();
        gridPane.add(this.button_updateLV, 0, 0);

        this.loadPanier();
    }
}
