/*
 * Lets the cashier pick or create a delivery customer and one of their addresses, then hands both
 * to the till. `init` builds the JavaFX view on the JavaFX thread with this panel as its
 * controller. The handlers below only work after that, because the `@FXML` fields and `scene` stay
 * null until then. Choosing a customer in the list runs `selectCustomer`, which resets the address
 * form and loads that customer's addresses. The address search pop-up fills the form and
 * `lat`/`lon` through `fillAddress`, and `saveAddress` stores the form. `valider` writes the
 * shared static `AppLocal` fields and switches to the till view.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.geoController;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.customers.DataLogicCustomers;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import se.walkercrou.places.AddressComponent;
import se.walkercrou.places.Place;

/**
 * The delivery customer screen, opened by the till's delivery button: the cashier finds the
 * customer (by phone or name) or creates one, then chooses one of the customer's addresses or
 * adds one (found with the address search pop-up, geoController). Validating hands the customer
 * and the address to the till through AppLocal.Client_ID, AppLocal.Address_ID and
 * AppLocal.demandeLivraison, and shows the till, which then loads the delivery (loadLV).
 * This panel hosts its JavaFX view (/fxml/lvClient.fxml) and is the view's controller.
 */
public class JPanelLVClient extends JPanel implements JPanelView, BeanFactoryApp {

    /**
     * Task key given to `showTask` and recorded in `AppLocal.view_current` whenever this screen
     * returns to the till.
     */
    private static final String VIEW_CAISSE = "com.telvozo.pos.config.JCaissePanel";

    protected AppView m_App;
    private DataLogicCustomers dlCustomers;
    private Scene scene;
    /**
     * Swing component that hosts the JavaFX scene; its scene is set at the end of the queued work
     * in `init`.
     */
    private final JFXPanel fxPanel = new JFXPanel();

    /**
     * The `FXMLLoader` fills these fields by `fx:id` when `init` loads the view, so they are null
     * before that runs.
     */
    @FXML
    TextField search_field;
    @FXML
    ListView<CustomerInfoExt> list_customers;
    @FXML
    TextField name_field;
    @FXML
    TextField phone_field;
    @FXML
    Label label_customer;
    @FXML
    ListView<AddressInfo> list_addresses;
    @FXML
    TextField address_field;
    @FXML
    TextField zipcode_field;
    @FXML
    TextField city_field;
    @FXML
    TextField entrycode_field;
    @FXML
    TextField interphone_field;
    @FXML
    TextField batiment_field;
    @FXML
    TextField escalier_field;
    @FXML
    TextField etage_field;
    @FXML
    TextField appartement_field;
    @FXML
    TextField societe_field;

    /**
     * The chosen customer, set only by `selectCustomer` and reset to null by `activate`;
     * `saveAddress` and `valider` refuse to act while it is null.
     */
    private CustomerInfoExt customer;
    /**
     * Position of the address being entered, from the address search; 0 when it is not known.
     */
    private double lat;
    private double lon;

    public JPanelLVClient() {
        // Places the JavaFX panel in the centre so it fills this Swing panel.
        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        dlCustomers = (DataLogicCustomers) m_App.getBean("com.telvozo.pos.customers.DataLogicCustomers");
        // JavaFX nodes must be built on the JavaFX application thread, so this work is queued and
        // `init` returns before the scene exists.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                // Makes this panel the controller, so the view's `fx:id` fields land here and its
                // handlers call the `@FXML` methods below.
                loader.setController(this);
                Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/lvClient.fxml"));
                // The scene is sized to the whole screen.
                scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_APP);
                list_customers.setCellFactory(list -> new ListCell<CustomerInfoExt>() {
                    @Override
                    protected void updateItem(CustomerInfoExt item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty or reused cells get null text so they don't keep an earlier
                        // customer's label; a customer without a phone shows only the name.
                        setText(empty || item == null ? null : item.getName() + (item.getPhone() == null ? "" : "  " + item.getPhone()));
                    }
                });
                // Fires on any new selection, including the one `createCustomer` makes; a cleared
                // selection gives null and is ignored.
                list_customers.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        selectCustomer(newValue);
                    }
                });
                list_addresses.setCellFactory(list -> new ListCell<AddressInfo>() {
                    @Override
                    protected void updateItem(AddressInfo item, boolean empty) {
                        super.updateItem(item, empty);
                        // Example: address "12 Rue de la Paix", zip "75002", city "Paris" shows
                        // "12 Rue de la Paix, 75002 Paris".
                        setText(empty || item == null ? null : item.getAddress() + ", " + item.getZipCode() + " " + item.getCity());
                    }
                });
                fxPanel.setScene(scene);
            } catch (IOException ex) {
                // If loading fails, `scene` stays null, so `activate` does nothing and the view is
                // never shown.
                Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Each showing starts with no customer chosen.
     */
    @Override
    public void activate() throws BasicException {
        // Runs on the JavaFX thread; the null check covers a call that comes before `init`'s
        // queued work has run, or after that work failed.
        Platform.runLater(() -> {
            if (scene != null) {
                search_field.setText("");
                list_customers.getItems().clear();
                name_field.setText("");
                phone_field.setText("");
                customer = null;
                label_customer.setText("");
                list_addresses.getItems().clear();
                clearAddress();
            }
        });
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Client livraison";
    }

    /**
     * Lists the customers whose phone or name holds the text searched (every customer when it is
     * empty).
     */
    @FXML
    void searchCustomer() {
        // Trimmed and lower-cased, so the match ignores case; an empty text is contained in every
        // string, listing all customers whose phone or name is non-null.
        String text = search_field.getText().trim().toLowerCase();
        try {
            List<CustomerInfoExt> found = new ArrayList<>();
            // Every search reads all customers and filters them here.
            for (CustomerInfoExt c : dlCustomers.getCustomers()) {
                if ((c.getPhone() != null && c.getPhone().toLowerCase().contains(text))
                        || (c.getName() != null && c.getName().toLowerCase().contains(text))) {
                    found.add(c);
                }
            }
            list_customers.getItems().setAll(found);
        } catch (BasicException ex) {
            Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores a new customer from the name and phone typed, and chooses it.
     */
    @FXML
    void createCustomer() {
        String name = name_field.getText().trim();
        String phone = phone_field.getText().trim();
        // An empty name stores nothing and only warns; an empty phone is accepted.
        if (name.isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de saisir le nom du client.", 1500, NPosition.CENTER);
            return;
        }
        try {
            dlCustomers.AddCustomer(new CustomerInfoExt(0, name, phone, ""));
            // The new customer is the one with this name and phone that has the highest id.
            CustomerInfoExt created = null;
            for (CustomerInfoExt c : dlCustomers.getCustomers()) {
                // A stored null phone counts as "", so a customer created with no phone is still
                // found.
                if (name.equals(c.getName()) && phone.equals(c.getPhone() == null ? "" : c.getPhone())
                        && (created == null || c.getId() > created.getId())) {
                    created = c;
                }
            }
            // When no matching customer is read back, the typed name and phone stay in the fields
            // and nothing is selected.
            if (created != null) {
                name_field.setText("");
                phone_field.setText("");
                // Showing only the new customer and selecting it triggers the selection listener,
                // which loads its addresses.
                list_customers.getItems().setAll(created);
                list_customers.getSelectionModel().select(created);
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void selectCustomer(CustomerInfoExt c) {
        customer = c;
        label_customer.setText(c.getName() + (c.getPhone() == null ? "" : "  " + c.getPhone()));
        // Clears the form before loading so no text or position from the previous customer's
        // address is carried over.
        clearAddress();
        loadAddresses();
    }

    private void loadAddresses() {
        try {
            // Needs `customer` to be set; both callers run only after it is.
            list_addresses.getItems().setAll(dlCustomers.getAddressesByCustomer(customer.getId()));
        } catch (BasicException ex) {
            Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void clearAddress() {
        // Resetting the position to 0 keeps an address typed by hand after an earlier search from
        // being saved with that search's coordinates.
        lat = 0.0;
        lon = 0.0;
        for (TextField field : new TextField[]{address_field, zipcode_field, city_field, entrycode_field, interphone_field,
            batiment_field, escalier_field, etage_field, appartement_field, societe_field}) {
            field.setText("");
        }
    }

    /**
     * Opens the address search pop-up; the place chosen there fills the address, zip code, city
     * and position of the new address.
     */
    @FXML
    void searchAddress() {
        try {
            FXMLLoader loader = new FXMLLoader();
            // Unlike `init`, the pop-up's controller comes from its own FXML and is read back with
            // `getController`.
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/popUp_geo.fxml"));
            geoController controller = loader.getController();
            // The pop-up lists places; each is shown by its address.
            @SuppressWarnings("unchecked")
            ListView<Place> places = (ListView<Place>) rootNode.lookup("#listView");
            places.setCellFactory(list -> new ListCell<Place>() {
                @Override
                protected void updateItem(Place item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : item.getAddress());
                }
            });
            Scene scenePop = new Scene(rootNode, 600, 400);
            scenePop.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
            Stage modalStage = new Stage();
            modalStage.setScene(scenePop);
            modalStage.setTitle("Rechercher une adresse");
            // Owned by the main scene's window, so `init` must have built `scene` first.
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage);
            // `show` returns at once; the chosen place is read only once the pop-up is hidden.
            modalStage.show();
            // `AppLocal.listPopUp` holds the open pop-ups; this one is removed again when it is
            // hidden.
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(event -> {
                AppLocal.listPopUp.remove(modalStage);
                // When no place is returned, the address fields are left as they are.
                Place place = (Place) controller.getResult()[0];
                if (place != null) {
                    fillAddress(place);
                }
            });
        } catch (IOException ex) {
            Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The street (number and route), zip code and city come from the place's address components;
     * a place without a route gives its whole address as the street.
     */
    private void fillAddress(Place place) {
        String number = "";
        String route = "";
        String zipCode = "";
        String city = "";
        // Each component takes the first branch whose type it has; a later component of the same
        // type overwrites the earlier value.
        for (AddressComponent component : place.getAddressComponents()) {
            if (component.getTypes().contains("street_number")) {
                number = component.getLongName();
            } else if (component.getTypes().contains("route")) {
                route = component.getLongName();
            } else if (component.getTypes().contains("postal_code")) {
                zipCode = component.getLongName();
            } else if (component.getTypes().contains("locality")) {
                city = component.getLongName();
            }
        }
        // Number "12" and route "Rue de la Paix" give "12 Rue de la Paix"; with no number, `trim`
        // drops the leading space.
        address_field.setText(route.isEmpty() ? place.getAddress() : (number + " " + route).trim());
        zipcode_field.setText(zipCode);
        city_field.setText(city);
        lat = place.getLatitude();
        lon = place.getLongitude();
    }

    /**
     * Stores the address entered as a new address of the chosen customer, and chooses it.
     */
    @FXML
    void saveAddress() {
        // An address of only spaces counts as empty.
        if (customer == null || address_field.getText().trim().isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de choisir le client et de saisir l'adresse.", 1500, NPosition.CENTER);
            return;
        }
        try {
            // The id passed is 0; address, zip code and city are stored trimmed, the other fields
            // as typed, and the position comes from the last search or is 0.
            dlCustomers.addAddress(customer.getId(), new AddressInfo(0, address_field.getText().trim(), zipcode_field.getText().trim(),
                    city_field.getText().trim(), lat, lon, entrycode_field.getText(), interphone_field.getText(), batiment_field.getText(),
                    escalier_field.getText(), etage_field.getText(), appartement_field.getText(), societe_field.getText()));
            loadAddresses();
            // The form is cleared after reloading so the next address starts empty with an unknown
            // position.
            clearAddress();
            // Addresses come oldest first, so the new one is the last.
            list_addresses.getSelectionModel().selectLast();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelLVClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Hands the chosen customer and address to the till, which loads the delivery when it shows.
     */
    @FXML
    void valider() {
        // The address chosen by a click, or the one `saveAddress` selected.
        AddressInfo address = list_addresses.getSelectionModel().getSelectedItem();
        if (customer == null || address == null) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de choisir le client et son adresse.", 1500, NPosition.CENTER);
            return;
        }
        // The till reads these static fields when it shows; `demandeLivraison` marks that a
        // delivery is waiting to load.
        AppLocal.Client_ID = customer.getId();
        AppLocal.Address_ID = address.getId();
        AppLocal.demandeLivraison = true;
        showCaisse();
    }

    /**
     * Back to the till without a delivery.
     */
    @FXML
    void back() {
        showCaisse();
    }

    private void showCaisse() {
        m_App.getAppUserView().showTask(VIEW_CAISSE);
        // The previous view is saved into `view_back` before `view_current` is overwritten; in the
        // other order the previous view would be lost.
        AppLocal.view_back = AppLocal.view_current;
        AppLocal.view_current = VIEW_CAISSE;
    }
}
