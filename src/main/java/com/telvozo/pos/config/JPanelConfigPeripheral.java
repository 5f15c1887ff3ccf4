package com.telvozo.pos.config;

import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The peripherals page: the kind of customer display (machine.display). With "window" the till
 * shows the basket's lines in a customer window; with any other value ("screen") the customer
 * display gets the total when an order is paid.
 */
public class JPanelConfigPeripheral extends javax.swing.JPanel implements PanelConfig {

    /**
     * The stored values, in the order of the list's items.
     */
    private static final String[] DISPLAYS = {"screen", "window"};

    private final DirtyManager dirty = new DirtyManager();
    /**
     * The labels must stay in the same order as DISPLAYS, because the selected index picks the
     * stored value.
     */
    private final JComboBox<String> jcboDisplay = new JComboBox<>(new String[] {
        AppLocal.getIntString("label.displayscreen"), AppLocal.getIntString("label.displaywindow")});

    public JPanelConfigPeripheral() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(AppLocal.getIntString("label.machinedisplay")), c);
        add(jcboDisplay, c);
        // Changing the selection by code also fires this listener. loadProperties clears the flag
        // afterwards.
        jcboDisplay.addActionListener(e -> dirty.setDirty(true));
    }

    /**
     * @param dlSales not needed by this page's setting
     */
    public JPanelConfigPeripheral(DataLogicSales dlSales) {
        this();
    }

    @Override
    public void loadProperties(AppConfig config) {
        // Any value other than "window", including no value, selects "screen" at index 0.
        jcboDisplay.setSelectedIndex("window".equals(config.getProperty("machine.display")) ? 1 : 0);
        dirty.setDirty(false);
    }

    @Override
    public void saveProperties(AppConfig config) {
        // Index 0 stores "screen" and index 1 stores "window".
        config.setProperty("machine.display", DISPLAYS[jcboDisplay.getSelectedIndex()]);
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
