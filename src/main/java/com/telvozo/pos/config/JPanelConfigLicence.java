package com.telvozo.pos.config;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The licence page: the licence entered is checked by the licence library, and the page shows the
 * state the library gives and lets the user try to activate it. The page keeps no setting.
 */
public class JPanelConfigLicence extends javax.swing.JPanel implements PanelConfig {

    /**
     * Starts as "no licence" until a licence is checked.
     */
    private final JLabel jlblState = new JLabel(AppLocal.getIntString("message.nolicence"));
    private final JTextArea jtxtLicence = new JTextArea(4, 40);

    /**
     * @throws BasicException never here; declared because JPanelConfiguration catches it
     * @throws IOException never here; declared because JPanelConfiguration catches it
     */
    public JPanelConfigLicence() throws BasicException, IOException {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        add(jlblState, c);
        c.gridy = 1;
        add(new JLabel(AppLocal.getIntString("label.licence")), c);
        c.gridy = 2;
        // Wrapping lets a long licence text fit in the 40 columns without scrolling sideways.
        jtxtLicence.setLineWrap(true);
        add(new JScrollPane(jtxtLicence), c);
        c.gridy = 3;
        JButton jbtnActivate = new JButton(AppLocal.getIntString("button.activate"));
        jbtnActivate.addActionListener(e -> activate());
        add(jbtnActivate, c);
    }

    /**
     * @param dlSales not needed by this page
     * @throws BasicException never here; declared because JPanelConfiguration catches it
     * @throws IOException never here; declared because JPanelConfiguration catches it
     */
    public JPanelConfigLicence(DataLogicSales dlSales) throws BasicException, IOException {
        this();
    }

    /**
     * Checks the licence entered and shows its state. No public key is given to the library: the
     * key that the program keeps hidden is not used, so no licence passes.
     *
     * @return the library's answer, or null when no licence is entered
     */
    public License checkLicense() {
        // Trimming makes a licence of only spaces or line breaks count as none entered.
        String licence = jtxtLicence.getText().trim();
        if (licence.isEmpty()) {
            jlblState.setText(AppLocal.getIntString("message.nolicence"));
            return null;
        }
        // The licence is checked against the current date and time.
        License license = LicenseValidator.validate(licence, null, AppLocal.APP_ID, null, AppLocal.APP_VERSION, new Date(), null);
        // The label shows whatever status the library returns, whether the licence passes or not.
        jlblState.setText(AppLocal.getIntString("message.licencestate", license.getValidationStatus()));
        return license;
    }

    /**
     * Asks the library to activate the licence entered and shows its answer.
     */
    private void activate() {
        License license = checkLicense();
        // With no licence entered there is nothing to activate, and the label already says so.
        if (license != null) {
            License activated = LicenseValidator.autoActivate(license);
            jlblState.setText(AppLocal.getIntString("message.licenceactivation", activated.getValidationStatus()));
        }
    }

    @Override
    public void loadProperties(AppConfig config) {
        // no setting: the licence is checked as entered
    }

    @Override
    public void saveProperties(AppConfig config) {
        // no setting: the licence is checked as entered
    }

    @Override
    public boolean hasChanged() {
        // The page keeps no setting, so it never reports a change to save.
        return false;
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }
}
