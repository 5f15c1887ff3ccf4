/*
 * One application is started in start against a test database that was just dropped, and every
 * test shares it, its frame and the login state they leave. The start screen is a JavaFX scene
 * inside the Swing frame. The tests drive Swing through onEdt and the scene through onFx and
 * button lookups, and waitFor polls changes that happen off the calling thread. Each login test
 * closes the user view and waits for that, so the next test finds the start screen again.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.button;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;
import static com.telvozo.FxTestSupport.waitFor;

import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.ticket.CaisseInfo;
import java.io.File;
import java.nio.file.Path;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;
import javax.swing.JFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start as the program joins it (under a display): a new database gets its tables and the
 * start screen shows; the manager's PIN logs in and a wrong PIN does not; a cashier facing a
 * closed register opens it with a counted float.
 */
public class JRootAppTest {

    @TempDir
    static Path settingsFolder;
    static JRootApp app;
    static JFrame frame;

    @BeforeAll
    static void start() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_start").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_start");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.save();
        config.load();
        // initApp must return true; it runs on the event thread after the frame is shown.
        assertTrue(onEdt(() -> {
            app = new JRootApp(config);
            frame = new JFrame();
            frame.setContentPane(app);
            frame.setSize(1024, 768);
            frame.setVisible(true);
            return app.initApp();
        }));
        // The JavaFX scene is attached after initApp returns, so the tests wait for it before
        // looking up buttons.
        waitFor(() -> app.getFxPanel().getScene() != null);
    }

    @AfterAll
    static void stop() throws Exception {
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void withoutSettingsTheDatabaseIsNotReached() throws Exception {
        // This file is never written, so the loaded settings have no database URL and initApp
        // returns false.
        AppConfig none = new AppConfig(new File(settingsFolder.toFile(), "none.properties"));
        none.load();
        assertFalse(onEdt(() -> new JRootApp(none).initApp()));
    }

    @Test
    public void newDatabaseGetsItsTablesAndTheStartScreenShows() throws Exception {
        assertTrue(button(app.getFxPanel().getScene().getRoot(), "Connexion gérant") != null);
        // The start sets the static token to "caisse1" for this new database.
        assertEquals("caisse1", AppLocal.token);
    }

    @Test
    public void managerPinLogsInAndWrongPinIsRefused() throws Exception {
        press(app.getFxPanel().getScene().getRoot(), "Connexion gérant");
        // "99" is a wrong PIN. The half-second pause lets the application act before the test
        // checks that no user view opened.
        press(app.getFxPanel().getScene().getRoot(), "9", "9", "OK");
        Thread.sleep(500);
        assertNull(app.getAppUserView());
        // the refused digits are gone: the right PIN typed next logs in
        press(app.getFxPanel().getScene().getRoot(), "1", "2", "3", "4", "OK");
        waitFor(() -> app.getAppUserView() != null);
        assertEquals("Manager", app.getAppUserView().getUser().getName());
        // The start screen must be back before the next test presses its buttons.
        app.closeAppView();
        waitFor(() -> app.getAppUserView() == null);
    }

    @Test
    public void cashierOpensTheClosedRegisterWithAFloat() throws Exception {
        // The new database holds a closed register.
        assertFalse(app.getCaisse().isOuverte());
        waitFor(() -> button(app.getFxPanel().getScene().getRoot(), "Connexion caissier") != null);
        press(app.getFxPanel().getScene().getRoot(), "Connexion caissier");
        // PIN 0000 logs in the cashier, which leads to the register-opening step instead of the
        // user view.
        press(app.getFxPanel().getScene().getRoot(), "0", "0", "0", "0", "OK");
        waitFor(() -> button(app.getFxPanel().getScene().getRoot(), "Ouvrir la caisse") != null);
        press(app.getFxPanel().getScene().getRoot(), "Ouvrir la caisse");
        // The keypad is its own Stage, found by title among all JavaFX windows on the FX thread;
        // get throws if it is not open.
        Parent keypad = onFx(() -> Window.getWindows().stream()
                .filter(w -> w instanceof Stage && "Ouverture de caisse".equals(((Stage) w).getTitle()))
                .findFirst().get().getScene().getRoot());
        // Typing 5 then 0 counts a float of 50, which the register keeps as 50.0.
        press(keypad, "5", "0", "OK");
        waitFor(() -> app.getAppUserView() != null);
        assertEquals("Caissier", app.getAppUserView().getUser().getName());
        CaisseInfo caisse = app.getCaisse();
        assertTrue(caisse.isOuverte());
        assertEquals(50.0, caisse.getFond_caisse());
        app.closeAppView();
        waitFor(() -> app.getAppUserView() == null);
    }

    /** Presses the buttons of the given texts, one after the other, on the JavaFX thread. */
    private static void press(Parent root, String... texts) throws Exception {
        // Each press is its own onFx call and completes before the next, so the digits arrive in
        // order.
        for (String text : texts) {
            onFx(() -> {
                button(root, text).fire();
                return null;
            });
        }
    }

}
