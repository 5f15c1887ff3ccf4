/*
 * The test runs one close of the register from start to finish. It points the settings file at a
 * test database that was just dropped; the seeding SQL then needs that database's tables, so the
 * application's start must build them. The test seeds an open register holding one paid ticket,
 * logs in, shows the closing task and reads its summary labels. Next it listens on the loopback
 * printer port, clicks the validation button and reads four print jobs in the order they arrive,
 * then checks the register row. All Swing work goes through onEdt. The static frame is set in the
 * test and disposed by stop.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.ticket.PrinterInfo;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The closing screen of the menu (Clôtures) as the program joins it (under a display, over a
 * MariaDB test database): it sums up the open register, and its validation closes the register
 * and prints the summary, the close ticket, the synthesis and the list of operations.
 */
public class JPanelFermetureTest {

    /**
     * JUnit makes this directory once for the class, so the settings file never lands in a real
     * settings location.
     */
    @TempDir
    static Path settingsFolder;
    static JFrame frame;

    @AfterAll
    static void stop() throws Exception {
        // Swing components are disposed on the event thread, as they were created there.
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void closingScreenSumsUpAndClosesTheRegister() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        // The property is set before AppConfig and JRootApp are built, so code that looks up the
        // settings location finds this temporary file.
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        // Dropping the database makes each run start from an empty schema; the root session is
        // needed only for this and is closed right away.
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_fermeture").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_fermeture");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.save();
        config.load();
        JRootApp app = onEdt(() -> {
            JRootApp a = new JRootApp(config);
            frame = new JFrame();
            frame.setContentPane(a);
            frame.setSize(1280, 800);
            frame.setVisible(true);
            return a.initApp() ? a : null;
        });
        // a register opened by the cashier, and one paid ticket of 22.00 (10 % VAT)
        Session db = new Session(url + "caisse_test_fermeture", "root", "");
        // The seed opens the register an hour ago with a float of 150 and dates the receipt one
        // minute ago, inside that period. The ticket line is 2 × 11 = 22, split as 20 before tax
        // plus 2 of tax. It is paid 22 in cash with 30 tendered.
        for (String sql : new String[]{
            "UPDATE caisse SET ouverte = 1, fond_caisse = 150, date_open = NOW() - INTERVAL 1 HOUR, user_open = '2'",
            "INSERT INTO RECEIPTS (ID, DATENEW) VALUES ('t1', NOW() - INTERVAL 1 MINUTE)",
            "INSERT INTO TICKETS (ID, TICKETID, PERSON, STATUS, type, total, numero_order, paid, caisse) VALUES ('t1', 1, '2', 'paid', 'Sur Place', 22, 1, 1, 1)",
            "INSERT INTO TICKETLINES (TICKET, NAME, UNITS, PRICE, HT_AMOUNT, TAX_AMOUNT, TAXID) VALUES ('t1', 'Reine', 2, 11, 20, 2, '2')",
            "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL, TENDERED) VALUES ('t1', 'cash', 22, 30)"}) {
            new StaticSentence(db, sql).exec();
        }
        // PIN 1234 logs in as the manager. The user view can appear later, so the loop polls up to
        // 100 × 100 ms, about 10 s.
        app.openAppView(app.login("1234"), 1, false);
        for (int i = 0; i < 100 && onEdt(app::getAppUserView) == null; i++) {
            Thread.sleep(100);
        }
        onEdt(() -> {
            app.getAppUserView().showTask("com.telvozo.pos.forms.JPanelFermeture");
            return null;
        });
        JPanelFermeture panel = (JPanelFermeture) app.getBean("com.telvozo.pos.forms.JPanelFermeture");
        // Labels are read on the event thread because Swing state is read there.
        List<String> texts = onEdt(() -> texts(panel, new ArrayList<>()));
        // Each value is the label right after its caption, for example "CA total:" then "22,00 €".
        // The list is passed as the failure message so a mismatch shows every label.
        assertEquals("22,00 €", texts.get(texts.indexOf("CA total:") + 1), texts.toString());
        // The 10 % VAT total is the line's tax amount of 2.
        assertEquals("2,00 €", texts.get(texts.indexOf("TVA 10%:") + 1), texts.toString());
        assertEquals("22,00 €", texts.get(texts.indexOf("cash:") + 1), texts.toString());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The listener is bound before the click so every job finds it; the backlog queues later
        // jobs while one is read. The 10 s timeout on accept makes a missing job fail instead of
        // hanging.
        try (ServerSocket printer = new ServerSocket(9100, 5, loopback)) {
            printer.setSoTimeout(10000);
            // The static register printer is replaced with a network printer at the loopback
            // address, which is where the jobs go.
            AppLocal.printerCaisse = new PrinterInfo(1, "Caisse", loopback.getHostAddress(), "caisse", "Réseau", 42, 1, "caisse");
            onEdt(() -> {
                button(panel, "Valider Fermeture").doClick();
                return null;
            });
            // Each receive takes one connection, so the four checks follow the order of the jobs:
            // summary, close ticket, synthesis, then operations.
            assertTrue(receive(printer).contains("CA total: 22,00 €"));
            assertTrue(receive(printer).contains("Journal de caisse"));
            assertTrue(receive(printer).contains("Journal de synthèse"));
            assertTrue(receive(printer).contains("Journal des opérations"));
        }
        // CONCAT puts the values on one line: ouverte, user_close, then the number of CAISSE_Z
        // rows. "0 1 0" means closed, closed by user '1', and no CAISSE_Z row.
        assertEquals("0 1 0", row(db, "SELECT CONCAT(C.ouverte, ' ', C.user_close, ' ', (SELECT COUNT(*) FROM CAISSE_Z)) FROM caisse C"));
        db.close();
    }

    /** The texts of the labels, in their order on the screen, trimmed. */
    private static List<String> texts(Container c, List<String> texts) {
        // The search is depth first. A JLabel is caught before the Container branch, so its
        // children are never walked.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                texts.add(((JLabel) child).getText().trim());
            } else if (child instanceof Container) {
                texts(((Container) child), texts);
            }
        }
        return texts;
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            } else if (child instanceof Container && button((Container) child, text) != null) {
                return button((Container) child, text);
            }
        }
        return null;
    }

    private static String row(Session db, String sql) throws Exception {
        // The query must return one string column; find gives the first row as an Object[].
        return (String) ((Object[]) new StaticSentence(db, sql, null, new SerializerReadBasic(new Datas[]{Datas.STRING})).find())[0];
    }

    /**
     * What one print job sends, read until the printer's connection is closed.
     */
    private static String receive(ServerSocket printer) throws Exception {
        // transferTo reads until the sender closes the connection, so one call returns exactly one
        // job.
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The bytes are decoded as windows-1252, so accented text and € only match if the job
            // used that encoding.
            return new String(bytes.toByteArray(), Charset.forName("windows-1252"));
        }
    }

    /**
     * invokeAndWait blocks until the task has run on the event thread. get then returns its value
     * or throws its failure wrapped in ExecutionException.
     */
    private static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
