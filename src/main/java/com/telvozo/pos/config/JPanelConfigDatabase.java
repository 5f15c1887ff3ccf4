/*
 * Edits the database URL, user and password settings. loadProperties reads them, decrypts a
 * password stored with the "crypt:" prefix using a key built from the user name, fills the three
 * fields and clears the dirty flag. saveProperties writes them back, encrypting the password with
 * the user name now in the field. One DirtyManager listens to all three fields, so hasChanged
 * reports any edit made since the last load or save.
 */
package com.telvozo.pos.config;

import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.AltEncrypter;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The database settings: the JDBC URL of the MariaDB server, its user and its password, which the
 * settings file keeps as "crypt:" followed by the password encrypted with the user's name.
 */
public class JPanelConfigDatabase extends javax.swing.JPanel implements PanelConfig {

    private final DirtyManager dirty = new DirtyManager();
    private final JTextField jtxtDbURL = new JTextField(30);
    private final JTextField jtxtDbUser = new JTextField(20);
    private final JPasswordField jtxtDbPassword = new JPasswordField(20);

    /**
     * @param start true on the first-start screen, where the panel is the only page shown
     */
    public JPanelConfigDatabase(boolean start) {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(6, 6, 6, 6);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        // On the first-start screen the message fills row 0 across both columns, so the field rows
        // begin at row 1.
        if (start) {
            c.gridwidth = 2;
            add(new JLabel(AppLocal.getIntString("message.databasenotconnected")), c);
            c.gridwidth = 1;
            c.gridy = 1;
        }
        addRow(c, AppLocal.getIntString("label.dburl"), jtxtDbURL);
        addRow(c, AppLocal.getIntString("label.dbuser"), jtxtDbUser);
        addRow(c, AppLocal.getIntString("label.dbpassword"), jtxtDbPassword);
        jtxtDbURL.getDocument().addDocumentListener(dirty);
        jtxtDbUser.getDocument().addDocumentListener(dirty);
        jtxtDbPassword.getDocument().addDocumentListener(dirty);
    }

    /**
     * The constraints object is shared, and each call moves gridy down one, so successive calls
     * stack the label and field pairs as rows.
     */
    private void addRow(GridBagConstraints c, String label, Component field) {
        c.gridx = 0;
        add(new JLabel(label), c);
        c.gridx = 1;
        add(field, c);
        c.gridy++;
    }

    @Override
    public boolean hasChanged() {
        return dirty.isDirty();
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }

    @Override
    public void loadProperties(AppConfig config) {
        String sDBUser = config.getProperty("db.user");
        String sDBPassword = config.getProperty("db.password");
        // The password is decrypted only when a user is set and the value carries the prefix; any
        // other value is shown as stored. substring(6) drops the six characters of "crypt:".
        if (sDBUser != null && sDBPassword != null && sDBPassword.startsWith("crypt:")) {
            AltEncrypter cypher = new AltEncrypter("cypherkey" + sDBUser);
            sDBPassword = cypher.decrypt(sDBPassword.substring(6));
        }
        jtxtDbURL.setText(config.getProperty("db.URL"));
        jtxtDbUser.setText(sDBUser);
        jtxtDbPassword.setText(sDBPassword);
        // setText fires the document listeners, so the flag is cleared last, or a plain load would
        // count as a change.
        dirty.setDirty(false);
    }

    @Override
    public void saveProperties(AppConfig config) {
        config.setProperty("db.URL", jtxtDbURL.getText());
        config.setProperty("db.user", jtxtDbUser.getText());
        // The key comes from the user name as typed, so renaming the user re-encrypts the password
        // under the new name.
        AltEncrypter cypher = new AltEncrypter("cypherkey" + jtxtDbUser.getText());
        config.setProperty("db.password", "crypt:" + cypher.encrypt(new String(jtxtDbPassword.getPassword())));
        dirty.setDirty(false);
    }
}
