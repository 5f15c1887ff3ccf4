/*
 * Runs the whole till end to end, once per class. The static setup clears the CashDro singleton
 * and writes a settings file that points at a freshly dropped test database and a local CashDro
 * server. It then starts JRootApp in a Swing frame, seeds categories, products and sauces, logs
 * the manager in and waits for the till window. The tests act only through the JavaFX scene: press
 * and setText use root to find the newest showing window holding a given button or label text,
 * wait for it, and act on the FX thread. Results are read from labels, or from the shared static
 * Session through rows and list.
 */
package com.telvozo.pos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;
import static com.telvozo.FxTestSupport.waitFor;

import cashdro.CashDroServer;
import com.telvozo.components.HBoxCell;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.CashDro;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.event.EventType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javax.swing.JFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The till as the program joins it (under a display, over a MariaDB test database): the manager
 * opens the till (menu Caisse), takes an order with options, a size, a miscellaneous item, a deleted
 * line and a discount in the take-away price mode; then pays an order in several modes, one of them
 * through the CashDro stand-in, with a table and a pager number, and puts another on hold.
 */
public class JCaissePanelTest {

    /**
     * Static so that a single folder, and the settings file in it, lasts for all tests of the
     * class.
     */
    @TempDir
    static Path settingsFolder;
    static JFrame frame;
    static Session db;
    static CashDroServer cashdro;

    @BeforeAll
    static void start() throws Exception {
        // The port the server really listens on is read back with getPort for cashdro.host below.
        cashdro = new CashDroServer(0, "admin", "secret");
        // The CashDro is made once per run: drop one an earlier test may have made with other settings.
        Field instance = CashDro.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // A null target is accepted because INSTANCE is static.
        instance.set(null, null);

        File file = new File(settingsFolder.toFile(), "caisse.properties");
        // Code that reads the program's default settings file now reads this temporary file.
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        // The URL ends with a slash, so a database name can be appended to it directly.
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        // Starting from no database matters: the payment test counts paid tickets and lists every
        // payment row.
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_till").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_till");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        // These switches make the till ask for a table and a pager number, which the payment test
        // answers in the "N° table" and "Numéro du bipper" windows.
        config.setProperty("mandatory.table", "yes");
        config.setProperty("deactive.plan", "yes");
        config.setProperty("mandatory.bip", "yes");
        config.setProperty("cashdro.host", "127.0.0.1:" + cashdro.getPort());
        config.setProperty("cashdro.user", "admin");
        config.setProperty("cashdro.password", "secret");
        config.save();
        // Loading after the save makes the in-memory values match the file just written.
        config.load();
        JRootApp app = onEdt(() -> {
            JRootApp a = new JRootApp(config);
            frame = new JFrame();
            frame.setContentPane(a);
            frame.setSize(1280, 800);
            frame.setVisible(true);
            // On a failed start app is null, and openAppView below then fails.
            return a.initApp() ? a : null;
        });
        db = new Session(url + "caisse_test_till", "root", "");
        // Frites has a size choice (Mega costs 4.50), Coca has separate on-site and take-away
        // prices, and only the Cheeseburger offers Sauces, at most two options at 0.50 each.
        for (String sql : new String[]{
            "INSERT INTO CATEGORIES (ID, NAME) VALUES (1, 'Burgers'), (2, 'Boissons')",
            "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY) VALUES (1, 'Cheeseburger', 8.5, '2', 1), (2, 'Burger simple', 6, '2', 1)",
            "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY, MANY_SIZE, PRICE_JUNIOR, PRICE_SENIOR, PRICE_MEGA) VALUES (3, 'Frites', 2.5, '2', 1, 1, 2.5, 3.5, 4.5)",
            "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY, DIFFERENT_PRICE, PRICE_SP, PRICE_EMP) VALUES (4, 'Coca', 3, '1', 2, 1, 3, 2.5)",
            "INSERT INTO SUPPLEMENT (id, name, has_options, min_options, max_options) VALUES (1, 'Sauces', 1, 0, 2)",
            "INSERT INTO SUPPLEMENT_ITEM (id, name, price, id_supplement) VALUES (1, 'Ketchup', 0.5, 1), (2, 'Mayonnaise', 0.5, 1)",
            "INSERT INTO PRODUCT_SUPPLEMENT (product, supplement) VALUES (1, 1)"}) {
            new StaticSentence(db, sql).exec();
        }
        // An earlier test's till may still be showing: wait for this one's window.
        List<Window> before = onFx(() -> List.copyOf(Window.getWindows()));
        app.openAppView(app.login("1234"), 1, true);
        // root is looked up twice: first to know a window holds "Encaisser", then to get that
        // window.
        waitFor(() -> root("Encaisser") != null && !before.contains(root("Encaisser").getScene().getWindow()));
    }

    @AfterAll
    static void stop() throws Exception {
        onEdt(() -> {
            frame.dispose();
            return null;
        });
        cashdro.close();
        db.close();
    }

    @Test
    public void orderInTakeAwayPricesWithOptionsSizeDiversAndDiscount() throws Exception {
        press("Encaisser", "A Emporter", "2", "Burgers", "Cheeseburger");
        // an option is taken by a click
        press("Option offerte");
        // The option is chosen with a mouse press, release and click rather than fire(); the flags
        // mark the primary button down and the mouse still since the press, with one click.
        onFx(() -> {
            for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                button(root("Option offerte"), "Ketchup").fireEvent(new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, false, null));
            }
            return null;
        });
        press("Option offerte", "Ajouter");
        press("Encaisser", "Frites");
        press("Taille du produit", "Mega");
        press("Encaisser", "Boissons", "Coca", "Produit Divers");
        // The miscellaneous item is priced 4.5 on the keypad; its quantity 2 is typed straight
        // into #qtt.
        press("Catégorie", "4", ".", "5");
        onFx(() -> {
            ((TextField) root("Catégorie").lookup("#qtt")).setText("2");
            return null;
        });
        press("Catégorie", "Valider");
        // the Coca line is taken off again with its X
        onFx(() -> {
            ((ListView<?>) root("Encaisser").lookup("#listView")).getItems().stream().map(c -> (HBoxCell) c)
                    .filter(c -> "Coca".equals(c.getLine().getProductName())).findFirst().get().getButton().fire();
            return null;
        });
        press("Encaisser", "Remise");
        press("Pourcentage", "1", "0", "Valider");
        // 2 x (8.50 + 0.50) + 4.50 (mega) + 2 x 4.50, less 10 %
        assertEquals("Total : " + Formats.CURRENCY.formatValue(28.35), onFx(() -> ((Label) root("Encaisser").lookup("#text_total")).getText()));
        // a new order, once confirmed, empties the basket
        Platform.runLater(() -> ((Button) root("Encaisser").lookup("#btn_new")).fire());
        press("Êtes-vous sûr ?", "OK");
        assertEquals("Total : " + Formats.CURRENCY.formatValue(0), onFx(() -> ((Label) root("Encaisser").lookup("#text_total")).getText()));
    }

    @Test
    public void paymentInSeveralModesThroughCashDroWithTableAndPagerThenAnOrderOnHold() throws Exception {
        // On site, Burger simple 6.00 plus Coca 3.00 makes the 9.00 the payment splits below.
        press("Encaisser", "Sur Place", "Burgers", "Burger simple", "Boissons", "Coca", "Encaisser");
        setText("N° table", "#num_table", "3");
        setText("N° table", "#num_couvert", "2");
        press("N° table", "Valider");
        press("Numéro du bipper", "7", "Sur Place");
        // 9.00: 2.00 by card, 3.00 through the CashDro (10.00 inserted), the rest in cash from 5.00
        press("CashDro", "CB", "←", "←", "←", "←", "←", "2", "Ajouter", "CashDro");
        setText("CashDro", "#montant_text", "3");
        press("CashDro", "Payer");
        // An enabled "Annuler" shows the CashDro payment has started and is waiting for money.
        waitFor(() -> button(root("CashDro"), "Annuler") != null && !button(root("CashDro"), "Annuler").isDisabled());
        // 1000 units are the 10.00 inserted; 7.00 goes back as change, so getCash reads 300
        // further on.
        cashdro.insert(1000);
        waitFor(() -> label(root("CashDro"), "Cashdro"));
        press("CashDro", "Espèces", "5,00 €");
        press("CashDro", "A rendre : " + Formats.CURRENCY.formatValue(1.0));
        // The ticket is saved off the test thread, so its row is polled for.
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE paid = 1") == 1);
        assertEquals(300, cashdro.getCash());
        // Each row is mode, amount and amount tendered: the cash 4.00 was paid from a 5.00 note.
        assertEquals(List.of("CB 2 2", "Cashdro 3 3", "cash 4 5"), list(
                "SELECT CONCAT(PAYMENT, ' ', TOTAL, ' ', TENDERED) FROM PAYMENTS ORDER BY ID"));
        // Total 9, pager 7, table number 3 and the on-site mode, joined through idTable.
        assertEquals(List.of("9 7 3 Sur Place"), list(
                "SELECT CONCAT(T.total, ' ', T.bipper, ' ', R.NUMBER, ' ', T.type) FROM TICKETS T JOIN TABLE_RESTO R ON R.ID = T.idTable"));

        // The basket is empty again after the payment, so this order is one Burger simple at 6.00.
        press("Encaisser", "Burgers", "Burger simple");
        onFx(() -> {
            ((Button) root("Encaisser").lookup("#btn_attente")).fire();
            return null;
        });
        setText("N° table", "#num_table", "4");
        setText("N° table", "#num_couvert", "1");
        press("N° table", "Valider");
        press("Numéro du bipper", "8", "A Emporter");
        // The order on hold is saved as pending and unpaid, with its pager 8 and total 6.
        waitFor(() -> rows("SELECT COUNT(*) FROM TICKETS WHERE STATUS = 'pending' AND paid = 0 AND bipper = 8 AND total = 6") == 1);
    }

    @Test
    public void cashDroThatDoesNotAnswerFailsItsTest() throws Exception {
        int port;
        // The socket is closed before use, so nothing listens on this port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The private constructor builds a CashDro outside the singleton; any doTest result but 1
        // counts as failure here.
        Constructor<CashDro> make = CashDro.class.getDeclaredConstructor(String.class, String.class, String.class);
        make.setAccessible(true);
        assertNotEquals(1, make.newInstance("admin", "secret", "127.0.0.1:" + port).doTest());
    }

    /**
     * The root of the shown window (the till or a pop-up) that holds a button or label of this
     * text, the newest first.
     */
    private static Parent root(String text) {
        // Window.getWindows lists windows oldest first, so walking it backwards finds a pop-up
        // before the till.
        List<Window> windows = Window.getWindows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() != null
                    && (button(w.getScene().getRoot(), text) != null || label(w.getScene().getRoot(), text))) {
                return w.getScene().getRoot();
            }
        }
        return null;
    }

    /** The button whose text is this text or starts with it and a new line or a blank. */
    private static ButtonBase button(Parent root, String text) {
        // "*" matches every node in the tree, including the root.
        for (Node n : root.lookupAll("*")) {
            String t = n instanceof ButtonBase ? ((ButtonBase) n).getText() : null;
            // Matching a prefix followed by a new line or a blank lets "Mega" find a button
            // reading "Mega" plus a price on a second line, yet not one named "Megaburger".
            if (t != null && (t.equals(text) || t.startsWith(text + "\n") || t.startsWith(text + " "))) {
                return (ButtonBase) n;
            }
        }
        return null;
    }

    private static boolean label(Parent root, String text) {
        // Nodes carrying the "label" style class are cast to Label and compared by exact text.
        return root.lookupAll(".label").stream().anyMatch(n -> text.equals(((Label) n).getText()));
    }

    /** Presses buttons, one after the other, in the window that holds the first text. */
    private static void press(String window, String... texts) throws Exception {
        for (String text : texts) {
            // Each text is awaited on its own, so a button that appears only after the previous
            // press is still found; the window is looked up again every time.
            waitFor(() -> root(window) != null && button(root(window), text) != null);
            onFx(() -> {
                button(root(window), text).fire();
                return null;
            });
        }
    }

    private static void setText(String window, String id, String text) throws Exception {
        waitFor(() -> root(window) != null);
        onFx(() -> {
            ((TextField) root(window).lookup(id)).setText(text);
            return null;
        });
    }

    private static int rows(String sql) {
        try {
            // Reads the first column of the single result row as an int; failures are rethrown
            // unchecked, so callers need not declare them.
            return (Integer) ((Object[]) new StaticSentence(db, sql, null, new SerializerReadBasic(new Datas[]{Datas.INT})).find())[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String sql) throws Exception {
        // Each row is read as one string column, kept in the query's order.
        List<Object[]> rows = new StaticSentence(db, sql, null, new SerializerReadBasic(new Datas[]{Datas.STRING})).list();
        return rows.stream().map(r -> (String) r[0]).toList();
    }

}
