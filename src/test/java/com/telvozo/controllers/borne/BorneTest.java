package com.telvozo.controllers.borne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.button;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;
import static com.telvozo.FxTestSupport.waitFor;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.format.Formats;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javax.swing.JFrame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The self-order kiosk as the program joins it (under a display, over a MariaDB test database): a
 * customer orders through the kiosk's pages and the order is saved under the user whose PIN is
 * the setting borne.pin; the kiosk's exit goes back to the till's start screen.
 */
public class BorneTest {

    @TempDir
    Path settingsFolder;

    private JRootApp app;
    private JFrame frame;

    /** Starts the program on a new test database, with the kiosk's user set by its PIN. */
    private Session start(String database) throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS " + database).exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + database);
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.setProperty("borne.pin", "0000");
        config.save();
        config.load();
        app = new JRootApp(config);
        frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.setContentPane(app);
            f.setSize(1024, 768);
            f.setVisible(true);
            return f;
        });
        assertTrue(onEdt(app::initApp));
        Session db = app.getSession();
        new StaticSentence(db, "INSERT INTO CATEGORIES (ID, NAME, COLOR) VALUES (1, 'Burgers', '224,128,48')").exec();
        new StaticSentence(db, "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY) VALUES (1, 'Cheeseburger', 8, '2', 1)").exec();
        return db;
    }

    @AfterEach
    public void close() throws Exception {
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void kioskOrderIsSavedUnderTheKioskUserAndExitShowsTheStartScreen() throws Exception {
        Session db = start("caisse_test_borne");
        new StaticSentence(db, "INSERT INTO PHOTOS (PATH, TYPE) VALUES ('accueil.png', 'home')").exec();
        long timers = timerThreads();

        app.showBorne();
        press(app, "Touchez pour commander", "Sur Place", "Burgers", "Cheeseburger", "Cheeseburger",
                "Commander", "Carte bancaire", "Valider ma commande");
        waitFor(() -> button(app.getFxPanel().getScene().getRoot(), "Touchez pour commander") != null);

        Object[] ticket = (Object[]) new StaticSentence(db, "SELECT T.PERSON, T.type, T.modePayment, T.total, T.STATUS, L.UNITS "
                + "FROM TICKETS T JOIN TICKETLINES L ON L.TICKET = T.ID", null,
                new SerializerReadBasic(new Datas[]{Datas.STRING, Datas.STRING, Datas.STRING, Datas.DOUBLE, Datas.STRING, Datas.DOUBLE})).find();
        assertEquals("2", ticket[0]); // the cashier, whose PIN is 0000
        assertEquals("Sur Place", ticket[1]);
        assertEquals("cb", ticket[2]);
        assertEquals(16.0, (Double) ticket[3], 1e-9);
        assertEquals("pending", ticket[4]);
        assertEquals(2.0, (Double) ticket[5], 1e-9);

        onFx(() -> {
            ((Button) app.getFxPanel().getScene().getRoot().lookup("#btn_exit")).fire();
            return null;
        });
        waitFor(() -> button(app.getFxPanel().getScene().getRoot(), "Connexion gérant") != null);
        // the home page's slideshow stops each time the home page is left
        waitFor(() -> timerThreads() == timers);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * A menu whose drink costs extra: two menus with other drinks stay two lines; a line edited
     * after another product was chosen shows its own menu's page, a cancelled edit leaves it as it
     * was, and a validated one gives its new price; an extra chosen once is added once, even when
     * the customer comes back from the payment page.
     */
    @Test
    public void menuChoicesEditsAndExtrasKeepTheRightLinesAndPrices() throws Exception {
        Session db = start("caisse_test_borne_menu");
        new StaticSentence(db, "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY, MENU, ADDITIONNAL) VALUES "
                + "(2, 'Menu Burger', 10, '2', 1, 1, 0), (3, 'Coca', 0, '2', NULL, 0, 0), (4, 'Jus', 0, '2', NULL, 0, 0), "
                + "(5, 'Cookie', 2, '2', NULL, 0, 1)").exec();
        new StaticSentence(db, "INSERT INTO CARTE (ID, NAME) VALUES (1, 'Boisson')").exec();
        new StaticSentence(db, "INSERT INTO CARTE_ITEM (ID_CARTE, ID_ITEM, PRICE) VALUES (1, 3, 0), (1, 4, 1.5)").exec();
        new StaticSentence(db, "INSERT INTO PRODUCT_CARTE (PRODUCT, CARTE) VALUES (2, 1)").exec();
        String jus = "Jus\n" + Formats.CURRENCY.formatValue(1.5);

        app.showBorne();
        press(app, "Touchez pour commander", "Sur Place", "Burgers", "Menu Burger", jus, "Suivant",
                "Menu Burger", "Coca", "Suivant", "Cheeseburger");
        List<TicketLineInfo> lines = AppLocal.ticketBorne.getLines();
        assertEquals(3, lines.size());

        pressLine(app, 0);
        press(app, "Modifier", "Coca", jus, "Annuler");
        assertEquals("Jus", lines.get(0).getListProducts().get(0).getNameProduct());
        assertEquals(1, lines.get(0).getListProducts().size());

        press(app, "Modifier", jus, "Coca", "Suivant", "Terminer");
        assertEquals("Coca", lines.get(0).getListProducts().get(0).getNameProduct());
        assertEquals(10.0, lines.get(0).getPrice(), 1e-9);

        press(app, "Commander", "Cookie", "Continuer", "Retour", "Commander", "Continuer");
        assertEquals(4, lines.size());
        assertEquals("Cookie", lines.get(3).getNameProduct());
    }

    /** Opens the basket line at the given place. */
    private static void pressLine(JRootApp app, int index) throws Exception {
        onFx(() -> {
            FlowPane basket = (FlowPane) app.getFxPanel().getScene().getRoot().lookup("#button_products_panier");
            ((Button) basket.getChildren().get(index)).fire();
            return null;
        });
    }

    /** Presses the buttons of the given texts on the scene shown, each once it is there. */
    private static void press(JRootApp app, String... texts) throws Exception {
        for (String text : texts) {
            waitFor(() -> button(app.getFxPanel().getScene().getRoot(), text) != null);
            onFx(() -> {
                button(app.getFxPanel().getScene().getRoot(), text).fire();
                return null;
            });
        }
    }

}
