/*
 * Drives the whole till end to end: it writes a settings file naming a test database, starts the
 * root panel in a Swing frame, seeds an open register with one paid ticket and listens on a
 * loopback socket that stands as the network printer. It then presses the JavaFX buttons to close
 * the till and checks the printed jobs, the register and Z rows, and the RSA signature chaining
 * the journal's last line. Next it reopens the register with another user's ticket and prints the
 * closed Z from its report window. Last, it swaps the static till token and checks the history
 * panel's closings.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.button;
import static com.telvozo.FxTestSupport.find;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;
import static com.telvozo.FxTestSupport.waitFor;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.sales.JXCaisse;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.PrinterInfo;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.stage.Window;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Closing the till from the till's close button (under a display, over a MariaDB test database):
 * the counted float is typed, the register is closed with its Z record, the closing is signed in
 * the event journal and the close and synthesis tickets reach the network printer.
 */
public class CloseCaisseControllerTest {

    /**
     * Static, so JUnit makes one folder for the whole class; the settings file lives here.
     */
    @TempDir
    static Path settingsFolder;
    /**
     * Static so the class-level teardown can reach the frame built on the event thread.
     */
    static JFrame frame;

    @AfterAll
    static void stop() throws Exception {
        // Swing windows are disposed on the event thread, through the same helper used to build
        // them.
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void closeButtonClosesTheRegisterWithItsZSignedJournalAndTickets() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        // Set before the app is built, pointing the config property at the temporary file.
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        // Ends with a slash so a database name can be appended.
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        // Dropped first so nothing from an earlier run is left in it.
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_close").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_close");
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
            // A failed initApp yields null, and the later calls on app then throw.
            return a.initApp() ? a : null;
        });
        // a register opened with 150.00 by the cashier, and one paid ticket of 22.00 (10 % VAT)
        Session db = new Session(url + "caisse_test_close", "root", "");
        // The register was opened an hour ago with 150 by user 2; the ticket, one minute old,
        // falls inside that opening, and its line is 2 × 11 = 22, split 20 before tax and 2 of
        // tax.
        for (String sql : new String[]{
            "UPDATE caisse SET ouverte = 1, fond_caisse = 150, date_open = NOW() - INTERVAL 1 HOUR, user_open = '2'",
            "INSERT INTO RECEIPTS (ID, DATENEW) VALUES ('t1', NOW() - INTERVAL 1 MINUTE)",
            "INSERT INTO TICKETS (ID, TICKETID, PERSON, STATUS, type, total, numero_order, paid, caisse) VALUES ('t1', 1, '2', 'paid', 'Sur Place', 22, 1, 1, 1)",
            "INSERT INTO TICKETLINES (TICKET, NAME, UNITS, PRICE, HT_AMOUNT, TAX_AMOUNT, TAXID) VALUES ('t1', 'Reine', 2, 11, 20, 2, '2')",
            "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL, TENDERED) VALUES ('t1', 'cash', 22, 30)"}) {
            new StaticSentence(db, sql).exec();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The printer entry points to this same loopback address, so both print jobs arrive here;
        // the ten-second accept timeout fails the test instead of hanging it.
        try (ServerSocket printer = new ServerSocket(9100, 5, loopback)) {
            printer.setSoTimeout(10000);
            AppLocal.printerCaisse = new PrinterInfo(1, "Caisse", loopback.getHostAddress(), "caisse", "Réseau", 42, 1, "caisse");
            app.openAppView(app.login("1234"), 1, true);
            // The first text picks the window by a button or label it shows; the following texts
            // are pressed there.
            press("Encaisser", "Fermer la caisse");
            // Types 180 on the keypad as the counted float, against the 150 opened with.
            press("Fond de caisse à la fermeture", "1", "8", "0", "OK");

            // Jobs are read in the order they connect: the close ticket, then the synthesis.
            String close = receive(printer);
            String synthesis = receive(printer);
            assertTrue(close.contains("CA total: 22,00 €"), close);
            assertTrue(close.contains("Fond de caisse à la  fermeture :180"), close);
            assertTrue(synthesis.contains("Journal de synthèse"), synthesis);
        }
        // Expects the register closed (0), the typed 180, and user 1, who logged in here, as the
        // closer.
        assertEquals("0 180 1", row(db, "SELECT CONCAT(ouverte, ' ', fond_close, ' ', user_close) FROM caisse"));
        // 20 + 2 = 22 before and after tax; the cumul is 22 since this is the first Z.
        assertEquals("20 2 22 22", row(db, "SELECT CONCAT(HT_AMOUNT, ' ', TAX_AMOUNT, ' ', TTC_AMOUNT, ' ', CUMUL) FROM CAISSE_Z"));

        // the journal's last closing event, signed after the line before it
        List<String> journal = Files.readAllLines(new File(AppLocal.JOURNAL_FILE).toPath());
        int last = journal.size() - 1;
        String[] event = journal.get(last).split(",");
        // Fields 0 to 3 identify the event; field 4 is its date, 5 the amount and 6 the signature.
        assertEquals("170,Traitement de fond de caisse,1,fon de caisse", String.join(",", List.of(event).subList(0, 4)));
        assertEquals("22.0", event[5]);
        String[] previous = journal.get(last - 1).split(",");
        // Rebuilds the signed footprint: code, label, the date reparsed and reformatted in the
        // signature format, field 2, then 1.
        String footprint = event[0] + "," + event[1] + ","
                + DataLogicSales.dateSignatureFormat.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event[4])) + "," + event[2] + ",1";
        String signed = last == 1 ? "1," + footprint + ",N," : previous.length <= 6 ? last + "," + footprint + ",N," : last + "," + footprint + ",O," + previous[6];
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(DataLogicSales.getPublicKey());
        verifier.update(signed.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(event[6])));

        // the register open again, with the manager's sale: the Z of the closed one, printed from
        // its report, still gives the cashier's sales alone
        for (String sql : new String[]{
            "UPDATE caisse SET ouverte = 1, date_open = NOW() + INTERVAL 1 MINUTE",
            "INSERT INTO RECEIPTS (ID, DATENEW) VALUES ('t2', NOW() + INTERVAL 2 MINUTE)",
            "INSERT INTO TICKETS (ID, TICKETID, PERSON, STATUS, type, total, numero_order, paid, caisse) VALUES ('t2', 2, '1', 'paid', 'Sur Place', 5, 2, 1, 1)"}) {
            new StaticSentence(db, sql).exec();
        }
        DataLogicSales dlSales = (DataLogicSales) app.getBean(DataLogicSales.class.getName());
        LocalDate today = LocalDate.now();
        CaisseZ z = dlSales.getCaisseZ(today.getYear(), today.getMonthValue()).get(0);
        try (ServerSocket printer = new ServerSocket(9100, 5, loopback)) {
            printer.setSoTimeout(10000);
            // Posted with invokeLater so the test thread goes on to poll for the window instead of
            // waiting on the call itself.
            EventQueue.invokeLater(() -> {
                try {
                    JXCaisse.showMessage(app, app, z, null);
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are wrapped.
                    throw new IllegalStateException(e);
                }
            });
            // waitFor also flushes the event queue between checks, letting the window show.
            waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof JXCaisse && w.isShowing()));
            JXCaisse report = onEdt(() -> (JXCaisse) Arrays.stream(java.awt.Window.getWindows())
                    .filter(w -> w instanceof JXCaisse && w.isShowing()).findFirst().get());
            onEdt(() -> {
                ((AbstractButton) find(report, c -> c instanceof AbstractButton && "Imprimer".equals(((AbstractButton) c).getText()))).doClick();
                report.dispose();
                return null;
            });
            String zReport = receive(printer);
            // Only the cashier's 22 is printed; the manager's 5 from the new opening is left out.
            assertTrue(zReport.contains("Caissier : 22,00 €") && !zReport.contains("Manager : "), zReport);
        }
        db.close();

        // a till whose register is not found (another token): the history's closings stay disabled
        String token = AppLocal.token;
        // A token with no matching register, while the real one is kept for restoring.
        AppLocal.token = "caisse9";
        JPanelView history = (JPanelView) app.getBean("com.telvozo.pos.sales.JPanelHistoriqueCaisse");
        onEdt(() -> {
            history.activate();
            return null;
        });
        for (String closing : List.of("Z Jounalier", "Z Mensuel", "Z Annuel")) {
            // The assertion message names the button that was enabled.
            assertFalse(find((Container) history, c -> c instanceof AbstractButton && closing.equals(((AbstractButton) c).getText())).isEnabled(), closing);
        }
        AppLocal.token = token;
    }

    private static String row(Session db, String sql) throws Exception {
        // CONCAT in the queries makes each row a single string column, read as the first value.
        return (String) ((Object[]) new StaticSentence(db, sql, null, new SerializerReadBasic(new Datas[]{Datas.STRING})).find())[0];
    }

    /**
     * What one print job sends, read until the printer's connection is closed.
     */
    private static String receive(ServerSocket printer) throws Exception {
        // accept blocks until a job connects or the timeout passes; the job is read to end of
        // stream.
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // Decoded as windows-1252 so accented text such as "è" compares with the expected
            // strings.
            return new String(bytes.toByteArray(), Charset.forName("windows-1252"));
        }
    }

    /**
     * The root of the newest shown window (the till or a pop-up) that holds a button of this text.
     */
    private static Parent root(String text) {
        List<Window> windows = Window.getWindows();
        // Scanning from the end of the JavaFX window list favours the newest window, so a pop-up
        // wins over the till behind it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            if (w.isShowing() && w.getScene() != null && (button(w.getScene().getRoot(), text) != null
                    || w.getScene().getRoot().lookupAll(".label").stream().anyMatch(n -> text.equals(((javafx.scene.control.Label) n).getText())))) {
                return w.getScene().getRoot();
            }
        }
        return null;
    }

    /** Presses buttons, one after the other, in the window that holds the first text. */
    private static void press(String window, String... texts) throws Exception {
        for (String text : texts) {
            // root is looked up again on every poll and press, since windows open and close
            // between presses.
            waitFor(() -> root(window) != null && button(root(window), text) != null);
            onFx(() -> {
                // Buttons are fired on the JavaFX thread, where their handlers must run.
                button(root(window), text).fire();
                return null;
            });
        }
    }

}
