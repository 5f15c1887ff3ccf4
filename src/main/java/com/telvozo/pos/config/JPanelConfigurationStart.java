/*
 * Runs a configuration screen that drives a list of PanelConfig editors, here a single database
 * panel, through a load, edit and save cycle against one AppConfig file. The file is chosen when
 * the screen is built, so every later load, save and delete acts on that same file. activate reads
 * the file and pushes its values into each panel. Save pulls values from each panel into the
 * config and writes it once. Restore deletes the file and reloads it. deactivate offers to save
 * when any panel reports a change.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.data.gui.JMessageDialog;
import com.telvozo.data.gui.MessageInf;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JPanelConfigurationStart extends JPanel implements JPanelView {

    /**
     * Every load, save and change check loops over this list in order, so a panel added here takes
     * part in all three without further wiring.
     */
    private List<PanelConfig> m_panelconfig;
    private AppConfig config; // Variable para salvar la configuracion
    private AppView oApp;
    protected DataLogicSales dlSales;
    private List<PrinterInfo> printers;
    private List<PrinterInfo> printersDB;
    private JFlowPanel jPanelPrinters;
    protected List<TaxInfo> taxes;

    private JPanel jPanelDatabase;
    private JPanel jPanelPrincipal;
    private JPanel jPanelValidate;
    private JButton jbtnExit;
    private JButton jbtnRestore;
    private JButton jbtnSave;

    /**
     * Creates new form JPanelConfigurationStart
     *
     * @param oApp va considerer le nom fichier de config
     */
    public JPanelConfigurationStart(AppView oApp) {

        initComponents();

        if (oApp != null) {
            // Inside a running application the Exit button is hidden, and the config file name is
            // read from the application's properties; without one, the default settings file.
            jbtnExit.setVisible(false);
        }

        // The AppConfig is only created here; nothing is read from disk until activate or a
        // restore calls loadProperties.
        config = new AppConfig(oApp == null ? AppConfig.getDefaultFile() : oApp.getProperties().getConfigFile());//On récupere le fichier de conf selon l'app

        m_panelconfig = new ArrayList<PanelConfig>();

        // The panel's component goes into jPanelDatabase, whose LINE_AXIS box layout would place
        // further added panels side by side.
        PanelConfig panel = new JPanelConfigDatabase(true);

        m_panelconfig.add(panel);
        jPanelDatabase.add(panel.getConfigComponent());

    }

    /**
     * Creates new form JPanelConfigurationStart
     *
     * @param props
     */
    public JPanelConfigurationStart(AppProperties props) {

        // props must not be null; unlike the AppView constructor, this one leaves the Exit button
        // visible.
        initComponents();

        config = new AppConfig(props.getConfigFile());
        m_panelconfig = new ArrayList<PanelConfig>();

        PanelConfig panel = new JPanelConfigDatabase(true);

        m_panelconfig.add(panel);
        jPanelDatabase.add(panel.getConfigComponent());

    }

    /**
     * If delete returns false, nothing is reloaded and the panels keep their current values while
     * the error dialog is shown.
     */
    private void restoreProperties() {

        // borro el fichero y lo vuelvo a cargar
        if (config.delete()) {
            // After the delete, the panels show whatever AppConfig.load yields with the file gone.
            loadProperties();
        } else {
            JMessageDialog.showMessage(this, new MessageInf(MessageInf.SGN_DANGER, AppLocal.getIntString("message.cannotdeleteconfig")));
        }
    }

    /**
     * config.load must come before the loop so each panel reads the values just loaded rather than
     * older ones.
     */
    private void loadProperties() {

        config.load();

        for (PanelConfig c : m_panelconfig) {
            c.loadProperties(config);
        }

    }

    private void saveProperties() {

        // Panels write into the in-memory config first, and the file is written only once, after
        // all of them.
        for (PanelConfig c : m_panelconfig) {
            c.saveProperties(config);
        }

        try {
            config.save();
            JOptionPane.showMessageDialog(new JFrame(),
                    AppLocal.getIntString("message.restartchanges"),
                    AppLocal.getIntString("message.title"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            // On an IOException the panels' values remain in the in-memory config, and the dialog
            // carries the exception.
            JMessageDialog.showMessage(new JFrame(), new MessageInf(MessageInf.SGN_DANGER, AppLocal.getIntString("message.cannotsaveconfig"), e));
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public String getTitle() {
        return AppLocal.getIntString("Menu.Configuration");
    }

    @Override
    public void activate() throws BasicException {

        // The file is read again each time the view is shown, so unsaved edits from a previous
        // visit are replaced.
        loadProperties();
    }

    @Override
    public boolean deactivate() {

        // The loop has no break, but the result only depends on whether at least one panel has
        // changed.
        boolean haschanged = false;
        for (PanelConfig c : m_panelconfig) {
            if (c.hasChanged()) {
                haschanged = true;
            }
        }

        if (haschanged) {
            int res = JOptionPane.showConfirmDialog(new JFrame(),
                    AppLocal.getIntString("message.wannasave"),
                    AppLocal.getIntString("title.editor"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Yes saves, then allows leaving; No allows leaving without saving. Cancel, or closing
            // the dialog, falls through to false, which keeps the view open. For example, if one
            // panel is dirty and the user closes the dialog, res is CLOSED_OPTION and the method
            // returns false.
            if (res == JOptionPane.YES_OPTION) {
                saveProperties();
                return true;
            } else if (res == JOptionPane.NO_OPTION) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the FormEditor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The buttons sit in jPanelValidate at the bottom, and jPanelDatabase, nested in
        // jPanelPrincipal, fills the centre.
        jPanelValidate = new JPanel();
        jbtnRestore = new JButton();
        jbtnExit = new JButton();
        jbtnSave = new JButton();
        jPanelPrincipal = new JPanel();
        jPanelDatabase = new JPanel();

        setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(750, 500));
        setLayout(new java.awt.BorderLayout());

        jbtnRestore.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jbtnRestore.setText(AppLocal.getIntString("Button.Factory")); // NOI18N
        jbtnRestore.setMaximumSize(new java.awt.Dimension(103, 33));
        jbtnRestore.setMinimumSize(new java.awt.Dimension(103, 33));
        jbtnRestore.setPreferredSize(new java.awt.Dimension(150, 33));
        jbtnRestore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnRestoreActionPerformed(evt);
            }
        });
        jPanelValidate.add(jbtnRestore);

        jbtnExit.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jbtnExit.setText(AppLocal.getIntString("Button.Exit")); // NOI18N
        jbtnExit.setMaximumSize(new java.awt.Dimension(70, 33));
        jbtnExit.setMinimumSize(new java.awt.Dimension(70, 33));
        jbtnExit.setPreferredSize(new java.awt.Dimension(150, 33));
        jbtnExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnExitActionPerformed(evt);
            }
        });
        jPanelValidate.add(jbtnExit);

        jbtnSave.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jbtnSave.setText(AppLocal.getIntString("Button.Save")); // NOI18N
        jbtnSave.setMaximumSize(new java.awt.Dimension(70, 33));
        jbtnSave.setMinimumSize(new java.awt.Dimension(70, 33));
        jbtnSave.setPreferredSize(new java.awt.Dimension(150, 33));
        jbtnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnSaveActionPerformed(evt);
            }
        });
        jPanelValidate.add(jbtnSave);

        add(jPanelValidate, java.awt.BorderLayout.SOUTH);

        jPanelPrincipal.setLayout(new java.awt.BorderLayout());

        jPanelDatabase.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanelDatabase.setPreferredSize(new java.awt.Dimension(0, 400));
        jPanelDatabase.setLayout(new javax.swing.BoxLayout(jPanelDatabase, javax.swing.BoxLayout.LINE_AXIS));
        jPanelPrincipal.add(jPanelDatabase, java.awt.BorderLayout.CENTER);

        add(jPanelPrincipal, java.awt.BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents

    private void jbtnRestoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnRestoreActionPerformed

        // The user must confirm before restoreProperties deletes the config file.
        int res = JOptionPane.showConfirmDialog(
                new JFrame(),
                AppLocal.getIntString("message.configfactory"),
                AppLocal.getIntString("message.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (res == JOptionPane.YES_OPTION) {
            restoreProperties();
        }

    }//GEN-LAST:event_jbtnRestoreActionPerformed

    private void jbtnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnSaveActionPerformed

        // Saves all panels whether or not any of them reports a change.
        saveProperties();

    }//GEN-LAST:event_jbtnSaveActionPerformed

    private void jbtnExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnExitActionPerformed

        try {
            // Any failure to write the journal event is only logged, so the shutdown still goes
            // ahead.
            Journal.writeToJET(new Event(40, "Arret de l'application", " ", " ", new Date().getTime(), " "));
        } catch (Exception ex) {
            Logger.getLogger(JPanelConfigurationStart.class.getName()).log(Level.SEVERE, null, ex);
        }
        // This may ask whether to save, but its return value is not checked, so exit follows
        // whatever the answer.
        deactivate();
        // Ends the whole JVM, not only this panel.
        System.exit(0);

    }//GEN-LAST:event_jbtnExitActionPerformed

}
