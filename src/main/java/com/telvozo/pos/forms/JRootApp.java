package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.RootAppController;
import com.telvozo.controllers.borne.MainController;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.printer.DeviceTicket;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.util.AltEncrypter;
import com.telvozo.pos.util.AppVarUtils;
import java.awt.CardLayout;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javax.swing.JPanel;

/**
 * The main window's content: it connects to the database named in the settings (creating the
 * database and its tables when they are missing), then shows the JavaFX start screen in its
 * JFXPanel; after login it shows the user's menu and panels (JPrincipalApp).
 */
public class JRootApp extends JPanel implements AppView {

    private static final String SCHEMA = "/sql/schema.sql";

    private final AppProperties m_props;
    private final DeviceTicket m_deviceTicket;
    private Session session;
    private final Map<String, Object> m_aBeanFactories = new HashMap<>();
    private DataLogicSales m_dlSales;
    private DataLogicSystem m_dlSystem;
    private DataLogicItems m_dlItems;

    private final CardLayout cards = new CardLayout();
    private final JFXPanel fxPanel = new JFXPanel();
    private Scene startScene;
    private JPrincipalApp m_principalapp;

    public JRootApp(AppProperties props) {
        m_props = props;
        m_deviceTicket = new DeviceTicket(props);
        // Without this, the JavaFX runtime would stop when its last window closes. The start
        // screen and the kiosk keep reusing fxPanel, so the FX thread must stay alive.
        Platform.setImplicitExit(false);
        setLayout(cards);
        // This single JFXPanel is the "start" card; the start screen and the kiosk both show their
        // scenes in it.
        add(fxPanel, "start");
    }

    /**
     * Connects to the database and shows the start screen.
     *
     * @return false when the settings name no database that can be reached
     */
    public boolean initApp() {
        String url = m_props.getProperty("db.URL");
        String user = m_props.getProperty("db.user");
        String password = m_props.getProperty("db.password");
        // Returning false makes StartPOS show the database settings instead of the till.
        if (url == null || url.isEmpty()) {
            return false;
        }
        // "crypt:" marks an encrypted password; substring(6) drops those six characters. The key
        // includes db.user, so changing the user name means the password has to be encrypted
        // again.
        if (user != null && password != null && password.startsWith("crypt:")) {
            password = new AltEncrypter("cypherkey" + user).decrypt(password.substring(6));
        }
        try {
            try {
                session = new Session(url, user, password);
            } catch (SQLException e) {
                // Any other error falls through to the outer catch, and initApp returns false.
                if (e.getErrorCode() != 1049) { // any error but an unknown database
                    throw e;
                }
                session = new Session(url + (url.contains("?") ? "&" : "?") + "createDatabaseIfNotExist=true", user, password);
            }
            // The schema runs only when the database has no tables at all; a database that is only
            // partly created is left as it is.
            if (new StaticSentence(session, "SHOW TABLES", null, new SerializerReadBasic(new Datas[]{Datas.STRING})).list().isEmpty()) {
                runSchema(session);
            }
            // The data logics are fetched only after the session exists, because getBean passes
            // the session to their init once and caches them.
            m_dlSales = (DataLogicSales) getBean("com.telvozo.pos.forms.DataLogicSales");
            m_dlSystem = (DataLogicSystem) getBean("com.telvozo.pos.forms.DataLogicSystem");
            m_dlItems = (DataLogicItems) getBean("com.telvozo.pos.forms.DataLogicItems");
            // A caisse.token in the settings file takes precedence over the first token found in
            // the database.
            AppLocal.token = m_props.getProperty("caisse.token") == null ? m_dlSales.getFirstToken() : m_props.getProperty("caisse.token");
            // what the printing reads: the receipt printer (as the printers page reloads it) and
            // the receipt settings of the ticket and parameters pages
            AppLocal.printerCaisse = m_dlSales.getPrinterByID(1);
            AppLocal.header = m_props.getProperty("header.restaurant");
            AppLocal.footer = m_props.getProperty("footer.restaurant");
            AppLocal.phoneRestaurant = m_props.getProperty("phone.restaurant");
            // Only the exact value "yes" turns the cutter on; a missing key turns it off.
            AppLocal.autoCutter = "yes".equals(m_props.getProperty("label.autocutter"));
        } catch (SQLException | BasicException | IOException | BeanFactoryException e) {
            // Every failure leads to the settings screen, and the AppLocal values below are not
            // set.
            Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, null, e);
            return false;
        }
        // Online statistics (stats.online = yes) and the restaurant's address and coordinates,
        // as JPanelConfigParams saves them.
        AppLocal.IS_STATS_ONLINE_ENABLED = AppVarUtils.CONFIG_FILE_VALUE_YES.equals(m_props.getProperty(AppVarUtils.CONFIG_STATS_ONLINE));
        AppLocal.addressResto = m_props.getProperty("address.resto");
        AppLocal.lat = m_props.getProperty("address.lat");
        AppLocal.lon = m_props.getProperty("address.lon");
        // The FXML scene has to be built on the FX thread, so initApp returns before the start
        // screen exists.
        Platform.runLater(this::showStart);
        return true;
    }

    /**
     * Runs the shipped schema script, one statement at a time (statements end with ";" at the end
     * of a line).
     */
    public static void runSchema(Session session) throws IOException, BasicException {
        try (InputStream in = JRootApp.class.getResourceAsStream(SCHEMA)) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The script splits at a ";" that ends a line or the script. Example: "CREATE TABLE a
            // (x INT);\nINSERT INTO a VALUES (1);" gives two statements. A ";" followed by more
            // text on the same line does not split.
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                // Pieces that hold only blank lines and "--" comments are skipped. Comments inside
                // a statement are sent along with it.
                if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                    new StaticSentence(session, sql).exec();
                }
            }
        }
    }

    private void showStart() {
        try {
            FXMLLoader loader = new FXMLLoader();
            Parent root = loader.load(getClass().getResourceAsStream("/fxml/root_app.fxml"));
            startScene = new Scene(root, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            startScene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
            ((RootAppController) loader.getController()).init(this, startScene);
            fxPanel.setScene(startScene);
        } catch (IOException e) {
            Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    public JFXPanel getFxPanel() {
        return fxPanel;
    }

    /**
     * The start screen, which the JFXPanel shows again once a user's menu is open.
     */
    public Scene getCurrentScene() {
        return startScene;
    }

    /**
     * @return the user whose PIN this is, or null when it is nobody's
     */
    public AppUser login(String password) throws BasicException {
        return m_dlSystem.findPeopleByPassword(password);
    }

    /**
     * @return the register of this till (AppLocal.token)
     */
    public CaisseInfo getCaisse() throws BasicException {
        return m_dlSales.getCaisse(AppLocal.token);
    }

    public DataLogicItems getM_dlItems() {
        return m_dlItems;
    }

    /**
     * Shows the menu and panels of a user who has logged in.
     *
     * @param user the user
     * @param role the role chosen on the start screen (1 manager, 2 cashier)
     * @param showCaisse whether the till opens first
     */
    public void openAppView(AppUser user, int role, boolean showCaisse) {
        // Callers may be on the JavaFX thread, so the Swing changes are queued on the event
        // thread.
        java.awt.EventQueue.invokeLater(() -> {
            closeUserView();
            m_principalapp = new JPrincipalApp(this, user, role);
            add(m_principalapp, "user");
            cards.show(this, "user");
            m_principalapp.showFirstTask(showCaisse);
        });
    }

    /**
     * Closes the user's menu, if one is open, and goes back to the start screen.
     */
    @Override
    public void closeAppView() {
        java.awt.EventQueue.invokeLater(() -> {
            closeUserView();
            cards.show(this, "start");
        });
        // This runs on the FX thread, independently of the Swing card switch queued above; neither
        // waits for the other.
        Platform.runLater(() -> fxPanel.setScene(startScene));
    }

    private void closeUserView() {
        // A view whose panel refuses to deactivate is not removed.
        if (m_principalapp != null && m_principalapp.deactivate()) {
            remove(m_principalapp);
            m_principalapp = null;
        }
    }

    /**
     * Back from the kiosk to the till's start screen.
     */
    public void showCaisse() {
        closeAppView();
    }

    /**
     * Shows the kiosk's home page (a new one each time) in this panel's JFXPanel, in place of the
     * till's start screen or the user's menu.
     */
    public void showBorne() {
        // A new loader and scene are built on every call. startScene is kept apart, so
        // closeAppView can put it back.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                Parent root = loader.load(getClass().getResourceAsStream(AppVarUtils.FX_VIEW_BORNE));
                Scene scene = new Scene(root, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_APP);
                ((MainController) loader.getController()).initialize(this, scene);
                fxPanel.setScene(scene);
            } catch (IOException | BasicException e) {
                Logger.getLogger(JRootApp.class.getName()).log(Level.SEVERE, null, e);
            }
        });
        // The kiosk scene lives in fxPanel, which is the "start" card, so that card has to be the
        // one shown.
        java.awt.EventQueue.invokeLater(() -> cards.show(this, "start"));
    }

    @Override
    public AppProperties getProperties() {
        return m_props;
    }

    @Override
    public Session getSession() {
        return session;
    }

    /**
     * The bean of the given class, made once: a data logic gets the session, a panel gets this
     * application.
     */
    @Override
    public Object getBean(String beanfactory) throws BeanFactoryException {
        Object bean = m_aBeanFactories.get(beanfactory);
        if (bean == null) {
            try {
                Class<?> c = Class.forName(beanfactory);
                try {
                    // A no-argument constructor is tried first, then one taking an AppView. When
                    // neither exists, the second NoSuchMethodException becomes a
                    // BeanFactoryException.
                    bean = c.getDeclaredConstructor().newInstance();
                } catch (NoSuchMethodException e) {
                    bean = c.getDeclaredConstructor(AppView.class).newInstance(this);
                }
            } catch (ReflectiveOperationException e) {
                throw new BeanFactoryException(e);
            }
            // The bean is cached before init, so init runs only on the first request. Data logics
            // receive whatever session is current at that moment.
            m_aBeanFactories.put(beanfactory, bean);
            if (bean instanceof BeanFactoryDataSingle) {
                ((BeanFactoryDataSingle) bean).init(session);
            } else if (bean instanceof BeanFactoryApp) {
                ((BeanFactoryApp) bean).init(this);
            }
        }
        return bean;
    }

    @Override
    public DeviceTicket getDeviceTicket() {
        return m_deviceTicket;
    }

    @Override
    public AppUserView getAppUserView() {
        return m_principalapp;
    }

    @Override
    public String getInventoryLocation() {
        return "0";
    }

    @Override
    public String getActiveCashIndex() {
        try {
            return String.valueOf(getCaisse().getId());
        } catch (BasicException e) {
            // null when the register cannot be read.
            return null;
        }
    }
}
