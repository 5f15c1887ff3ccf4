/*
 * Builds the general settings page and keeps it in step with the settings file. The constructor
 * lays out the rows and hooks every control to one change flag. loadProperties fills the controls
 * from the settings, falling back to the database for the till token, and then clears the flag.
 * saveProperties writes the controls back and clears it again, and hasChanged reports it. So
 * hasChanged only means something after a loadProperties call.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The general settings of this till: which till of the database it is (caisse.token), the
 * automatic log-off after a time without activity (till.autoLogoff, till.autotimer in seconds),
 * the width of pickup numbers (till.pickupsize, 0 for no padding) and the extra order types
 * offered on the till (order.bar, order.terasse, order.happyHour).
 */
public class JPanelConfigGeneral extends javax.swing.JPanel implements PanelConfig {

    /**
     * One flag shared by every control's listener, so a change in any of them marks the whole page
     * changed.
     */
    private final DirtyManager dirty = new DirtyManager();
    private DataLogicSales dlSales;

    private final JTextField jtxtToken = new JTextField(20);
    private final JCheckBox jchkAutoLogoff = new JCheckBox(AppLocal.getIntString("label.autologoff"));
    /**
     * Seconds from 0 to 86400 (24 × 3600, one day), in steps of 10.
     */
    private final JSpinner jspnAutoTimer = new JSpinner(new SpinnerNumberModel(0, 0, 86400, 10));
    private final JSpinner jspnPickupSize = new JSpinner(new SpinnerNumberModel(0, 0, 10, 1));
    private final JCheckBox jchkBar = new JCheckBox(AppLocal.getIntString("label.orderbar"));
    private final JCheckBox jchkTerasse = new JCheckBox(AppLocal.getIntString("label.orderterasse"));
    private final JCheckBox jchkHappyHour = new JCheckBox(AppLocal.getIntString("label.orderhappyhour"));

    /**
     * The rows go top to bottom in the order of the addRow calls, one grid row each.
     */
    public JPanelConfigGeneral() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        addRow(c, new JLabel(AppLocal.getIntString("label.tilltoken")), jtxtToken);
        addRow(c, jchkAutoLogoff, null);
        addRow(c, new JLabel(AppLocal.getIntString("label.autotimer")), jspnAutoTimer);
        addRow(c, new JLabel(AppLocal.getIntString("label.pickupsize")), jspnPickupSize);
        addRow(c, jchkBar, null);
        addRow(c, jchkTerasse, null);
        addRow(c, jchkHappyHour, null);

        // Typing, and any setText, fires document events. So the flag also goes up while values
        // are loaded.
        jtxtToken.getDocument().addDocumentListener(dirty);
        // Action listeners fire on user clicks, not on setSelected, so loading check boxes does
        // not raise the flag.
        jchkAutoLogoff.addActionListener(e -> dirty.setDirty(true));
        jspnAutoTimer.addChangeListener(e -> dirty.setDirty(true));
        jspnPickupSize.addChangeListener(e -> dirty.setDirty(true));
        jchkBar.addActionListener(e -> dirty.setDirty(true));
        jchkTerasse.addActionListener(e -> dirty.setDirty(true));
        jchkHappyHour.addActionListener(e -> dirty.setDirty(true));
    }

    /**
     * @param dlSales gives the first till of the database, shown when the settings name none (the
     *     till the program then uses)
     * @throws IOException never here; declared because JPanelConfiguration catches it
     */
    public JPanelConfigGeneral(DataLogicSales dlSales) throws IOException {
        // The layout and listeners come first; dlSales is read only later, by loadProperties.
        this();
        this.dlSales = dlSales;
    }

    /**
     * The same constraints object is reused row after row. gridx is reset to 0 on each call, and
     * gridy is moved down after each row. A null field leaves column 1 of that row empty.
     */
    private void addRow(GridBagConstraints c, Component label, Component field) {
        c.gridx = 0;
        add(label, c);
        if (field != null) {
            c.gridx = 1;
            add(field, c);
        }
        c.gridy++;
    }

    @Override
    public void loadProperties(AppConfig config) {
        String token = config.getProperty("caisse.token");
        // The database is asked only when the key is absent and the page was built with a
        // DataLogicSales. A stored empty token is not null, so it is shown as it is.
        if (token == null && dlSales != null) {
            try {
                token = dlSales.getFirstToken();
            } catch (BasicException ex) {
                // On a database error the token stays null and loading goes on with the other
                // settings.
                Logger.getLogger(JPanelConfigGeneral.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        jtxtToken.setText(token);
        jchkAutoLogoff.setSelected("true".equals(config.getProperty("till.autoLogoff")));
        jspnAutoTimer.setValue(toInt(config.getProperty("till.autotimer")));
        jspnPickupSize.setValue(toInt(config.getProperty("till.pickupsize")));
        jchkBar.setSelected("yes".equals(config.getProperty("order.bar")));
        jchkTerasse.setSelected("yes".equals(config.getProperty("order.terasse")));
        jchkHappyHour.setSelected("yes".equals(config.getProperty("order.happyHour")));
        // Cleared last, because setText and the spinners' setValue above raise the flag through
        // their listeners.
        dirty.setDirty(false);
    }

    /**
     * A missing or non-numeric value counts as 0.
     */
    private int toInt(String value) {
        try {
            // Integer.parseInt does not trim, so " 30" counts as 0 like null or "abc", while "30"
            // gives 30.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void saveProperties(AppConfig config) {
        // An empty token would match no till, so the stored one is kept.
        if (!jtxtToken.getText().isEmpty()) {
            config.setProperty("caisse.token", jtxtToken.getText());
        }
        config.setProperty("till.autoLogoff", jchkAutoLogoff.isSelected() ? "true" : "false");
        // The spinner holds an Integer, so 300 is stored as "300", which toInt reads back as 300.
        config.setProperty("till.autotimer", String.valueOf(jspnAutoTimer.getValue()));
        config.setProperty("till.pickupsize", String.valueOf(jspnPickupSize.getValue()));
        config.setProperty("order.bar", jchkBar.isSelected() ? "yes" : "no");
        config.setProperty("order.terasse", jchkTerasse.isSelected() ? "yes" : "no");
        config.setProperty("order.happyHour", jchkHappyHour.isSelected() ? "yes" : "no");
        // After a save the page matches the settings, so hasChanged returns false until the next
        // edit.
        dirty.setDirty(false);
    }

    @Override
    public boolean hasChanged() {
        return dirty.isDirty();
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }
}
