/*
 * Builds the logged-in user's screen: a column of menu buttons on the west and, in the centre, a
 * card container for the panels opened so far. Role 1 gets every MENU entry plus a kiosk button;
 * any other role gets only the entries whose third value is true. Each button passes its panel
 * class name to showTask, which gets the panel from JRootApp.getBean, so each panel is made once
 * and reused. m_jLastView is the panel on screen, and it is asked to deactivate before any switch
 * or before JRootApp discards this view.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The logged-in user's view: a menu of the program's panels for the user's role, and the panel
 * shown. showTask creates the named panel once through the application's beans, activates it and
 * shows it.
 */
public class JPrincipalApp extends JPanel implements AppUserView {

    /**
     * The menu: title key, panel class, and whether a cashier sees it.
     */
    private static final Object[][] MENU = {
        {"Menu.Caisse", "com.telvozo.pos.config.JCaissePanel", true},
        {"Menu.PlanTable", "com.telvozo.pos.sales.JPanelPlanTable", true},
        {"Menu.Suivi", "com.telvozo.pos.sales.JPanelOrderSuivi", true},
        {"Menu.ClientLivraison", "com.telvozo.pos.sales.JPanelLVClient", true},
        {"Menu.Livraisons", "com.telvozo.pos.sales.JPanelOrderLivraison", true},
        {"Menu.Customers", "com.telvozo.pos.customers.CustomerPanel", true},
        {"Menu.Historique", "com.telvozo.pos.sales.JPanelHistoriqueCaisse", false},
        {"Menu.Fermeture", "com.telvozo.pos.forms.JPanelFermeture", false},
        {"Menu.Stock", "com.telvozo.pos.sales.panelStock", false},
        {"Menu.StockHistory", "com.telvozo.pos.sales.panelStockHistory", false},
        {"Menu.Statistiques", "com.telvozo.pos.statistic.JPanelStats", false},
        {"Menu.Users", "com.telvozo.pos.admin.UserPanel", false},
        {"Menu.Configuration", "com.telvozo.pos.config.JPanelConfiguration", false}
    };

    private final JRootApp m_appview;
    private final AppUser m_appuser;
    /**
     * Cards are keyed by panel class name, the same string passed to getBean, so cards.show finds
     * a panel by that name.
     */
    private final CardLayout cards = new CardLayout();
    private final JPanel m_jPanelContainer = new JPanel(cards);
    private final JPanel m_jPanelMenu = new JPanel(new GridLayout(0, 1, 4, 4));
    /**
     * The panel last switched to, or null until showTask first succeeds.
     */
    private JPanelView m_jLastView;

    public JPrincipalApp(JRootApp appview, AppUser appuser, int role) {
        m_appview = appview;
        m_appuser = appuser;
        setLayout(new BorderLayout());
        m_jPanelMenu.add(new JLabel(appuser.getName()));
        for (Object[] item : MENU) {
            // Example: role 2 gets the six entries flagged true, Caisse through Customers, and
            // role 1 gets all thirteen.
            if (role == 1 || (Boolean) item[2]) {
                JButton button = new JButton(AppLocal.getIntString((String) item[0]));
                // Each loop pass captures its own item, so each button opens its own class.
                button.addActionListener(e -> showTask((String) item[1]));
                m_jPanelMenu.add(button);
            }
        }
        if (role == 1) {
            JButton borne = new JButton(AppLocal.getIntString("Menu.Borne"));
            borne.addActionListener(e -> m_appview.showBorne());
            m_jPanelMenu.add(borne);
        }
        JButton exit = new JButton(AppLocal.getIntString("Menu.Exit"));
        exit.addActionListener(e -> m_appview.closeAppView());
        m_jPanelMenu.add(exit);
        JPanel west = new JPanel(new BorderLayout());
        west.add(m_jPanelMenu, BorderLayout.NORTH);
        // The width of 180 fixes the menu column, and BorderLayout gives the west region the full
        // height anyway.
        west.setPreferredSize(new Dimension(180, 0));
        add(west, BorderLayout.WEST);
        add(m_jPanelContainer, BorderLayout.CENTER);
    }

    /**
     * Shows the till when asked and the menu holds it, else the first panel of the menu.
     */
    void showFirstTask(boolean showCaisse) {
        for (Object[] item : MENU) {
            // With showCaisse false, the loop stops at the first MENU entry.
            if (!showCaisse || "com.telvozo.pos.config.JCaissePanel".equals(item[1])) {
                showTask((String) item[1]);
                return;
            }
        }
    }

    @Override
    public AppUser getUser() {
        return m_appuser;
    }

    @Override
    public void showTask(String sTaskClass) {
        try {
            JPanelView view = (JPanelView) m_appview.getBean(sTaskClass);
            // The panel already shown is not switched again, so pressing its button only runs
            // activate again.
            if (view != m_jLastView) {
                // A false from the current panel cancels the switch, so nothing is added,
                // activated or shown.
                if (m_jLastView != null && !m_jLastView.deactivate()) {
                    return;
                }
                m_jPanelContainer.add(view.getComponent(), sTaskClass);
                m_jLastView = view;
            }
            // activate runs on every call, so a panel reloads its data each time it is chosen. If
            // it throws, the error is logged and the card is not switched.
            view.activate();
            cards.show(m_jPanelContainer, sTaskClass);
            revalidate();
        } catch (BeanFactoryException | BasicException e) {
            Logger.getLogger(JPrincipalApp.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Deactivates the panel shown.
     *
     * @return false when the panel refuses to close
     */
    public boolean deactivate() {
        // With no panel shown yet there is nothing to refuse, so closing is allowed.
        return m_jLastView == null || m_jLastView.deactivate();
    }
}
