/*
 * Builds a configuration screen with a left menu of buttons, a central area that shows one
 * settings page at a time, and a bottom bar of action buttons. Each settings panel is a
 * PanelConfig kept in m_panelconfig. loadProperties reads the shared AppConfig file and pushes it
 * into every panel, and saveProperties pulls every panel back into it and writes the file.
 * Printers and taxes bypass that file: load() draws an editable card per PrinterInfo that the
 * printer save button writes to the database, and the tax button adds rows there directly.
 */
package com.telvozo.pos.config;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;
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
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Hosted as a JPanelView: the application calls activate when the screen opens and deactivate
 * before leaving it, and getComponent hands this panel itself over for display.
 */
public class JPanelConfiguration extends JPanel implements JPanelView {

    /**
     * Every PanelConfig a constructor created, in creation order. loadProperties, saveProperties
     * and deactivate walk this list, so a panel that is put into a page container but not into
     * this list is never loaded, saved or checked for changes.
     */
    private List<PanelConfig> m_panelconfig;
    /**
     * Kept apart from the list because getLicense needs the concrete type to call checkLicense
     * each time the licence menu button is pressed.
     */
    private JPanelConfigLicence licenseKeyGUI ;
    /**
     * Wrapper around the configuration file named by the application properties. It is the one
     * object every panel reads from and writes into, and restoreProperties deletes its file.
     */
    private AppConfig config;
    /**
     * Set only by the AppView constructor; the AppProperties constructor leaves it null, and
     * activate treats a null here like a role "0" user and shows the full menu.
     */
    private AppView oApp;
    /**
     * Data access for printers and taxes, fetched as a bean from the AppView. The AppProperties
     * constructor never assigns it, so there it is null when handed to JPanelConfigParams.
     */
    protected DataLogicSales dlSales;
    /**
     * Working list behind the printer cards: card widgets write into its PrinterInfo objects, add
     * and delete buttons change its membership, and jValiderActionPerformed writes it to the
     * database. Each assignment makes it the same list object as printersDB, so edits show through
     * both references.
     */
    private List<PrinterInfo> printers;
    /**
     * List last read with dlSales.getPrinters; the constructor and jValiderActionPerformed both
     * point printers at it right after reading.
     */
    private List<PrinterInfo> printersDB;
    /**
     * Flow panel of printer cards, emptied and refilled by every load call and then set as the
     * view of jScrollPane1 inside the printing page.
     */
    private JFlowPanel jPanelPrinters;
    /**
     * Tax list last read from the database; jlistTva is refilled from it after each read, so the
     * combo mirrors it.
     */
    protected List<TaxInfo> taxes;
    /**
     * Name of the page last shown by activate or a menu handler. The save button compares it with
     * "jPanelBack" to choose the backup save over saveProperties. The tax handler does not assign
     * it, so on the tax page it still names the page shown before.
     */
    private String currentPanelString = "";
    /**
     * Kept as a field so the save button can call saveConfigBack directly while the backup page is
     * showing.
     */
    JPanelConfigBack jPanelConfigBack;
    /** Creates new form JPanelConfiguration
     * @param oApp1 */
    public JPanelConfiguration(AppView oApp1) {
        // Must run first, because every later step adds into containers it creates, such as
        // jPanelDatabase and jlistTva.
        initComponents();
        this.oApp = oApp1;
        // The data-access bean is looked up by its class name in the AppView's bean registry and
        // then shared with the panels that take it.
        dlSales = (DataLogicSales) oApp.getBean("com.telvozo.pos.forms.DataLogicSales");
        this.config = new AppConfig(oApp1.getProperties().getConfigFile());
        m_panelconfig = new ArrayList<>();
        this.jPanelPrinters = new JFlowPanel();
        // The printer viewport starts empty; load puts jPanelPrinters into it once the printer
        // list has been read.
        this.jScrollPane1.getViewport().setView(null);

        // load all panels
        PanelConfig panel = new JPanelConfigDatabase(false);
        // The order of these add calls sets the order of m_panelconfig, which is the order panels
        // are loaded and saved in. Each panel's component also goes into its own page container.
        m_panelconfig.add(panel);
        jPanelDatabase.add(panel.getConfigComponent());

        try {
            panel = new JPanelConfigGeneral(dlSales);
        } catch (IOException ex) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        m_panelconfig.add(panel);
        jPanelGeneral.add(panel.getConfigComponent());

        panel = new JPanelConfigLocale();
        m_panelconfig.add(panel);
        jPanelLocale.add(panel.getConfigComponent());

        panel = new JPanelConfigPeripheral(dlSales);
        m_panelconfig.add(panel);
        jPanelPeripheral.add(panel.getConfigComponent());
        
        panel = new JPanelTicketSetup(dlSales);
        m_panelconfig.add(panel);
        jPanelTicketSetup.add(panel.getConfigComponent());
        
        // The licence panel is held both in licenseKeyGUI and in the list. A BasicException or
        // IOException from its constructor is only logged.
        try {
            licenseKeyGUI = new JPanelConfigLicence(dlSales);
        } catch (BasicException ex) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        panel = licenseKeyGUI;
        m_panelconfig.add(panel);
        jPanelLicence.add(panel.getConfigComponent());
        
        System.out.println("Before JPanelConfigBack ");
        // The backup panel receives the AppView itself and is kept in jPanelConfigBack, so the
        // save button can reach it without going through the list.
        jPanelConfigBack = new JPanelConfigBack(oApp1);
        panel = jPanelConfigBack;
        m_panelconfig.add(panel);
        jPanelBack.add(panel.getConfigComponent());
        
        
        
        panel = new JPanelConfigParams(dlSales);
        m_panelconfig.add(panel);
        jPanelParams.add(panel.getConfigComponent());
        
        try {
            // Both fields now reference the same list, so card edits made through printers are
            // visible through printersDB until the next save re-reads it.
            printersDB = dlSales.getPrinters();
            printers = printersDB;
            
            //get and set list tax 
            this.jlistTva.removeAllItems();
            // Each TaxInfo object goes into the combo as is; its toString is what the combo
            // displays.
            taxes = dlSales.getTax();//get list tax.
            for (TaxInfo taxe : taxes) {
                this.jlistTva.addItem(taxe);
            }
            // Reached only when both reads succeed. A BasicException from either skips it and
            // leaves the printing page empty, and if getPrinters throws, printers stays null.
            load();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
     /**
      * Builds the same panels without an application. The general, peripheral, ticket and licence
      * panels use their no-argument constructors, and oApp and dlSales stay null. Neither the
      * printer list nor the tax list is read and load is never called, so the printing page stays
      * empty.
      */
     public JPanelConfiguration(AppProperties props) {

        initComponents();

        config = new AppConfig(props.getConfigFile());
        m_panelconfig = new ArrayList<>();
        this.jPanelPrinters = new JFlowPanel();
        this.jScrollPane1.getViewport().setView(null);

        // load all panels
        PanelConfig panel = new JPanelConfigDatabase(false);
        m_panelconfig.add(panel);
        jPanelDatabase.add(panel.getConfigComponent());

        panel = new JPanelConfigGeneral();
        m_panelconfig.add(panel);
        jPanelGeneral.add(panel.getConfigComponent());

        panel = new JPanelConfigLocale();
        m_panelconfig.add(panel);
        jPanelLocale.add(panel.getConfigComponent());

        panel = new JPanelConfigPeripheral();
        m_panelconfig.add(panel);
        jPanelPeripheral.add(panel.getConfigComponent());

        panel = new JPanelTicketSetup();
        m_panelconfig.add(panel);
        jPanelTicketSetup.add(panel.getConfigComponent());
        
        try {
            licenseKeyGUI = new JPanelConfigLicence();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        panel = licenseKeyGUI;
        m_panelconfig.add(panel);
        jPanelLicence.add(panel.getConfigComponent());
        
        System.out.println("Before JPanelConfigBack ");
        // JPanelConfigBack here receives oApp, and JPanelConfigParams below receives dlSales; both
        // fields are still null in this constructor.
        jPanelConfigBack = new JPanelConfigBack(oApp);
        panel = jPanelConfigBack;
        m_panelconfig.add(panel);
        jPanelBack.add(panel.getConfigComponent());

        
        panel = new JPanelConfigParams(dlSales);
        m_panelconfig.add(panel);
        jPanelParams.add(panel.getConfigComponent());
     }

    /**
     * Rebuilds the printing page from printers: one bordered card per printer, then a final card
     * of add buttons. Card widgets carry listeners that write straight into their PrinterInfo, so
     * edits stay in memory until the printer save button stores the list. The add and delete
     * handlers change printers and then call load again to redraw.
     */
    public void load() {
        // Cleared first because load runs again after each add, delete and save; without this the
        // old cards would stay beside the new ones.
        this.jPanelPrinters.removeAll();
        for (PrinterInfo printer : printers) {
            // Captured before the name list is filled. Adding the first print service to the empty
            // list selects it and fires the name listener, which replaces the printer's stored
            // name with that service's name. The USB branch below puts this saved value back.
            String nomPrinter = printer.getNamePrinter();
            final JPanel panelPrinter = new JPanel();
            panelPrinter.setLayout(new FlowLayout());
            panelPrinter.setPreferredSize(new Dimension(200, 300));

            JPanel panelHeader = new JPanel();
            panelHeader.setLayout(new BorderLayout());
            panelHeader.setPreferredSize(new Dimension(180, 32));

            // The printer whose id is 1 gets no delete button. jValiderActionPerformed reloads
            // that same id into AppLocal.printerCaisse after every save.
            if (printer.getId() != 1) {
                JButton btnDelete = new JButton();
                btnDelete.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/iconDelete.png")));
                btnDelete.setPreferredSize(new Dimension(31, 31));
                btnDelete.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        int dialogButton = JOptionPane.YES_NO_OPTION;
                        int dialogResult = JOptionPane.showConfirmDialog(new JFrame(), "vous voulez vraiment supprimer cet imprimante ?", "Warning", dialogButton);
                        if (dialogResult == JOptionPane.YES_OPTION) {

                            // An id of -1 marks a printer created by an add button and not yet
                            // saved. Such an entry has no database row, so it is only dropped from
                            // the list. If the database delete throws, the error is logged and the
                            // entry is still removed from the list.
                            if (printer.getId() != -1) {
                                try {
                                    dlSales.deletePrinter(printer.getId());
                                } catch (BasicException ex) {
                                    Logger.getLogger(JPanelConfiguration.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            // Removing from printers and redrawing makes the card disappear at
                            // once, before anything is written to the database for unsaved
                            // entries.
                            printers.remove(printer);
                            load();
                            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "inmprimante supprimé.", 1500, NPosition.CENTER);
                        }
                    }
                });
                panelHeader.add(btnDelete, BorderLayout.LINE_END);
            }

            panelPrinter.add(panelHeader);

            JLabel labelName = new javax.swing.JLabel();
            labelName.setText(printer.getName());
            labelName.setHorizontalAlignment(SwingConstants.CENTER);
            labelName.setPreferredSize(new Dimension(150, 40));

            final JComboBox<String> jListTypes = new JComboBox<>();
            final JComboBox<String> jListNamePrinter = new JComboBox<>();

            final JTextField jAddressIP = new javax.swing.JTextField();
            jAddressIP.setPreferredSize(new Dimension(150, 40));

            // A null IP shows the gray placeholder "Adresse IP". focusGained clears it only when
            // the text equals that exact literal.
            if (printer.getIp() != null) {
                jAddressIP.setText(printer.getIp());
            } else {
                jAddressIP.setText("Adresse IP");
                jAddressIP.setForeground(Color.GRAY);
            }

            jAddressIP.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    // When the field is left empty the placeholder is put back for display, but
                    // the printer is not updated here. keyReleased has already written the empty
                    // text while the user deleted it.
                    if (jAddressIP.getText().isEmpty()) {//if its empty
                        jAddressIP.setForeground(Color.GRAY);
                        jAddressIP.setText("Adresse IP");
                    } else {
                        printer.setIp(jAddressIP.getText());
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                    if (jAddressIP.getText().equals("Adresse IP")) {
                        jAddressIP.setText("");
                        jAddressIP.setForeground(Color.BLACK);
                    }
                }
            });
            // Writing on every key release keeps the printer in step with the text even if the
            // user saves without moving focus out of the field.
            jAddressIP.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent ke) {

                }

                @Override
                public void keyPressed(KeyEvent ke) {

                }

                @Override
                public void keyReleased(KeyEvent ke) {
                    printer.setIp(jAddressIP.getText());
                }
            });

            // Ticket width field. A stored width of 0 is shown as the gray placeholder "larguer
            // ticket" instead of a number.
            final JTextField jTicket_with = new javax.swing.JTextField();
            jTicket_with.getDocument().putProperty("vkType", 1);
            jTicket_with.setPreferredSize(new Dimension(150, 40));
            if (printer.getWith() != 0) {
                jTicket_with.setText(String.valueOf(printer.getWith()));
            } else {
                jTicket_with.setText("larguer ticket");
                jTicket_with.setForeground(Color.GRAY);
            }
            jTicket_with.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (jTicket_with.getText().isEmpty()) {//if its empty
                        jTicket_with.setForeground(Color.GRAY);
                        jTicket_with.setText("larguer ticket");
                    } else {
                        // On focus loss, non-empty text is parsed as an int. Text that is not a
                        // whole number makes parseInt throw NumberFormatException inside the event
                        // handler, and the printer keeps its previous width.
                        printer.setWith(Integer.parseInt(jTicket_with.getText()));
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                    if (jTicket_with.getText().equals("larguer ticket")) {
                        jTicket_with.setText("");
                        jTicket_with.setForeground(Color.BLACK);
                    }
                }
            });
            jTicket_with.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent ke) {

                }

                @Override
                public void keyPressed(KeyEvent ke) {

                }

                @Override
                public void keyReleased(KeyEvent ke) {
                    // Empty text is skipped, so clearing the field keeps the last parsed width.
                    // Typing "48" stores 4 and then 48; deleting the 8 stores 4 again, and
                    // deleting the 4 leaves 4 stored while the field is empty.
                    if (!jTicket_with.getText().isEmpty()) {
                        printer.setWith(Integer.parseInt(jTicket_with.getText()));
                    }
                }
            });

            // Ticket count field. Unlike the width it starts without a placeholder, so a count of
            // 0 is displayed as "0", while an emptied field still shows "nombre ticket" on focus
            // loss.
            final JTextField jTicket_num = new javax.swing.JTextField();
            jTicket_num.getDocument().putProperty("vkType", 1);
            jTicket_num.setPreferredSize(new Dimension(150, 40));
            jTicket_num.setText(String.valueOf(printer.getNumber()));
            jTicket_num.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (jTicket_num.getText().isEmpty()) {//if its empty
                        jTicket_num.setForeground(Color.GRAY);
                        jTicket_num.setText("nombre ticket");
                    } else {
                        printer.setNumber(Integer.parseInt(jTicket_num.getText()));
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                    if (jTicket_num.getText().equals("nombre ticket")) {
                        jTicket_num.setText("");
                        jTicket_num.setForeground(Color.BLACK);
                    }
                }
            });
            jTicket_num.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent ke) {

                }

                @Override
                public void keyPressed(KeyEvent ke) {

                }

                @Override
                public void keyReleased(KeyEvent ke) {
                    if (!jTicket_num.getText().isEmpty()) {
                        printer.setNumber(Integer.parseInt(jTicket_num.getText()));
                    }
                }
            });

            // Adding "USB" to the empty list selects it before the type listener below is
            // attached, so no type is written to the printer at this point.
            jListTypes.addItem("USB");
            jListTypes.addItem("Réseau");
            jListTypes.setPreferredSize(new Dimension(150, 40));
            jListNamePrinter.setPreferredSize(new Dimension(150, 40));
            // Reacts to every type selection, including the programmatic setSelectedItem calls
            // later in this loop. It stores the type and switches between the IP field for
            // "Réseau" and the print-service list for "USB". Both branches select nothing in the
            // name list, which fires the name listener and sets the printer's name to null.
            jListTypes.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String type = (String) jListTypes.getSelectedItem();
                    System.out.println("type*********** : " + type);
                    printer.setType(type);
                    if ("Réseau".equals(type)) {
                        jAddressIP.setVisible(true);
                        System.out.println("type***********2222 : " + type);
                        jAddressIP.setVisible(true);
                        jTicket_with.setVisible(true);
                        jTicket_num.setVisible(true);
                        jListNamePrinter.setVisible(false);
                        jListNamePrinter.setSelectedItem(null);
                        jListNamePrinter.setSelectedItem(null);
                    }
                    if ("USB".equals(type)) {
                        jListNamePrinter.setVisible(true);
                        jListNamePrinter.setSelectedItem(null);
                        System.out.println("type*********** 111111111111: " + type);
                        jAddressIP.setVisible(false);
                        jTicket_with.setVisible(true);
                        jTicket_num.setVisible(true);
                        jListNamePrinter.setSelectedItem(null);
                    }
                }
            });

            // Copies the chosen print-service name into the printer on every selection event,
            // including those caused by addItem and setSelectedItem in this method; a null
            // selection stores null.
            jListNamePrinter.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String namePrinter = (String) jListNamePrinter.getSelectedItem();
                    printer.setNamePrinter(namePrinter);
                }
            });

            // Print services are looked up again for every card on every load, so a newly attached
            // printer appears after the next redraw. When no service is found, the name list stays
            // empty.
            PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
            System.out.println("Number of print services: " + printServices.length);
            for (PrintService printerWindows : printServices) {
                jListNamePrinter.addItem(printerWindows.getName());
            }

            // With at least one print service, the first addItem has already selected it and fired
            // the name listener. The name read here is therefore that service's name, not the
            // stored one, which is why nomPrinter is used below.
            jListNamePrinter.setSelectedItem(printer.getNamePrinter());

            panelPrinter.add(labelName);
            panelPrinter.add(jListTypes);
            panelPrinter.add(jListNamePrinter);
            panelPrinter.add(jAddressIP);
            panelPrinter.add(jTicket_with);
            panelPrinter.add(jTicket_num);

            // A printer with no type first has every detail field hidden. setSelectedItem("USB")
            // then fires the type listener even though "USB" is already selected, so the listener
            // stores "USB" as the type and shows the USB fields, and the next check matches as
            // well.
            if (null == printer.getType()) {
                jAddressIP.setVisible(false);
                jTicket_with.setVisible(false);
                jTicket_num.setVisible(false);
                jListNamePrinter.setVisible(false);
                jListTypes.setSelectedItem("USB");
            }
            if ("USB".equals(printer.getType())) {
                jListTypes.setSelectedItem("USB");
                jAddressIP.setVisible(false);
                jTicket_with.setVisible(true);
                jTicket_num.setVisible(true);
                jListNamePrinter.setVisible(true);
                // Restores the name captured before the list was filled, and the name listener
                // writes it back into the printer. If that name is not among the current print
                // services, the non-editable list ignores the call, so the name is also written
                // directly and the printer keeps its stored name.
                jListNamePrinter.setSelectedItem(nomPrinter);
                printer.setNamePrinter(nomPrinter);
            }
            // For a network printer, setSelectedItem fires the type listener, which clears the
            // name-list selection and so sets the printer's print-service name to null on each
            // redraw.
            if ("Réseau".equals(printer.getType())) {
                jListTypes.setSelectedItem(printer.getType());
                jAddressIP.setVisible(true);
                jTicket_with.setVisible(true);
                jTicket_num.setVisible(true);
                jListNamePrinter.setVisible(false);
            }
            // A black line plus an inner margin of 5 pixels vertically and 15 horizontally, the
            // same border the add card gets below.
            Border line = new LineBorder(Color.BLACK);
            Border margin = new EmptyBorder(5, 15, 5, 15);
            Border compound = new CompoundBorder(line, margin);
            panelPrinter.setBorder(compound);
            this.jPanelPrinters.add(panelPrinter);
        }

        //for add printer
        final JPanel panelAddPrinter = new JPanel();
        // Card of add buttons, added after the printer cards so it comes last in the flow.
        panelAddPrinter.setLayout(new FlowLayout());
        panelAddPrinter.setPreferredSize(new Dimension(200, 300));

        JLabel labelimage = new javax.swing.JLabel();
        labelimage.setPreferredSize(new Dimension(100, 80));
        labelimage.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/addPrinter.png")));
        labelimage.setHorizontalAlignment(SwingConstants.CENTER);

        JButton btn = new JButton();
        btn.setText("imprimante cuisine");
        btn.setHorizontalAlignment(SwingConstants.CENTER);
        btn.setPreferredSize(new Dimension(150, 40));

        // Each add button builds a new PrinterInfo, appends it to printers and redraws; nothing
        // reaches the database until the printer save button is pressed.
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The number is one plus the count of "kitchen" printers whose name contains
                // "preparation". With "imprimante preparation1" and "imprimante preparation2"
                // present, numberPrinter reaches 3. Because it counts entries rather than finding
                // the highest number, after number 1 of those two is deleted the next new one is
                // again named with 2.
                int numberPrinter = 1;
                for (PrinterInfo printerTmp : printers) {
                    if ("kitchen".equals(printerTmp.getTypePrinter())) {
                        if (printerTmp.getName().contains("preparation")) {
                            numberPrinter++;
                        }
                    }
                }
                // The new printer gets id -1, which the delete handler treats as not yet stored;
                // it lives only in printers until the list is saved.
                final PrinterInfo printer = new PrinterInfo(-1, "imprimante preparation" + numberPrinter, null, null, null, 47, 1, "kitchen");
                printers.add(printer);
                load();
            }
        });

        
        JButton btnLabel = new JButton();
        btnLabel.setText("imprimante etiquette");
        btnLabel.setHorizontalAlignment(SwingConstants.CENTER);
        btnLabel.setPreferredSize(new Dimension(150, 40));

        btnLabel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Label printers are counted by type alone, without looking at the name, so with
                // two "label" printers present the new one is named "imprimante etiquette3".
                int numberPrinter = 1;
                for (PrinterInfo printerTmp : printers) {
                    if ("label".equals(printerTmp.getTypePrinter())) {
                        numberPrinter++;
                    }
                }
                final PrinterInfo printer = new PrinterInfo(-1, "imprimante etiquette" + numberPrinter, null, null, null, 47, 1, "label");
                printers.add(printer);
                load();
            }
        });
        
        
        JButton btnEcran = new JButton();
        btnEcran.setText("imprimante ecran");
        btnEcran.setHorizontalAlignment(SwingConstants.CENTER);
        btnEcran.setPreferredSize(new Dimension(150, 40));

        btnEcran.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Screen printers share the "kitchen" type with preparation printers. Each series
                // counts only names containing its own word, "ecran" here and "preparation" above,
                // so the two are numbered separately. The null check skips entries without a name.
                int numberPrinter = 1;
                for (PrinterInfo printerTmp : printers) {
                    System.out.println("printerTmp " + printerTmp.getName() + printerTmp.getNamePrinter());
                    if ("kitchen".equals(printerTmp.getTypePrinter()) 
                            && printerTmp.getName() != null 
                            && printerTmp.getName().contains("ecran")) {
                        numberPrinter++;
                    }
                }
                final PrinterInfo printer = new PrinterInfo(-1, "imprimante ecran" + numberPrinter, null, null, null, 41, 1, "kitchen");
                printers.add(printer);
                load();
            }
        });

        panelAddPrinter.add(labelimage);
        panelAddPrinter.add(btn);
        panelAddPrinter.add(btnLabel);
        panelAddPrinter.add(btnEcran);
        // Looks for a tracking screen already in the list, using the same type and name test as
        // the counting inside its button.
        boolean Exists = false;
        for (PrinterInfo printerTmp : printers) {
            if ("ecranSuivi".equals(printerTmp.getTypePrinter())) {
                if (printerTmp.getName().contains("Ecran Suivi")) {
                    Exists = true;
                }
            }
        }
        // The tracking-screen button is offered only when no such screen is in the list and the
        // shared AppLocal.printerEcranSuivi is unset. Clicking sets that field, so the next redraw
        // hides the button. Deleting the screen card later does not clear the field, so the button
        // stays hidden while it is set.
        if (AppLocal.printerEcranSuivi == null && !Exists) {
            JButton btnEcranSuivi = new JButton();
            btnEcranSuivi.setText("Ecran de suivi");
            btnEcranSuivi.setHorizontalAlignment(SwingConstants.CENTER);
            btnEcranSuivi.setPreferredSize(new Dimension(150, 40));

            btnEcranSuivi.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    int numberPrinter = 1;
                    for (PrinterInfo printerTmp : printers) {
                        if ("ecranSuivi".equals(printerTmp.getTypePrinter())) {
                            if (printerTmp.getName().contains("Ecran Suivi")) {
                                numberPrinter++;
                            }
                        }
                    }
                    // The button is drawn only when no such screen is present, and every change to
                    // membership of printers in this class redraws, so the count above gives 1 and
                    // the name is "Ecran Suivi1".
                    final PrinterInfo printer = new PrinterInfo(-1, "Ecran Suivi" + numberPrinter, null, null, null, 40, 1, "ecranSuivi");
                    printers.add(printer);
                    // Publishes the new, still unsaved printer through the static
                    // AppLocal.printerEcranSuivi, so other code sees it before the list is written
                    // to the database.
                    AppLocal.printerEcranSuivi = printer;
                    load();
                }
            });
            panelAddPrinter.add(btnEcranSuivi);
        }

        Border line = new LineBorder(Color.BLACK);
        Border margin = new EmptyBorder(5, 15, 5, 15);
        Border compound = new CompoundBorder(line, margin);
        panelAddPrinter.setBorder(compound);
        this.jPanelPrinters.add(panelAddPrinter);

        // Needed because cards were removed and added on a container that may already be on
        // screen; without these calls the old layout would stay displayed.
        jPanelPrinters.revalidate();
        jPanelPrinters.repaint();
        // Installing the panel as the viewport view is what makes the cards appear on the printing
        // page; the constructors left the view empty.
        this.jScrollPane1.getViewport().setView(jPanelPrinters);
    }

    /**
     * Deletes the configuration file and reloads all panels only when the delete reports success.
     * When it fails, the panels keep their current values and an error notification is shown.
     */
    private void restoreProperties() {

        if (config.delete()) {
            loadProperties();
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible de supprimer le fichier de configuration.", 1500, NPosition.CENTER);
        }
    }

    private void loadProperties() {
        // The file must be read before the loop, since each panel copies its values out of this
        // shared object.
        config.load();
        // update all panels
        for (PanelConfig c : m_panelconfig) {
            c.loadProperties(config);
        }
    }

    private void saveProperties() {
        // update all panels
        for (PanelConfig c : m_panelconfig) {
            // Every panel first copies its fields into the shared config, and only then is the
            // file written, once. If saving throws IOException, a warning dialog shows it; the
            // file is not updated, but the in-memory config keeps the new values.
            c.saveProperties(config);
        }
        try {
            config.save();

            JOptionPane.showMessageDialog(new JFrame(), AppLocal.getIntString("message.restartchanges"), AppLocal.getIntString("message.title"), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {

            JMessageDialog.showMessage(new JFrame(), new MessageInf(
                    MessageInf.SGN_WARNING,
                    AppLocal.getIntString("message.cannotsaveconfig"),
                    e));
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

    /**
     * Reloads every panel from the file on each activation, replacing unsaved edits, then rebuilds
     * the left menu according to the user's role.
     */
    @Override
    public void activate() throws BasicException {
        loadProperties();
        // A null oApp short-circuits the test, so getAppUserView is never called without an
        // application. Role "0" and the no-application case get the full menu opened on the
        // database page. Every other role gets a shorter menu, without the database, general and
        // locale buttons, opened on the peripheral page.
        if (oApp == null || "0".equals(oApp.getAppUserView().getUser().getRole())) {

            // Same steps as a menu click. The central area is emptied first because its
            // BorderLayout lays out only one component in the center, and earlier ones would
            // otherwise remain children.
            this.jPanelPrincipal.removeAll();
            this.currentPanelString = "jPanelDatabase";
            this.jPanelPrincipal.add(jPanelDatabase, BorderLayout.CENTER);

            jPanelDatabase.setVisible(true);
            jPanelGeneral.setVisible(false);
            jPanelLocale.setVisible(false);
            jPanelPeripheral.setVisible(false);
            jPanelTicketSetup.setVisible(false);
            jPanelImpression.setVisible(false);
            jPanelLicence.setVisible(false);
            jPanelTVA.setVisible(false);
            jPanelBack.setVisible(false);
            jPanelParams.setVisible(false);

            jPanelPrincipal.revalidate();
            jPanelPrincipal.repaint();

            // 89,171,227 marks the selected menu button and 129,207,224 the others, the same pair
            // every menu handler uses.
            jBtnDB.setBackground(new Color(89, 171, 227));
            jBtnGeneral.setBackground(new Color(129, 207, 224));
            jBtnLocal.setBackground(new Color(129, 207, 224));
            jBtnperipheral.setBackground(new Color(129, 207, 224));
            jBtnTicket.setBackground(new Color(129, 207, 224));
            jBtnPrint.setBackground(new Color(129, 207, 224));
            jBtnLicence.setBackground(new Color(129, 207, 224));
            jBtnTax.setBackground(new Color(129, 207, 224));
            jBtnBack.setBackground(new Color(129, 207, 224));
            jBtnParams.setBackground(new Color(129, 207, 224));

            // Neither branch re-adds nf525, so after activation that button is not in the menu.
            jPanel1.removeAll();
            // Removing and re-adding rebuilds the one-column grid in this order; the buttons keep
            // their listeners because the same objects are added back.
            jPanel1.add(jBtnDB);
            jPanel1.add(jBtnGeneral);
            jPanel1.add(jBtnLocal);
            jPanel1.add(jBtnperipheral);
            jPanel1.add(jBtnTicket);
            jPanel1.add(jBtnPrint);
            jPanel1.add(jBtnLicence);
            jPanel1.add(jBtnTax);
            jPanel1.add(jBtnBack);
            jPanel1.add(jBtnParams);
            jPanel1.revalidate();
            jPanel1.repaint();
        } else {

            this.jPanelPrincipal.removeAll();
            this.currentPanelString = "jPanelPeripheral";
            this.jPanelPrincipal.add(jPanelPeripheral, BorderLayout.CENTER);

            jPanelDatabase.setVisible(false);
            jPanelGeneral.setVisible(false);
            jPanelLocale.setVisible(false);
            jPanelPeripheral.setVisible(true);
            jPanelTicketSetup.setVisible(false);
            jPanelImpression.setVisible(false);
            jPanelLicence.setVisible(false);
            jPanelTVA.setVisible(false);
            jPanelBack.setVisible(false);
            jPanelParams.setVisible(false);

            jPanelPrincipal.revalidate();
            jPanelPrincipal.repaint();

            jBtnDB.setBackground(new Color(129, 207, 224));
            jBtnGeneral.setBackground(new Color(129, 207, 224));
            jBtnLocal.setBackground(new Color(129, 207, 224));
            jBtnperipheral.setBackground(new Color(89, 171, 227));
            jBtnTicket.setBackground(new Color(129, 207, 224));
            jBtnPrint.setBackground(new Color(129, 207, 224));
            jBtnLicence.setBackground(new Color(129, 207, 224));
            jBtnTax.setBackground(new Color(129, 207, 224));
            jPanelBack.setBackground(new Color(129, 207, 224));
            jPanelParams.setBackground(new Color(129, 207, 224));

            // Shorter menu for other roles: the database, general and locale pages cannot be
            // reached from it.
            jPanel1.removeAll();
            jPanel1.add(jBtnperipheral);
            jPanel1.add(jBtnTicket);
            jPanel1.add(jBtnPrint);
            jPanel1.add(jBtnLicence);
            jPanel1.add(jBtnTax);
            jPanel1.add(jBtnBack);
            jPanel1.add(jBtnParams);
            jPanel1.revalidate();
            jPanel1.repaint();
        }
        // jValider saves printers and belongs only to the printing page; the config save and
        // restore buttons serve every other page.
        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
    }

    /**
     * Returns true to let the user leave: at once when no panel reports changes, after saving on
     * Yes, or on No. Cancel or closing the dialog returns false and keeps the user here. Printer
     * and tax edits are not PanelConfig changes, so they never raise this prompt.
     */
    @Override
    public boolean deactivate() {

        // The loop checks every panel without stopping early; one changed panel is enough to ask.
        boolean haschanged = false;
        for (PanelConfig c : m_panelconfig) {
            if (c.hasChanged()) {
                haschanged = true;
            }
        }

        if (haschanged) {
            int res = JOptionPane.showConfirmDialog(new JFrame(), AppLocal.getIntString("message.wannasave"), AppLocal.getIntString("title.editor"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                saveProperties();
                return true;
            } else {
                // NO_OPTION gives true; CANCEL_OPTION and CLOSED_OPTION give false.
                return res == JOptionPane.NO_OPTION;
            }
        } else {
            return true;
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every widget, puts the menu column on the left and the page area with its action
        // bar in the center. It runs before the constructors assign oApp, dlSales or config, so
        // nothing here can use them.
        jPanelChoice = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jBtnDB = new javax.swing.JButton();
        jBtnGeneral = new javax.swing.JButton();
        jBtnLocal = new javax.swing.JButton();
        jBtnperipheral = new javax.swing.JButton();
        jBtnTicket = new javax.swing.JButton();
        jBtnPrint = new javax.swing.JButton();
        jBtnLicence = new javax.swing.JButton();
        jBtnTax = new javax.swing.JButton();
        jBtnBack = new javax.swing.JButton();
        jBtnParams = new javax.swing.JButton();
        nf525 = new javax.swing.JButton();
        jPanelRight = new javax.swing.JPanel();
        jPanelPrincipal = new javax.swing.JPanel();
        jPanelDatabase = new javax.swing.JPanel();
        jPanelGeneral = new javax.swing.JPanel();
        jPanelLocale = new javax.swing.JPanel();
        jPanelPeripheral = new javax.swing.JPanel();
        jPanelTicketSetup = new javax.swing.JPanel();
        jPanelImpression = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanelLicence = new javax.swing.JPanel();
        jPanelTVA = new javax.swing.JPanel();
        jPanelBodyTVA = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jlistTva = new javax.swing.JComboBox<>();
        jPanel5 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jTextTVA = new javax.swing.JTextField();
        jPanel4 = new javax.swing.JPanel();
        jValider1 = new javax.swing.JButton();
        jPanelBack = new javax.swing.JPanel();
        jPanelParams = new javax.swing.JPanel();
        jPanelValidate = new javax.swing.JPanel();
        jbtnRestore = new javax.swing.JButton();
        jbtnSave = new javax.swing.JButton();
        jValider = new javax.swing.JButton();

        setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(750, 500));
        setLayout(new java.awt.BorderLayout());

        jPanelChoice.setPreferredSize(new java.awt.Dimension(150, 50));
        jPanelChoice.setLayout(new java.awt.BorderLayout());

        // One column with as many rows as buttons and 3-pixel gaps. This is why activate can empty
        // it and add a subset of buttons to shorten the menu.
        jPanel1.setLayout(new java.awt.GridLayout(0, 1, 3, 3));

        jBtnDB.setBackground(new java.awt.Color(129, 207, 224));
        jBtnDB.setText("Base des donnée");
        jBtnDB.setFocusPainted(false);
        jBtnDB.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnDB.setRequestFocusEnabled(false);
        jBtnDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDBActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnDB);

        jBtnGeneral.setBackground(new java.awt.Color(129, 207, 224));
        jBtnGeneral.setText("General");
        jBtnGeneral.setFocusPainted(false);
        jBtnGeneral.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnGeneral.setRequestFocusEnabled(false);
        jBtnGeneral.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnGeneralActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnGeneral);

        jBtnLocal.setBackground(new java.awt.Color(129, 207, 224));
        jBtnLocal.setText("Local");
        jBtnLocal.setFocusPainted(false);
        jBtnLocal.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnLocal.setRequestFocusEnabled(false);
        jBtnLocal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnLocalActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnLocal);

        jBtnperipheral.setBackground(new java.awt.Color(129, 207, 224));
        jBtnperipheral.setText("Périphérique");
        jBtnperipheral.setFocusPainted(false);
        jBtnperipheral.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnperipheral.setRequestFocusEnabled(false);
        jBtnperipheral.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnperipheralActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnperipheral);

        jBtnTicket.setBackground(new java.awt.Color(129, 207, 224));
        jBtnTicket.setText("Configuraton Ticket");
        jBtnTicket.setFocusPainted(false);
        jBtnTicket.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnTicket.setRequestFocusEnabled(false);
        jBtnTicket.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnTicketActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnTicket);

        jBtnPrint.setBackground(new java.awt.Color(129, 207, 224));
        jBtnPrint.setText("Impression");
        jBtnPrint.setFocusPainted(false);
        jBtnPrint.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnPrint.setRequestFocusEnabled(false);
        jBtnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnPrintActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnPrint);

        jBtnLicence.setBackground(new java.awt.Color(129, 207, 224));
        jBtnLicence.setText("Licence");
        jBtnLicence.setFocusPainted(false);
        jBtnLicence.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnLicence.setRequestFocusEnabled(false);
        jBtnLicence.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnLicenceActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnLicence);

        jBtnTax.setBackground(new java.awt.Color(129, 207, 224));
        jBtnTax.setText("TVA");
        jBtnTax.setFocusPainted(false);
        jBtnTax.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnTax.setRequestFocusEnabled(false);
        jBtnTax.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnTaxActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnTax);

        jBtnBack.setBackground(new java.awt.Color(129, 207, 224));
        jBtnBack.setText("Backup");
        jBtnBack.setFocusPainted(false);
        jBtnBack.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnBack.setRequestFocusEnabled(false);
        jBtnBack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnBackActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnBack);

        jBtnParams.setBackground(new java.awt.Color(129, 207, 224));
        jBtnParams.setText("Paramètre avancé");
        jBtnParams.setFocusPainted(false);
        jBtnParams.setPreferredSize(new java.awt.Dimension(150, 40));
        jBtnParams.setRequestFocusEnabled(false);
        jBtnParams.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnParamsActionPerformed(evt);
            }
        });
        jPanel1.add(jBtnParams);

        nf525.setBackground(new java.awt.Color(129, 207, 224));
        nf525.setText("NF525");
        nf525.setFocusPainted(false);
        nf525.setPreferredSize(new java.awt.Dimension(150, 40));
        nf525.setRequestFocusEnabled(false);
        nf525.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nf525ActionPerformed(evt);
            }
        });
        jPanel1.add(nf525);

        jPanelChoice.add(jPanel1, java.awt.BorderLayout.CENTER);

        add(jPanelChoice, java.awt.BorderLayout.LINE_START);

        jPanelRight.setLayout(new java.awt.BorderLayout());

        // BorderLayout keeps a single center component. Each page below is added to the center in
        // turn, so jPanelParams, the last one added, is the one laid out until activate or a menu
        // handler empties the area and adds the chosen page.
        jPanelPrincipal.setLayout(new java.awt.BorderLayout());

        jPanelDatabase.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanelDatabase.setPreferredSize(new java.awt.Dimension(0, 400));
        jPanelDatabase.setLayout(new BoxLayout(jPanelDatabase, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelDatabase, java.awt.BorderLayout.CENTER);

        jPanelGeneral.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanelGeneral.setPreferredSize(new java.awt.Dimension(0, 400));
        jPanelGeneral.setLayout(new BoxLayout(jPanelGeneral, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelGeneral, java.awt.BorderLayout.CENTER);

        jPanelLocale.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanelLocale.setPreferredSize(new java.awt.Dimension(730, 400));
        jPanelLocale.setLayout(new BoxLayout(jPanelLocale, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelLocale, java.awt.BorderLayout.CENTER);

        jPanelPeripheral.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanelPeripheral.setPreferredSize(new java.awt.Dimension(0, 400));
        jPanelPeripheral.setLayout(new BoxLayout(jPanelPeripheral, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelPeripheral, java.awt.BorderLayout.CENTER);

        jPanelTicketSetup.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanelTicketSetup.setPreferredSize(new java.awt.Dimension(0, 400));
        jPanelTicketSetup.setLayout(new BoxLayout(jPanelTicketSetup, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelTicketSetup, java.awt.BorderLayout.CENTER);

        // The printing page is just a scroll pane; load fills its viewport with printer cards.
        jPanelImpression.setLayout(new java.awt.BorderLayout());
        jPanelImpression.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanelPrincipal.add(jPanelImpression, java.awt.BorderLayout.CENTER);

        jPanelLicence.setLayout(new BoxLayout(jPanelLicence, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelLicence, java.awt.BorderLayout.CENTER);

        jPanelTVA.setLayout(new java.awt.BorderLayout());

        jPanel2.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("TVA existantes");
        jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanel2.add(jLabel1);

        // The combo holds TaxInfo objects, so the default renderer displays each through its
        // toString.
        jlistTva.setPreferredSize(new java.awt.Dimension(300, 30));
        jPanel2.add(jlistTva);

        jPanelBodyTVA.add(jPanel2);

        jPanel5.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel2.setText("TVA");
        jLabel2.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanel5.add(jLabel2);

        jTextTVA.setPreferredSize(new java.awt.Dimension(300, 30));
        jPanel5.add(jTextTVA);

        jPanelBodyTVA.add(jPanel5);

        // TVA page: existing rates in a combo at the top, a text field for a new rate, and a
        // Valider button at the bottom that runs jValider1ActionPerformed.
        jPanelTVA.add(jPanelBodyTVA, java.awt.BorderLayout.CENTER);

        jPanel4.setPreferredSize(new java.awt.Dimension(735, 50));

        jValider1.setText("Valider");
        jValider1.setPreferredSize(new java.awt.Dimension(150, 30));
        jValider1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jValider1ActionPerformed(evt);
            }
        });
        jPanel4.add(jValider1);

        jPanelTVA.add(jPanel4, java.awt.BorderLayout.SOUTH);

        jPanelPrincipal.add(jPanelTVA, java.awt.BorderLayout.CENTER);

        jPanelBack.setLayout(new BoxLayout(jPanelBack, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelBack, java.awt.BorderLayout.CENTER);

        jPanelParams.setLayout(new BoxLayout(jPanelParams, BoxLayout.LINE_AXIS));

        jPanelPrincipal.add(jPanelParams, java.awt.BorderLayout.CENTER);

        jPanelRight.add(jPanelPrincipal, java.awt.BorderLayout.CENTER);

        jbtnRestore.setBackground(new java.awt.Color(54, 215, 183));
        jbtnRestore.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jbtnRestore.setText(AppLocal.getIntString("Button.Factory"));
        jbtnRestore.setFocusPainted(false);
        jbtnRestore.setMaximumSize(new java.awt.Dimension(103, 33));
        jbtnRestore.setMinimumSize(new java.awt.Dimension(103, 33));
        jbtnRestore.setPreferredSize(new java.awt.Dimension(200, 40));
        jbtnRestore.setRequestFocusEnabled(false);
        jbtnRestore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnRestoreActionPerformed(evt);
            }
        });
        jPanelValidate.add(jbtnRestore);

        jbtnSave.setBackground(new java.awt.Color(54, 215, 183));
        jbtnSave.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jbtnSave.setText("Sauvegarder");
        jbtnSave.setFocusPainted(false);
        jbtnSave.setMaximumSize(new java.awt.Dimension(70, 33));
        jbtnSave.setMinimumSize(new java.awt.Dimension(70, 33));
        jbtnSave.setPreferredSize(new java.awt.Dimension(200, 40));
        jbtnSave.setRequestFocusEnabled(false);
        jbtnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnSaveActionPerformed(evt);
            }
        });
        jPanelValidate.add(jbtnSave);

        jValider.setBackground(new java.awt.Color(54, 215, 183));
        jValider.setText("Enregister les imprimantes");
        jValider.setFocusPainted(false);
        jValider.setPreferredSize(new java.awt.Dimension(200, 40));
        jValider.setRequestFocusEnabled(false);
        jValider.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jValiderActionPerformed(evt);
            }
        });
        jPanelValidate.add(jValider);

        // The action bar is shared by all pages; menu handlers show either jValider or the save
        // and restore buttons, depending on the page.
        jPanelRight.add(jPanelValidate, java.awt.BorderLayout.SOUTH);

        add(jPanelRight, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void jbtnRestoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnRestoreActionPerformed
        // Asks for confirmation before restoreProperties, since that deletes the configuration
        // file rather than only resetting the fields.
        if (JOptionPane.showConfirmDialog(new JFrame(), AppLocal.getIntString("message.configfactory"), AppLocal.getIntString("message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            restoreProperties();
        }
    }//GEN-LAST:event_jbtnRestoreActionPerformed

    private void jbtnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnSaveActionPerformed
        // On the backup page only the backup panel's own save runs, so edits on other pages wait
        // for a save from another page. Everywhere else saveProperties writes every panel, the
        // backup panel included.
        if(currentPanelString.equals("jPanelBack")) jPanelConfigBack.saveConfigBack();
        else saveProperties();
    }//GEN-LAST:event_jbtnSaveActionPerformed

    private void jValiderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jValiderActionPerformed
        try {
            // Sends the whole working list, including entries with id -1 added since the last
            // save, then re-reads the table so the cards are rebuilt from stored rows.
            dlSales.setPrinters(printers);
            printersDB = dlSales.getPrinters();
            // Refreshes the shared till printer from the row with id 1 after every save, the same
            // id whose card has no delete button.
            AppLocal.printerCaisse = dlSales.getPrinterByID(1);
            // printers again references printersDB. If any call above throws BasicException, an
            // error notification appears and printers keeps the unsaved edits.
            printers = printersDB;
            load();
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "les informations d'impression sont enregistrées.", 1500, NPosition.CENTER);
        } catch (BasicException ex) {
           new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenue.", 1500, NPosition.CENTER);
        }
    }//GEN-LAST:event_jValiderActionPerformed

    private void jValider1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jValider1ActionPerformed
        TaxInfo taxe = new TaxInfo();
        // Each new tax gets a fresh random UUID string as its ID.
        taxe.setID(UUID.randomUUID().toString());
        // The entered text becomes both name and rate: "20" gives the name "20%" and the rate 0.2,
        // and "5.5" gives "5.5%" and 0.055. Text that parseDouble cannot read, such as "5,5" or an
        // empty field, throws NumberFormatException below before the database call, and the
        // BasicException handler does not catch it.
        taxe.setName(this.jTextTVA.getText()+"%");
        taxe.setRate(Double.parseDouble(this.jTextTVA.getText())/100);
        
        try {
            dlSales.addTax(taxe);
            // Refills the combo from the database rather than appending the new object, so it
            // matches the stored list.
            this.jlistTva.removeAllItems();
            this.taxes = dlSales.getTax();
            for (TaxInfo tax : taxes) {
                this.jlistTva.addItem(tax);
            }
            // Cleared only on success; after an error the entered text stays in the field.
            this.jTextTVA.setText("");
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "TVA ajouté.", 1500, NPosition.CENTER);
        } catch (BasicException ex) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenue.", 1500, NPosition.CENTER);
        }
    }//GEN-LAST:event_jValider1ActionPerformed

    /**
     * Each menu handler repeats the same steps: empty the central area, record the page name, add
     * the chosen page, make only that page visible, revalidate and repaint, highlight its button,
     * and show the action buttons the page needs.
     */
    private void jBtnDBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDBActionPerformed
        // Emptying first is required because the center slot lays out one component; adding
        // without removing would leave the previous page as a hidden child.
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelDatabase";
        this.jPanelPrincipal.add(jPanelDatabase, BorderLayout.CENTER);
        jPanelDatabase.setVisible(true);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);

        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(89, 171, 227));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        // Settings pages use the shared save and restore buttons, while the printer save button
        // stays hidden.
        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnDBActionPerformed

    /**
     * General page, following the same sequence with its own button highlighted.
     */
    private void jBtnGeneralActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnGeneralActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelGeneral";
        this.jPanelPrincipal.add(jPanelGeneral, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(true);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(89, 171, 227));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnGeneralActionPerformed

    private void jBtnLocalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnLocalActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelLocale";
        this.jPanelPrincipal.add(jPanelLocale, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(true);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(89, 171, 227));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnLocalActionPerformed

    private void jBtnperipheralActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnperipheralActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelPeripheral";
        this.jPanelPrincipal.add(jPanelPeripheral, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(true);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(89, 171, 227));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnperipheralActionPerformed

    private void jBtnTicketActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnTicketActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelTicketSetup";
        this.jPanelPrincipal.add(jPanelTicketSetup, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(true);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(89, 171, 227));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnTicketActionPerformed

    /**
     * Printing page: shows jValider and hides save and restore, because printer changes go to the
     * database rather than to the configuration file.
     */
    private void jBtnPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnPrintActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelImpression";
        this.jPanelPrincipal.add(jPanelImpression, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(true);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(89, 171, 227));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(true);//value for printer
        jbtnRestore.setVisible(false);//value for all config
        jbtnSave.setVisible(false);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnPrintActionPerformed

    /**
     * Licence page. After switching it runs getLicense, so the license check repeats each time the
     * button is pressed.
     */
    private void jBtnLicenceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnLicenceActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelLicence";
        this.jPanelPrincipal.add(jPanelLicence, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(true);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(89, 171, 227));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jPanelBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
        getLicense();
    }//GEN-LAST:event_jBtnLicenceActionPerformed

    /**
     * Asks the licence panel for its current License and reports problems in dialogs; a null
     * result shows nothing.
     */
    private void getLicense() {
        License license = licenseKeyGUI.checkLicense();

        if (license != null) {
            // For a valid license that requires activation and reports zero activation days
            // remaining, a message is shown and LicenseValidator.autoActivate is then called on
            // it; other valid licenses pass silently.
            if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                // check if the license requires activation and has not been activated
                if (license.isActivationRequired() && license.getLicenseActivationDaysRemaining(null) == 0) {
                    JOptionPane.showMessageDialog(this, "La période d'activation de votre licence est terminée .",
                            "Activation de la License", JOptionPane.INFORMATION_MESSAGE);
                    // Auto activate
                    LicenseValidator.autoActivate(license);
                }
                if (license.getLicenseText().getLicenseExpireDaysRemaining(new Date())<10) {
                }
            } else {
                // Any status other than LICENSE_VALID is shown by its enum name inside the
                // message.
                JOptionPane.showMessageDialog(this,
                        "Votre licence n'est pas valide ("
                        + license.getValidationStatus() + ")",
                        "Erreur de licence",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    /**
     * TVA page. Unlike the other handlers it leaves currentPanelString unchanged, so pressing save
     * here acts for the page shown before; after a visit to the backup page, it runs
     * saveConfigBack instead of saveProperties.
     */
    private void jBtnTaxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnTaxActionPerformed
        this.jPanelPrincipal.removeAll();
        this.jPanelPrincipal.add(jPanelTVA, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(true);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(89, 171, 227));
        jBtnBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
        jBtnBack.setBackground(new Color(129, 207, 224));
    }//GEN-LAST:event_jBtnTaxActionPerformed

    /**
     * Backup page. Recording "jPanelBack" here is what routes the save button to saveConfigBack.
     */
    private void jBtnBackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnBackActionPerformed
        
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelBack";
        this.jPanelPrincipal.add(jPanelBack,BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(true);
        jPanelParams.setVisible(false);


        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jBtnBack.setBackground(new Color(89, 171, 227));
        jBtnParams.setBackground(new Color(129, 207, 224));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
    }//GEN-LAST:event_jBtnBackActionPerformed

    /**
     * Advanced-parameters page, the last button in both menus that activate builds.
     */
    private void jBtnParamsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnParamsActionPerformed
        this.jPanelPrincipal.removeAll();
        this.currentPanelString = "jPanelParams";
        this.jPanelPrincipal.add(jPanelParams, BorderLayout.CENTER);
        jPanelDatabase.setVisible(false);
        jPanelGeneral.setVisible(false);
        jPanelLocale.setVisible(false);
        jPanelPeripheral.setVisible(false);
        jPanelTicketSetup.setVisible(false);
        jPanelImpression.setVisible(false);
        jPanelLicence.setVisible(false);
        jPanelTVA.setVisible(false);
        jPanelBack.setVisible(false);
        jPanelParams.setVisible(true);

        jPanelPrincipal.revalidate();
        jPanelPrincipal.repaint();

        jBtnDB.setBackground(new Color(129, 207, 224));
        jBtnGeneral.setBackground(new Color(129, 207, 224));
        jBtnLocal.setBackground(new Color(129, 207, 224));
        jBtnperipheral.setBackground(new Color(129, 207, 224));
        jBtnTicket.setBackground(new Color(129, 207, 224));
        jBtnPrint.setBackground(new Color(129, 207, 224));
        jBtnLicence.setBackground(new Color(129, 207, 224));
        jBtnTax.setBackground(new Color(129, 207, 224));
        jBtnBack.setBackground(new Color(129, 207, 224));
        jBtnParams.setBackground(new Color(89, 171, 227));

        jValider.setVisible(false);//value for printer
        jbtnRestore.setVisible(true);//value for all config
        jbtnSave.setVisible(true);//value for all config
    }//GEN-LAST:event_jBtnParamsActionPerformed

    private void nf525ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nf525ActionPerformed
    }//GEN-LAST:event_nf525ActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jBtnBack;
    private javax.swing.JButton jBtnDB;
    private javax.swing.JButton jBtnGeneral;
    private javax.swing.JButton jBtnLicence;
    private javax.swing.JButton jBtnLocal;
    private javax.swing.JButton jBtnParams;
    private javax.swing.JButton jBtnPrint;
    private javax.swing.JButton jBtnTax;
    private javax.swing.JButton jBtnTicket;
    private javax.swing.JButton jBtnperipheral;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * Menu column; activate empties it and re-adds a role-dependent subset of buttons.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanelBack;
    private javax.swing.JPanel jPanelBodyTVA;
    private javax.swing.JPanel jPanelChoice;
    private javax.swing.JPanel jPanelDatabase;
    private javax.swing.JPanel jPanelGeneral;
    private javax.swing.JPanel jPanelImpression;
    private javax.swing.JPanel jPanelLicence;
    private javax.swing.JPanel jPanelLocale;
    private javax.swing.JPanel jPanelParams;
    private javax.swing.JPanel jPanelPeripheral;
    /**
     * Central area holding the single page chosen by activate or a menu click.
     */
    private javax.swing.JPanel jPanelPrincipal;
    private javax.swing.JPanel jPanelRight;
    private javax.swing.JPanel jPanelTVA;
    private javax.swing.JPanel jPanelTicketSetup;
    private javax.swing.JPanel jPanelValidate;
    /**
     * Its viewport receives jPanelPrinters from load; until then it shows nothing.
     */
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField jTextTVA;
    /**
     * Printer save button, made visible only by the printing-page handler.
     */
    private javax.swing.JButton jValider;
    private javax.swing.JButton jValider1;
    private javax.swing.JButton jbtnRestore;
    private javax.swing.JButton jbtnSave;
    /**
     * Filled from taxes by the constructor and after each added tax.
     */
    private javax.swing.JComboBox<TaxInfo> jlistTva;
    private javax.swing.JButton nf525;
    // End of variables declaration//GEN-END:variables
}
