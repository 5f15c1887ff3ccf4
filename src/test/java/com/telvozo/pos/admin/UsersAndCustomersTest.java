/*
 * Drives the users and customers pages of the running program through Swing on a fresh
 * caisse_test_users database. A single setup starts the program, logs in with PIN 1234 and waits
 * for the user view; the three tests then share that program and database, each opening its page
 * through the user view and pressing buttons found by their text or icon file name. Results are
 * checked with SQL on the program's session and by logging in with a PIN.
 */
package com.telvozo.pos.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.customers.CustomerPanel;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The users and customers pages as the manager's menu opens them: a new cashier gets the unlock
 * permission and logs in with the PIN set on the page, the last manager cannot be deleted, and a
 * new customer is saved and listed.
 */
public class UsersAndCustomersTest {

    /**
     * Static because the one-time setup and all tests share this folder and the program started in
     * it.
     */
    @TempDir
    static Path settingsFolder;
    static JRootApp app;

    @BeforeAll
    static void start() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        // The database is dropped but not created here; the program only receives its URL through
        // the settings.
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_users").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_users");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.save();
        config.load();
        // The program is built and initialized on the event thread, and setup stops unless initApp
        // returns true.
        assertTrue(onEdt(() -> {
            app = new JRootApp(config);
            return app.initApp();
        }));
        // PIN 1234 is the manager login; theLastManagerIsNotDeleted logs in with it again.
        app.openAppView(app.login("1234"), 1, false);
        // Polls up to 100 times at 100 ms, about ten seconds, for the user view; nothing is
        // asserted here, so a missing view fails in the tests.
        for (int i = 0; i < 100 && onEdt(() -> app.getAppUserView()) == null; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void newCashierGetsUnlockAndLogsInWithItsPin() throws Exception {
        UserPanel users = onEdt(() -> {
            app.getAppUserView().showTask(UserPanel.class.getName());
            UserPanel panel = (UserPanel) app.getBean(UserPanel.class.getName());
            iconButton(panel, "editnew.png").doClick();
            // Fields and combos are taken by position in layout order: the first text field as the
            // name and the first combo as the role, where the role with ID "2" is selected.
            all(panel, JTextField.class).get(0).setText("Paul");
            JComboBox<RoleInfo> role = all(panel, JComboBox.class).get(0);
            for (int i = 0; i < role.getItemCount(); i++) {
                if ("2".equals(role.getItemAt(i).getID())) {
                    role.setSelectedIndex(i);
                }
            }
            iconButton(panel, "filesave.png").doClick();
            return panel;
        });
        // GROUP_CONCAT joins all of Paul's permission ids into one string, so "1" means exactly
        // one permission, with id 1.
        Object[] permissions = (Object[]) new StaticSentence(app.getSession(), "SELECT GROUP_CONCAT(PP.ID) FROM PEOPLE P "
                + "JOIN PEOPLE_PERMISSIONS PP ON PP.PEOPLE = P.ID WHERE P.NAME = 'Paul' AND P.ROLE = '2'", null,
                new SerializerReadBasic(new Datas[]{Datas.STRING})).find();
        assertEquals("1", permissions[0]);

        // invokeLater keeps the modal PIN dialog from blocking the test thread; the loop then
        // polls up to 50 times at 100 ms for its option pane.
        EventQueue.invokeLater(() -> button(users, "Définir un mot de passe").doClick());
        JOptionPane dialog = null;
        for (int i = 0; i < 50 && (dialog = onEdt(UsersAndCustomersTest::optionPane)) == null; i++) {
            Thread.sleep(100);
        }
        JOptionPane pinDialog = dialog;
        onEdt(() -> {
            // Every password field of the dialog gets the same PIN, so any confirmation field
            // matches.
            for (JPasswordField field : all(pinDialog, JPasswordField.class)) {
                field.setText("5678");
            }
            // Setting the value closes the dialog as if OK were pressed.
            pinDialog.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        onEdt(() -> {
            iconButton(users, "filesave.png").doClick();
            return null;
        });
        assertEquals("Paul", app.login("5678").getName());
    }

    @Test
    public void theLastManagerIsNotDeleted() throws Exception {
        UserPanel users = onEdt(() -> {
            app.getAppUserView().showTask(UserPanel.class.getName());
            UserPanel panel = (UserPanel) app.getBean(UserPanel.class.getName());
            button(panel, "Manager").doClick();
            return panel;
        });
        // Clicked through invokeLater so a confirmation dialog, if one opens, does not block;
        // after 500 ms any showing option pane is looked up.
        EventQueue.invokeLater(() -> iconButton(users, "sale_delete.png").doClick());
        Thread.sleep(500);
        JOptionPane asked = onEdt(UsersAndCustomersTest::optionPane);
        // Any dialog is answered No before the assertion, so a failing run leaves no modal window
        // open for the other tests.
        if (asked != null) {
            onEdt(() -> {
                asked.setValue(JOptionPane.NO_OPTION);
                return null;
            });
        }
        assertNull(asked);
        assertEquals("Manager", app.login("1234").getName());
    }

    @Test
    public void newCustomerIsSavedAndListed() throws Exception {
        CustomerPanel customers = onEdt(() -> {
            app.getAppUserView().showTask(CustomerPanel.class.getName());
            CustomerPanel panel = (CustomerPanel) app.getBean(CustomerPanel.class.getName());
            iconButton(panel, "editnew.png").doClick();
            // Fields without the vkType property all get Dupont, so the name is filled whatever
            // its position.
            for (JTextField field : all(panel, JTextField.class)) {
                // the phone field is the one tagged for the on-screen keyboard
                field.setText(field.getDocument().getProperty("vkType") == null ? "Dupont" : "0612345678");
            }
            iconButton(panel, "filesave.png").doClick();
            return panel;
        });
        Object[] row = (Object[]) new StaticSentence(app.getSession(), "SELECT NAME, PHONE FROM CUSTOMERS", null,
                new SerializerReadBasic(new Datas[]{Datas.STRING, Datas.STRING})).find();
        assertEquals("Dupont", row[0]);
        assertEquals("0612345678", row[1]);
        assertEquals("Dupont", onEdt(() -> ((CustomerInfoExt) all(customers, JList.class).get(0).getSelectedValue()).getName()));
    }

    /** The components of exactly the given class inside a container, in layout order. */
    private static <T extends Component> List<T> all(Container container, Class<T> type) {
        // Matching uses getClass() equality, so subclasses are skipped; the search still recurses
        // into every container, matched ones included, and lists results depth first.
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c.getClass() == type) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container container, String text) {
        // findFirst().get() throws NoSuchElementException when no JButton has the text.
        return all(container, javax.swing.JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static AbstractButton iconButton(Container container, String image) {
        // An ImageIcon made from a URL has that URL as its description, so the file name at its
        // end identifies the button, e.g. editnew.png.
        return all(container, javax.swing.JButton.class).stream().filter(b -> b.getIcon() instanceof ImageIcon
                && ((ImageIcon) b.getIcon()).getDescription().endsWith(image)).findFirst().get();
    }

    /** The option pane of the dialog showing now, or null. */
    private static JOptionPane optionPane() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !all(w, JOptionPane.class).isEmpty()) {
                return all(w, JOptionPane.class).get(0);
            }
        }
        return null;
    }

    /**
     * Runs c on the event thread and waits; an exception from c comes back from task.get() wrapped
     * in an ExecutionException.
     */
    private static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
