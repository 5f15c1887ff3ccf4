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
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.nio.file.Path;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javax.swing.JFrame;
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

    @Test
    public void kioskOrderIsSavedUnderTheKioskUserAndExitShowsTheStartScreen() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_borne").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_borne");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        // This PIN chooses the user that kiosk orders are saved under, and PERSON is checked
        // against it below.
        config.setProperty("borne.pin", "0000");
        config.save();
        config.load();
        JRootApp app = new JRootApp(config);
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.setContentPane(app);
            f.setSize(1024, 768);
            f.setVisible(true);
            return f;
        });
        try {
            // initApp runs on the Swing thread, and the rows below are inserted through the
            // session it opens.
            assertTrue(onEdt(app::initApp));
            Session db = app.getSession();
            new StaticSentence(db, "INSERT INTO CATEGORIES (ID, NAME, COLOR) VALUES (1, 'Burgers', '224,128,48')").exec();
            // A price of 8 pressed twice makes the 2 × 8 = 16 total checked below.
            new StaticSentence(db, "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY) VALUES (1, 'Cheeseburger', 8, '2', 1)").exec();

            app.showBorne();
            // Cheeseburger is pressed twice and must give one line of 2 units, since the query
            // below reads a single row.
            press(app, "Touchez pour commander", "Sur Place", "Burgers", "Cheeseburger", "Cheeseburger",
                    "Commander", "Carte bancaire", "Valider ma commande");
            // The return to the welcome page shows that the order has been handled, and only then
            // is the database read.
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
        } finally {
            // The window is disposed in finally so that a failed step does not leave it open.
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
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
