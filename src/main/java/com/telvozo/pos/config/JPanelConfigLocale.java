package com.telvozo.pos.config;

import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JLabel;

/**
 * The locale page. The till's language and formats are fixed (French texts, amounts in euros with
 * a decimal comma, dates as dd/MM/yyyy, see Formats), so the page shows them and keeps no setting.
 */
public class JPanelConfigLocale extends javax.swing.JPanel implements PanelConfig {

    public JPanelConfigLocale() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.anchor = GridBagConstraints.WEST;
        // The notice spans both columns of the rows below it.
        c.gridwidth = 2;
        add(new JLabel(AppLocal.getIntString("message.localefixed")), c);
        c.gridwidth = 1;
        c.gridy = 1;
        add(new JLabel(AppLocal.getIntString("label.currencyformat")), c);
        // A sample amount, 1234.5, shown in the till's currency format.
        add(new JLabel(Formats.CURRENCY.formatValue(1234.5)), c);
        c.gridy = 2;
        add(new JLabel(AppLocal.getIntString("label.dateformat")), c);
        // Today's date, shown as an example of the date format.
        add(new JLabel(Formats.DATE.formatValue(new Date())), c);
    }

    @Override
    public void loadProperties(AppConfig config) {
        // no setting: the formats are fixed
    }

    @Override
    public void saveProperties(AppConfig config) {
        // no setting: the formats are fixed
    }

    @Override
    public boolean hasChanged() {
        return false;
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }
}
