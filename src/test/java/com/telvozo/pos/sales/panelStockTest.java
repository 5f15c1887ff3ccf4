/*
 * Builds a fresh MariaDB database for the app and seeds it with one product of 20 units and an
 * earlier 'commande' movement of 2. It then drives the stock screen's JavaFX controls to take 3
 * units out, and checks both the database and the daily history table. The static app and session
 * built in @BeforeAll are shared with the test. Swing calls go through onEdt and scene calls go
 * through onFx.
 */
package com.telvozo.pos.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;
import static com.telvozo.FxTestSupport.waitFor;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.StockHistoryView;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stock screens as the menu opens them: taking 3 units of a product out of its stock on the
 * stock screen lowers the product's stock and records the movement, which the daily stock history
 * then shows beside the units sold that day.
 */
public class panelStockTest {

    @TempDir
    static Path settingsFolder;
    static JRootApp app;

    @BeforeAll
    static void start() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        // The property is set before the app is created, so anything reading it at startup already
        // sees this file.
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        // This is the server URL without a database name, which can be overridden with
        // -Dtest.db.url; the database name is appended below.
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        // Connects to the server as root and drops the test database, so stock and movements left
        // by an earlier run cannot change the expected counts. The connection is closed before the
        // app opens its own.
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_stock").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_stock");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.save();
        config.load();
        // initApp runs on the Swing thread and must return true; the INSERTs below rely on the
        // app's tables existing once it has.
        assertTrue(onEdt(() -> {
            app = new JRootApp(config);
            return app.initApp();
        }));
        Session s = app.getSession();
        new StaticSentence(s, "INSERT INTO CATEGORIES (ID, NAME) VALUES (1, 'Pizzas')").exec();
        // Margherita starts at 20 units. The movement of 2 typed 'commande' is dated NOW(), so it
        // falls on the same day as the one the test adds and shows up in the same history row.
        new StaticSentence(s, "INSERT INTO PRODUCTS (ID, NAME, CATEGORY, QUANTITY) VALUES (1, 'Margherita', 1, 20)").exec();
        new StaticSentence(s, "INSERT INTO STOCK_MOVEMENTS (PRODUCT, DATENEW, QUANTITY, TYPE) VALUES (1, NOW(), 2, 'commande')").exec();
    }

    @Test
    public void takingStockOutIsSavedAndShownInTheDaysHistory() throws Exception {
        // The bean is fetched by class name on the Swing thread. Its first child is the JFXPanel
        // that holds the screen's scene.
        panelStock stock = onEdt(() -> (panelStock) app.getBean(panelStock.class.getName()));
        Parent root = ((JFXPanel) stock.getComponent(0)).getScene().getRoot();
        onFx(() -> {
            button(root, "Pizzas").fire();
            // The product button's text puts the name and the current stock on two lines. button()
            // needs an exact match, so any stock other than 20 makes it fail.
            button(root, "Margherita\nStock(20)").fire();
            ((ComboBox<?>) root.lookup("#typeOperation")).getSelectionModel().select(1);
            ((TextField) root.lookup("#quantity")).setText("3");
            // Index 1 of the operation list is chosen above; the query below expects it to record
            // a 'sortie' movement of the 3 units typed.
            button(root, "Valider").fire();
            return null;
        });
        // Joins the product to its 'sortie' movement only. find returns the first row as two
        // doubles: the stock left, 20 − 3 = 17, and the quantity moved, 3.
        Object[] product = (Object[]) new StaticSentence(app.getSession(), "SELECT P.QUANTITY, M.QUANTITY FROM PRODUCTS P "
                + "JOIN STOCK_MOVEMENTS M ON M.PRODUCT = P.ID AND M.TYPE = 'sortie'", null,
                new SerializerReadBasic(new Datas[]{Datas.DOUBLE, Datas.DOUBLE})).find();
        assertEquals(17.0, product[0]);
        assertEquals(3.0, product[1]);

        panelStockHistory history = onEdt(() -> {
            panelStockHistory h = (panelStockHistory) app.getBean(panelStockHistory.class.getName());
            h.activate();
            return h;
        });
        JFXPanel fxPanel = (JFXPanel) history.getComponent(0);
        // Polls until the scene exists and the table holds at least one row before any row is
        // read.
        waitFor(() -> fxPanel.getScene() != null && !((TableView<?>) fxPanel.getScene().lookup("#tableView")).getItems().isEmpty());
        List<?> rows = onFx(() -> ((TableView<?>) fxPanel.getScene().lookup("#tableView")).getItems());
        // Only Margherita has movements, so row 0 is its day: 2 ordered, 3 taken out, none added,
        // 17 left. Every value is compared as a string.
        StockHistoryView row = (StockHistoryView) rows.get(0);
        assertEquals("Margherita", row.getProduct());
        assertEquals("2", row.getCommande());
        assertEquals("3", row.getSortie());
        assertEquals("0", row.getEntree());
        assertEquals("17", row.getStock());
    }

    /**
     * Scans every node with the .button style class for an exact text match and fails the test
     * when none matches. Each match is cast to Button.
     */
    private static Button button(Parent root, String text) {
        for (Node n : root.lookupAll(".button")) {
            if (text.equals(((Button) n).getText())) {
                return (Button) n;
            }
        }
        throw new AssertionError("no button " + text);
    }

}
