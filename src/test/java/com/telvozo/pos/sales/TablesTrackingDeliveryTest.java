/*
 * Drives the running program end to end through its JavaFX and Swing screens, and checks each
 * outcome in the database. The start step writes a settings file and drops the test database. It
 * runs a local HTTP server that answers address searches with fixed JSON, opens the app window,
 * seeds products, two tables and two staff members, then logs in and waits for the till. The three
 * tests run in their stated order and share that app, window and database, so each one relies on
 * rows the earlier ones left; the delivery order made in the second test is handled again in the
 * third. Helpers find buttons by their text in a menu panel's scene or in the newest pop-up
 * showing a given text, fire them on the FX thread, and poll with waitFor until the screen or a
 * count query shows the expected state.
 */
package com.telvozo.pos.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;
import static com.telvozo.FxTestSupport.waitFor;

import com.sun.net.httpserver.HttpServer;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.LivreurInfo;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The table plan, the delivery orders and the order tracking as the program joins them (under a
 * display, over a MariaDB test database, the address search answered by a small local server):
 * orders are taken at the till and then handled from the menu's panels.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TablesTrackingDeliveryTest {

    /**
     * Panel class names serve both as task names for showTask and as keys for getBean; scene()
     * tells them apart from pop-up texts by their package prefix.
     */
    private static final String PLAN = "com.telvozo.pos.sales.JPanelPlanTable";
    private static final String SUIVI = "com.telvozo.pos.sales.JPanelOrderSuivi";
    private static final String LV_CLIENT = "com.telvozo.pos.sales.JPanelLVClient";
    private static final String LV_LIST = "com.telvozo.pos.sales.JPanelOrderLivraison";
    private static final String TILL = "com.telvozo.pos.config.JCaissePanel";

    /**
     * Canned autocomplete reply with exactly one prediction, so the second test waits for a
     * suggestion list of size 1.
     */
    private static final String AUTOCOMPLETE = "{\"status\": \"OK\", \"predictions\": [{"
            + "\"description\": \"10 Rue de la Paix, 75002 Paris, France\", \"place_id\": \"P1\","
            + "\"terms\": [{\"offset\": 0, \"value\": \"10 Rue de la Paix\"}],"
            + "\"types\": [\"street_address\"], \"matched_substrings\": [{\"offset\": 0, \"length\": 6}]}]}";

    /**
     * Canned details reply for the same place id. Its components give the zip code, street and
     * city that the customer form is expected to fill, and its location gives the latitude and
     * longitude later read back from ADDRESSES.
     */
    private static final String DETAILS = "{\"status\": \"OK\", \"result\": {\"place_id\": \"P1\","
            + "\"name\": \"10 Rue de la Paix\", \"scope\": \"GOOGLE\", \"formatted_address\": \"10 Rue de la Paix, 75002 Paris, France\","
            + "\"geometry\": {\"location\": {\"lat\": 48.869, \"lng\": 2.331}}, \"address_components\": ["
            + "{\"long_name\": \"10\", \"types\": [\"street_number\"]}, {\"long_name\": \"Rue de la Paix\", \"types\": [\"route\"]},"
            + "{\"long_name\": \"Paris\", \"types\": [\"locality\"]}, {\"long_name\": \"75002\", \"types\": [\"postal_code\"]}]}}";

    /**
     * Static, so that JUnit fills it before the BeforeAll method runs; the settings file lives
     * here.
     */
    @TempDir
    static Path settingsFolder;
    /**
     * Set once in start, shared by all three tests in order, and released in stop.
     */
    static HttpServer places;
    static JRootApp app;
    static JFrame frame;
    static Session db;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the google.url
        // setting so the app sends its requests to this server.
        places = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/maps/api/place/autocomplete/json", AUTOCOMPLETE);
        serve("/maps/api/place/details/json", DETAILS);
        places.start();

        // The app finds its settings through this system property, so the property must be set
        // before AppConfig or JRootApp is created.
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        // The server URL can be overridden with -Dtest.db.url and the database name is appended to
        // it; dropping the database first means every run starts without leftover rows.
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_followup").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_followup");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.setProperty("google.key", "test");
        config.setProperty("google.url", "http://127.0.0.1:" + places.getAddress().getPort());
        config.setProperty("call.center", "yes");
        config.setProperty("type.caisse", "Serveur");
        // Saved and then loaded again, so the app sees the values as they read back from the file.
        config.save();
        config.load();
        // Builds the frame and runs initApp on the Swing event thread; if initApp reports failure,
        // the lambda returns null and app stays null.
        app = onEdt(() -> {
            JRootApp a = new JRootApp(config);
            frame = new JFrame();
            frame.setContentPane(a);
            frame.setSize(1280, 800);
            frame.setVisible(true);
            return a.initApp() ? a : null;
        });
        // A second session, used for seeding and for the assertions; the rows are inserted only
        // after initApp has run against the new database.
        db = new Session(url + "caisse_test_followup", "root", "");
        // Seeds one category with two products priced 10 and 12, one room with tables 1 and 2, and
        // two staff members with role 3, who are later offered as delivery persons.
        for (String sql : new String[]{
            "INSERT INTO CATEGORIES (ID, NAME) VALUES (1, 'Pizzas')",
            "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY) VALUES (1, 'Margherita', 10, '2', 1), (2, 'Reine', 12, '2', 1)",
            "INSERT INTO SALLE (ID, NAME) VALUES (1, 'Salle')",
            "INSERT INTO TABLE_RESTO (ID, NUMBER, TYPE, X, Y, SALLE) VALUES (1, 1, 'rectangle', 20, 20, 1), (2, 2, 'cercle', 160, 20, 1)",
            "INSERT INTO PEOPLE (ID, NAME, ROLE) VALUES ('10', 'Paul', '3'), ('11', 'Ali', '3')"}) {
            new StaticSentence(db, sql).exec();
        }
        // Logs in with the PIN and opens the main view; the wait holds until the till's JavaFX
        // scene is built and shows the category button.
        app.openAppView(app.login("1234"), 1, true);
        waitFor(() -> fx(TILL) != null && button(fx(TILL), "Pizzas") != null);
    }

    @AfterAll
    static void stop() throws Exception {
        // The frame is disposed on the event thread; the HTTP server and the seeding session are
        // closed after it.
        onEdt(() -> {
            frame.dispose();
            return null;
        });
        places.stop(0);
        db.close();
    }

    @Test
    @Order(1)
    public void tableOrderIsDiscountedAndPaidAnotherIsCancelled() throws Exception {
        // an order taken at the till and put on hold on table 1 of the plan
        orderOnTable("1", "Reine", "Margherita");
        // Putting the order on hold stores a pending ticket linked to table 1 and marks that table
        // unavailable.
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS T JOIN TABLE_RESTO R ON R.ID = T.idTable "
                + "WHERE T.STATUS = 'pending' AND R.NUMBER = 1 AND R.AVAILABLE = 0") == 1);

        show(PLAN);
        // On the plan, bg_reserved marks an occupied table and bg_table a free one.
        waitFor(() -> button(fx(PLAN), "1") != null && button(fx(PLAN), "1").getStyleClass().contains("bg_reserved"));
        assertTrue(onFx(() -> button(fx(PLAN), "2").getStyleClass().contains("bg_table")));
        // Picks table 1's order and opens its discount pop-up. Keying 1 then 0 as a percentage
        // takes 22 down by 10 %, giving the 19.8 that the total label must show.
        press(PLAN, "1", "Remise");
        press("Pourcentage", "Pourcentage", "1", "0", "Valider");
        waitFor(() -> Formats.CURRENCY.formatValue(19.8).equals(((Label) fx(PLAN).lookup("#total_order_label")).getText()));
        press(PLAN, "Encaisser");
        // The payment pop-up is found by its Ajouter text. The 20.00 amount button is pressed,
        // then the button whose text starts with the change due, 20 − 19.8 = 0.20.
        press("Ajouter", Formats.CURRENCY.formatValue(20.0), "A rendre : " + Formats.CURRENCY.formatValue(0.2));
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE paid = 1") == 1);
        // The ticket keeps the discounted total, the rate and the kind of discount; the cash
        // payment keeps both the amount due and the 20 tendered.
        assertEquals(List.of("19.8 10 pourcentage paid"), list("SELECT CONCAT(total, ' ', discount, ' ', typediscount, ' ', STATUS) FROM TICKETS"));
        assertEquals(List.of("cash 19.8 20"), list("SELECT CONCAT(PAYMENT, ' ', TOTAL, ' ', TENDERED) FROM PAYMENTS"));
        waitFor(() -> button(fx(PLAN), "1").getStyleClass().contains("bg_table"));
        // the paid order is no longer shown: nothing is left to cancel
        press(PLAN, "Annuler la commande");
        // The cancel pop-up is recognised by its Retour button, so its absence shows that no order
        // was selected to cancel.
        assertTrue(onFx(() -> root("Retour") == null));

        // another order on table 2 is cancelled with its reason; the table is free again
        orderOnTable("2", "Margherita");
        show(PLAN);
        waitFor(() -> button(fx(PLAN), "2").getStyleClass().contains("bg_reserved"));
        press(PLAN, "2", "Annuler la commande");
        waitFor(() -> root("Retour") != null);
        // The reason is typed into the pop-up's text area before the cancellation is confirmed.
        onFx(() -> {
            ((TextArea) root("Retour").lookup("#raison")).setText("Client parti");
            return null;
        });
        press("Retour", "Annuler la commande");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE STATUS = 'cancel'") == 1);
        // The cancelled ticket keeps its total of 10 and its reason, and its table is available
        // again.
        assertEquals(List.of("10 Client parti 1"), list("SELECT CONCAT(T.total, ' ', T.reason_cancel, ' ', R.AVAILABLE) "
                + "FROM TICKETS T JOIN TABLE_RESTO R ON R.ID = T.idTable WHERE T.STATUS = 'cancel'"));
    }

    @Test
    @Order(2)
    public void deliveryOrderWithCustomerFoundAddressDeliveryPersonTimeAndMode() throws Exception {
        show(LV_CLIENT);
        // The panel bean exposes its form fields, which are filled directly on the FX thread
        // instead of by typing keys.
        JPanelLVClient lv = (JPanelLVClient) app.getBean(LV_CLIENT);
        waitFor(() -> fx(LV_CLIENT) != null);
        onFx(() -> {
            lv.name_field.setText("Jean Dupont");
            lv.phone_field.setText("0601020304");
            return null;
        });
        // Creates the customer, then opens the address search pop-up.
        press(LV_CLIENT, "Créer le client", "Rechercher l'adresse");
        waitFor(() -> root("Adresse") != null && root("Adresse").lookup("#autoComplete") != null);
        Parent search = onFx(() -> root("Adresse"));
        // Typing in the search field sends a request to the local server, and the single canned
        // prediction fills the list.
        onFx(() -> {
            ((TextField) search.lookup("#autoComplete")).setText("10 rue de la Paix");
            return null;
        });
        waitFor(() -> ((ListView<?>) search.lookup("#listView")).getItems().size() == 1);
        // Selecting the prediction triggers the details request, whose components fill the zip
        // code, street and city fields that are checked next.
        onFx(() -> {
            ((ListView<?>) search.lookup("#listView")).getSelectionModel().select(0);
            return null;
        });
        waitFor(() -> "75002".equals(lv.zipcode_field.getText()));
        assertEquals("10 Rue de la Paix Paris", onFx(() -> lv.address_field.getText() + " " + lv.city_field.getText()));
        onFx(() -> {
            lv.etage_field.setText("3");
            return null;
        });
        press(LV_CLIENT, "Enregistrer l'adresse");
        // Waits until the saved address is selected in the customer's list before the delivery is
        // validated.
        waitFor(() -> lv.list_addresses.getSelectionModel().getSelectedItem() != null);
        press(LV_CLIENT, "Valider la livraison");

        // the till takes the delivery order, then its delivery person, time and payment mode
        waitFor(() -> button(fx(TILL), "Valider Livraison") != null && ((Label) fx(TILL).lookup("#btn_address_client")).getText().startsWith("Jean Dupont"));
        // Once the till's address label starts with the customer's name, one product at 12 is
        // ordered and validated as a delivery.
        press(TILL, "Pizzas", "Reine", "Valider Livraison");
        waitFor(() -> root("Mode de paiement") != null);
        // In the payment-mode pop-up, the delivery person is chosen by display text and the time
        // list by its third entry, which is stored as 30 min.
        onFx(() -> {
            Parent pop = root("Mode de paiement");
            ComboBox<?> livreurs = (ComboBox<?>) pop.lookup("#livreurCombo");
            livreurs.getSelectionModel().select(indexOf(livreurs, "Paul"));
            ((ComboBox<?>) pop.lookup("#ftempsCombo")).getSelectionModel().select(2);
            return null;
        });
        press("Mode de paiement", "CB", "Valider");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE type = 'En Livraison'") == 1);
        // One joined row checks the customer, the address with the coordinates from the details
        // reply and floor 3, the delivery person, the mode, the time, the total of 12 and the
        // pending status.
        assertEquals(List.of("Jean Dupont 10 Rue de la Paix 75002 Paris 48.869 2.331 3 Paul cb 30 min 12 pending"), list(
                "SELECT CONCAT(C.NAME, ' ', A.ADDRESS, ' ', A.ZIPCODE, ' ', A.CITY, ' ', A.LAT, ' ', A.LON, ' ', A.ETAGE, ' ', P.NAME, ' ', "
                + "T.modePayment, ' ', T.tempsLv, ' ', T.total, ' ', T.STATUS) FROM TICKETS T JOIN CUSTOMERS C ON C.ID = T.CUSTOMER "
                + "JOIN ADDRESSES A ON A.ID = T.address JOIN PEOPLE P ON P.ID = T.livreur WHERE T.type = 'En Livraison'"));

        // the delivery list shows it, its amount in the total of its payment mode
        show(LV_LIST);
        // The delivery list is a Swing panel, so it is read on the event thread by walking its
        // component tree.
        JPanelOrderLivraison list = (JPanelOrderLivraison) app.getBean(LV_LIST);
        assertEquals(1, onEdt(() -> find(list, JTable.class).get(0).getRowCount()));
        // A label reading 12.00 is the total for this order's payment mode.
        assertTrue(onEdt(() -> find(list, JLabel.class).stream().anyMatch(l -> Formats.CURRENCY.formatValue(12.0).equals(l.getText()))));

        // its delivery person changed to Ali, then back to Paul, from the list: saved each time
        JTable orders = onEdt(() -> find(list, JTable.class).get(0));
        // Switches to the second person and then back, waiting for the database each time. The
        // first person is left set, so the third test's switch to the second person shows up as a
        // real change.
        for (String livreur : List.of("Ali", "Paul")) {
            changeLivreur(orders, livreur);
            waitFor(() -> List.of(livreur).equals(uncheckedList(
                    "SELECT P.NAME FROM TICKETS T JOIN PEOPLE P ON P.ID = T.livreur WHERE T.type = 'En Livraison'")));
        }
    }

    /** Chooses the delivery person of the list's first order in the dialog of its cell. */
    private static void changeLivreur(JTable orders, String name) throws Exception {
        // Column 8 is the delivery-person cell; its rectangle is taken on the event thread with
        // the first row selected.
        Rectangle cell = onEdt(() -> {
            orders.setRowSelectionInterval(0, 0);
            return orders.getCellRect(0, 8, true);
        });
        // The click is queued rather than awaited, so the test thread stays free to poll for the
        // dialog that the click opens.
        EventQueue.invokeLater(() -> orders.dispatchEvent(
                new MouseEvent(orders, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false)));
        waitFor(() -> livreurDialog() != null);
        onEdt(() -> {
            JDialog dialog = livreurDialog();
            // The combo's items are LivreurInfo objects matched by name; because the loop does not
            // stop early, the last match wins.
            JComboBox<?> livreurs = find(dialog.getContentPane(), JComboBox.class).get(0);
            for (int i = 0; i < livreurs.getItemCount(); i++) {
                if (name.equals(((LivreurInfo) livreurs.getItemAt(i)).getName())) {
                    livreurs.setSelectedIndex(i);
                }
            }
            // Sauvegarder saves the choice; get() throws if the dialog has no button with that
            // text.
            find(dialog.getContentPane(), JButton.class).stream().filter(b -> "Sauvegarder".equals(b.getText())).findFirst().get().doClick();
            return null;
        });
    }

    /**
     * Searches every AWT window for the showing dialog with this title, returning null until it
     * appears so that waitFor can poll it.
     */
    private static JDialog livreurDialog() {
        return Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()
                && "Mise à jour de livreur".equals(((JDialog) w).getTitle())).map(w -> (JDialog) w).findFirst().orElse(null);
    }

    /**
     * Rethrows the checked exception from list as an unchecked one, so it can be called inside a
     * lambda that declares none.
     */
    private static List<String> uncheckedList(String sql) {
        try {
            return list(sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Order(3)
    public void trackingPaysADiscountedTakeAwayOrderAndHandlesACallCentreDelivery() throws Exception {
        // two take-away orders on hold; the list sorted by number, last first, the first row's
        // order is paid by card from the tracking screen after a 3.00 discount
        show(TILL);
        // Each take-away order holds one product and is put on hold, so the awaited pending count
        // goes from 1 to 2.
        for (String product : new String[]{"Margherita", "Reine"}) {
            press(TILL, "A Emporter", "Pizzas", product);
            onFx(() -> {
                ((ButtonBase) fx(TILL).lookup("#btn_attente")).fire();
                return null;
            });
            waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE type = 'A Emporter' AND STATUS = 'pending'") == (product.equals("Reine") ? 2 : 1));
        }
        show(SUIVI);
        waitFor(() -> ((TableView<?>) fx(SUIVI).lookup("#tableView")).getItems().size() == 2);
        // Sorting the first column descending puts the later order, the product at 12, on row 0.
        onFx(() -> {
            TableView<Object> view = (TableView<Object>) fx(SUIVI).lookup("#tableView");
            TableColumn<Object, ?> number = view.getColumns().get(0);
            number.setSortType(TableColumn.SortType.DESCENDING);
            view.getSortOrder().setAll(List.of(number));
            return null;
        });
        select("#tableView");
        // A fixed 3.00 discount on 12 leaves 9, which is paid in full by card.
        press(SUIVI, "Remise");
        press("Montant", "Montant", "3", "Valider");
        press(SUIVI, "Encaisser");
        // The pop-up is found by its Ajouter text; CB is chosen, Ajouter adds the card payment and
        // Terminer ends the sale.
        press("Ajouter", "CB", "Ajouter", "Terminer");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE type = 'A Emporter' AND paid = 1") == 1);
        assertEquals(List.of("9 3 montant CB 9"), list("SELECT CONCAT(T.total, ' ', T.discount, ' ', T.typediscount, ' ', P.PAYMENT, ' ', P.TOTAL) "
                + "FROM TICKETS T JOIN PAYMENTS P ON P.RECEIPT = T.ID WHERE T.type = 'A Emporter'"));

        // the delivery order, as taken by a call-centre agent's till: delivery person changed,
        // accepted, delivered, then cashed out
        new StaticSentence(db, "INSERT INTO caisse (ID, token) VALUES (2, 'agent')").exec();
        new StaticSentence(db, "UPDATE TICKETS SET caisse = 2, is_agent_callcenter = 1 WHERE type = 'En Livraison'").exec();
        press(SUIVI, "Call Center");
        waitFor(() -> ((TableView<?>) fx(SUIVI).lookup("#tableViewCallCenter")).getItems().size() == 1);
        select("#tableViewCallCenter");
        // Opens the delivery-person pop-up for the selected call-centre order, where the second
        // staff member, ID 11, is chosen.
        press(SUIVI, "Livreur");
        waitFor(() -> root("Valider") != null && root("Valider").lookup("#livreurCombo") != null);
        onFx(() -> {
            ComboBox<?> livreurs = (ComboBox<?>) root("Valider").lookup("#livreurCombo");
            livreurs.getSelectionModel().select(indexOf(livreurs, "Ali"));
            return null;
        });
        press("Valider", "Valider");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE livreur = '11'") == 1);
        // The row is selected again before each action on the call-centre list.
        select("#tableViewCallCenter");
        press(SUIVI, "Accepter");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE accepted = 1") == 1);
        select("#tableViewCallCenter");
        press(SUIVI, "Livrée");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE STATUS = 'livre'") == 1);
        // The cash-out view lists the delivered orders; ticking the check box used as the first
        // column's header is done before cashing out.
        press(SUIVI, "Décaissement Call Center");
        waitFor(() -> ((TableView<?>) fx(SUIVI).lookup("#tableViewLivre")).getItems().size() == 1);
        onFx(() -> {
            ((CheckBox) ((TableView<?>) fx(SUIVI).lookup("#tableViewLivre")).getColumns().get(0).getGraphic()).setSelected(true);
            return null;
        });
        // Keys 12 on the keypad, picks cash and cashes out the ticked orders, which are recorded
        // as one cash payment of 12.
        press(SUIVI, "1", "2", "Espèces", "Encaisser les commandes");
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE type = 'En Livraison' AND paid = 1") == 1);
        assertEquals(List.of("cash 12"), list("SELECT CONCAT(P.PAYMENT, ' ', P.TOTAL) FROM PAYMENTS P JOIN TICKETS T ON T.ID = P.RECEIPT "
                + "WHERE T.type = 'En Livraison'"));
    }

    /** At the till: the products, then the table chosen on the plan, then the order put on hold. */
    private static void orderOnTable(String table, String... products) throws Exception {
        // Opens the till and picks the eat-in type and the category, so that each product button
        // is visible.
        show(TILL);
        press(TILL, "Sur Place", "Pizzas");
        press(TILL, products);
        // Opens the table plan from the till.
        onFx(() -> {
            ((ButtonBase) fx(TILL).lookup("#button_plan")).fire();
            return null;
        });
        // Waits until the chosen table shows as free on the plan before picking it.
        waitFor(() -> fx(PLAN) != null && button(fx(PLAN), table) != null && button(fx(PLAN), table).getStyleClass().contains("bg_table"));
        press(PLAN, table);
        // The plan button's text then carries the table number, which shows the choice reached the
        // till before the order is put on hold.
        waitFor(() -> ((ButtonBase) fx(TILL).lookup("#button_plan")).getText().contains(table));
        onFx(() -> {
            ((ButtonBase) fx(TILL).lookup("#btn_attente")).fire();
            return null;
        });
    }

    /**
     * Compares items by their toString text; returns -1 when nothing matches.
     */
    private static int indexOf(ComboBox<?> combo, String text) {
        for (int i = 0; i < combo.getItems().size(); i++) {
            if (text.equals(combo.getItems().get(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clearing first makes select(0) a real change even when row 0 is already selected.
     */
    private static void select(String table) throws Exception {
        onFx(() -> {
            TableView<?> view = (TableView<?>) fx(SUIVI).lookup(table);
            view.getSelectionModel().clearSelection();
            view.getSelectionModel().select(0);
            return null;
        });
    }

    /**
     * Every request to the path gets the same JSON with status 200 and its exact byte length;
     * closing the body stream ends the exchange.
     */
    private static void serve(String path, String json) {
        places.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Switches the main view to the menu panel with that class name, on the event thread.
     */
    private static void show(String panel) throws Exception {
        onEdt(() -> {
            app.getAppUserView().showTask(panel);
            return null;
        });
    }

    /** The root of the JavaFX scene that a menu panel hosts, null before it is built. */
    private static Parent fx(String panel) {
        try {
            // The first JFXPanel child whose scene is set supplies the root; getBean's checked
            // exception is rethrown unchecked so the method can be used inside wait conditions.
            for (Component c : ((Container) app.getBean(panel)).getComponents()) {
                if (c instanceof JFXPanel && ((JFXPanel) c).getScene() != null) {
                    return ((JFXPanel) c).getScene().getRoot();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The root of the newest shown pop-up that holds a button or label of this text. */
    private static Parent root(String text) {
        List<Window> windows = Window.getWindows();
        // Walks the window list backwards, so when two showing stages hold the text, the later one
        // in the list is returned.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            if (w instanceof Stage && w.isShowing() && w.getScene() != null
                    && (button(w.getScene().getRoot(), text) != null || label(w.getScene().getRoot(), text))) {
                return w.getScene().getRoot();
            }
        }
        return null;
    }

    /** The button whose text is this text or starts with it and a new line or a blank. */
    private static ButtonBase button(Parent root, String text) {
        // Checks every node under root. For example, the text 2 matches a button labelled 2, or 2
        // followed by a new line or a blank, but not one labelled 20.
        for (Node n : root.lookupAll("*")) {
            String t = n instanceof ButtonBase ? ((ButtonBase) n).getText() : null;
            if (t != null && (t.equals(text) || t.startsWith(text + "\n") || t.startsWith(text + " "))) {
                return (ButtonBase) n;
            }
        }
        return null;
    }

    private static boolean label(Parent root, String text) {
        // Only nodes with the label style class are checked, each cast to Label.
        return root.lookupAll(".label").stream().anyMatch(n -> text.equals(((Label) n).getText()));
    }

    /**
     * Presses buttons, one after the other, in a menu panel (by its class name) or in the pop-up
     * that holds the first text.
     */
    private static void press(String window, String... texts) throws Exception {
        // Each text waits for its own button and looks up the scene again, so a press that opens a
        // pop-up or rebuilds the scene has settled before the next button is sought.
        for (String text : texts) {
            waitFor(() -> scene(window) != null && button(scene(window), text) != null);
            onFx(() -> {
                button(scene(window), text).fire();
                return null;
            });
        }
    }

    /**
     * A name with the program's package prefix is a menu panel; anything else is a text that
     * identifies a pop-up.
     */
    private static Parent scene(String window) {
        return window.startsWith("com.telvozo.") ? fx(window) : root(window);
    }

    /**
     * Depth-first through every nested container, so controls deep inside panels or a dialog are
     * found, each parent before its children.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static int rows(String sql) {
        try {
            // Reads the first column of the first row as an INT, as COUNT queries return; errors
            // are rethrown unchecked so the call fits in wait conditions.
            return (Integer) ((Object[]) new StaticSentence(db, sql, null, new SerializerReadBasic(new Datas[]{Datas.INT})).find())[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String sql) throws Exception {
        // Reads each row's first column as a string; the CONCAT queries pack several values into
        // that one column.
        List<Object[]> rows = new StaticSentence(db, sql, null, new SerializerReadBasic(new Datas[]{Datas.STRING})).list();
        return rows.stream().map(r -> (String) r[0]).toList();
    }

}
