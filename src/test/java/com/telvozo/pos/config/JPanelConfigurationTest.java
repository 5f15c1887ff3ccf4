/*
 * Runs the configuration page against a freshly dropped database: start writes nothing but loads
 * the settings file, builds JRootApp in a frame, logs the manager in and shows the panel by its
 * class name. The test saves a register switch to the file and a kitchen printer to the database,
 * then disposes the frame and starts a second one on the same file to see the switch kept. Every
 * Swing call goes through onEdt, which runs it on the event thread and waits; find searches the
 * component tree by button text.
 */
package com.telvozo.pos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration as the program joins it (under a display, over a MariaDB test database): the
 * manager opens Configuration from the menu, changes a register parameter and saves it to the
 * settings file, adds a kitchen printer and saves it to the database; after a restart the page
 * shows the saved parameter.
 */
public class JPanelConfigurationTest {

    /**
     * Used both to fetch the panel bean and to show it as a task.
     */
    private static final String PANEL = "com.telvozo.pos.config.JPanelConfiguration";

    @TempDir
    Path settingsFolder;

    @Test
    public void savedSettingsAndPrintersAreKeptAndReadAfterARestart() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_config").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_config");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.save();

        // The settings file holds only the database settings at this point.
        JFrame frame = start(file);
        JPanelConfiguration panel = onEdt(() -> (JPanelConfiguration) ((JRootApp) frame.getContentPane()).getBean(PANEL));
        click(panel, "Paramètre avancé");
        click(panel, "Table obligatoire");
        // Posted rather than run with onEdt, because the save shows a modal dialog that would keep
        // invokeAndWait from returning until it closes.
        EventQueue.invokeLater(() -> find(panel, AbstractButton.class, "Sauvegarder").doClick());
        closeDialog(); // "Les modifications seront prises en compte au prochain démarrage"
        // A new AppConfig reads the file itself, not the panel's in-memory values.
        AppConfig saved = new AppConfig(file);
        saved.load();
        assertEquals("yes", saved.getProperty("mandatory.table"));

        click(panel, "Impression");
        click(panel, "imprimante cuisine");
        click(panel, "Enregister les imprimantes");
        Session db = ((JRootApp) frame.getContentPane()).getSession();
        Object[] kitchen = (Object[]) new StaticSentence(db, "SELECT COUNT(*) FROM PRINTERS WHERE TYPE_PRINTER = 'kitchen'", null,
                new SerializerReadBasic(new Datas[]{Datas.INT})).find();
        // The database is new, so exactly one kitchen printer means the save wrote one row.
        assertEquals(1, kitchen[0]);
        onEdt(() -> {
            frame.dispose();
            return null;
        });

        // The second start reads the same file, so the saved switch must show checked.
        JFrame restarted = start(file);
        JPanelConfiguration again = onEdt(() -> (JPanelConfiguration) ((JRootApp) restarted.getContentPane()).getBean(PANEL));
        click(again, "Paramètre avancé");
        assertTrue(onEdt(() -> find(again, JCheckBox.class, "Table obligatoire").isSelected()));
        onEdt(() -> {
            restarted.dispose();
            return null;
        });
    }

    /**
     * Starts the till on the settings file, logs the manager in and opens Configuration.
     */
    private static JFrame start(File file) throws Exception {
        AppConfig config = new AppConfig(file);
        config.load();
        JRootApp app = new JRootApp(config);
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.setContentPane(app);
            f.setSize(1024, 768);
            f.setVisible(true);
            return f;
        });
        // initApp must return true before the login can run.
        assertTrue(onEdt(app::initApp));
        app.openAppView(app.login("1234"), 1, false);
        // Polls for up to 100 × 100 ms, 10 seconds, until the user view exists.
        for (int i = 0; i < 100 && app.getAppUserView() == null; i++) {
            Thread.sleep(100);
        }
        onEdt(() -> {
            app.getAppUserView().showTask(PANEL);
            return null;
        });
        return frame;
    }

    private static void click(Container c, String text) throws Exception {
        onEdt(() -> {
            find(c, AbstractButton.class, text).doClick();
            return null;
        });
    }

    /** Closes the message dialog the save shows, once it is there. */
    private static void closeDialog() throws Exception {
        // Polls the showing windows on the event thread for up to 10 seconds and takes the first
        // showing JDialog.
        for (int i = 0; i < 100; i++) {
            JDialog dialog = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            if (dialog != null) {
                // Disposed on the event thread; disposing ends the modal loop the save's dialog
                // runs.
                EventQueue.invokeLater(dialog::dispose);
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    private static <T extends AbstractButton> T find(Container c, Class<T> type, String text) {
        // Depth-first over the component tree, returning the first match in component order, or
        // null when nothing matches.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && text.equals(((AbstractButton) child).getText())) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        // task.get returns the result, or throws an ExecutionException wrapping what the callable
        // threw.
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
