/*
 * Shows the delivery orders that are waiting to be settled in a table, with one checkbox row per
 * ticket, per-payment-mode totals in a footer, and the lines of the selected ticket in a side
 * table. Selecting a row loads that ticket into ticketCurrent for the single-ticket actions: pay
 * through JPaymentDialog, edit, cancel, print, or change its livreur by clicking the livreur cell.
 * The checked rows fill ticketsChoisi, and a keypad builds m_aPaymentInfo against the field
 * remaining. The Valider button splits those payments over the checked tickets and marks each one
 * paid. init must run before activate, which loads the orders and livreurs, and every reload goes
 * through loadOrder and then afterLoadOrder.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.popUpPaymentController;
import com.telvozo.data.gui.CheckBoxHeader;
import com.telvozo.data.gui.MyItemListener;
import com.telvozo.format.Formats;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.customers.DataLogicCustomers;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.JPaymentDialog;
import com.telvozo.pos.payment.JPaymentSelect;
import com.telvozo.pos.payment.JPaymentSelectReceipt;
import com.telvozo.pos.payment.JPaymentSelectRefund;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.InactivityListener;
import com.telvozo.pos.util.ProDefaultTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang.time.DateUtils;

/**
 * Panel registered with the application as a view and as a bean. getBean and getComponent both
 * return this instance, init wires the data services and table listeners once, and activate
 * reloads the data each time the view is shown.
 */
public class JPanelOrderLivraison extends javax.swing.JPanel implements JPanelView, BeanFactoryApp {

    
    protected JTicketLines m_ticketlines;
    /**
     * Payments entered on the keypad for the checked tickets. addPayment appends to it, the
     * buttons built by loadPayment remove entries, and jBntValider spends and then clears it.
     */
    private List<PaymentInfo> m_aPaymentInfo;
    protected Object m_oTicketExt;
    protected DefaultTableModel modelOrder;
    protected DefaultTableModel modelDetail;
    /**
     * Ticket of the last selected row, with its lines reloaded on each selection. It is null until
     * a row is selected, and the single-ticket actions all read it.
     */
    private TicketInfo ticketCurrent;
    /**
     * Tickets whose checkbox in column 0 is true. The TableModelListener keeps it in step with the
     * table, and afterLoadOrder empties it together with the rows.
     */
    private List<TicketInfo> ticketsChoisi;
    protected JPanelButtons m_jbtnconfig;
    protected AppView m_App;
    protected DataLogicSystem dlSystem;
    protected DataLogicSales dlSales;
    protected DataLogicCustomers dlCustomers;
    private JPaymentSelect paymentdialogreceipt;
    private JPaymentSelect paymentdialogrefund;
    protected DisplayCustomer displyCustomer;
    private Action logout;
    private InactivityListener listener;
    private Integer delay = 0;
    protected TicketsEditor m_panelticket;
    private Boolean warrantyPrint = false;
    /**
     * Tickets from the last loadOrder. Row i of modelOrder is built from tickts.get(i), so both
     * listeners turn a row index straight into a ticket with tickts.get(row).
     */
    private List<TicketInfo> tickts;
    /**
     * The fields cach, cb, avoir, cheque and ticketResto hold per-mode sums over all loaded
     * tickets. afterLoadOrder recomputes them and shows them in the footer labels.
     */
    private double cach;
    private double cb;
    private double avoir;
    private double cheque;
    private double ticketResto;
    /**
     * displayBtn tells whether the action buttons are showing and displayPayment whether the
     * keypad panel is open. Together they choose the preferred height of jPanelManage in the
     * selection listener and in paiementActionPerformed.
     */
    private boolean displayBtn, displayPayment;
    /**
     * remaining is the amount still to enter on the keypad and is rounded to the cent at each
     * recompute. totalPayment is the sum of the checked tickets' totals.
     */
    private double remaining, totalPayment;
    /**
     * Set in activate from permission "3" of the logged-in user. It decides whether m_cancel is
     * shown when a ticket with lines is selected.
     */
    private boolean cancel;
    protected DataLogicAdmin dlUsers;
    /**
     * Livreurs loaded in activate. They fill both the filter combo, where item i > 0 maps to
     * m_livreurs.get(i - 1), and the edit dialog.
     */
    protected List<LivreurInfo> m_livreurs;
    /**
     * These two listener fields keep the instances added by the last activate, so the next
     * activate can remove them before adding fresh ones.
     */
    private ItemListener livreurFilterListener;
    private MouseAdapter livreurClickListener;

    /**
     * Column index of "Livreur", the ninth entry (0 to 8) of columnsOrders. The mouse listener
     * uses it to detect clicks, and persistUpdateLivreur uses it to write the new name.
     */
    private final int COL_LIVREUR = 8;
    /**
     * Header loaded with the lines of the selected ticket. m_encaisser passes it to printAvoir.
     */
    private EnteteInfo enteteTicket;
    
    
    /**
     * Creates new form JPanelOrderLivraison
     */
    public JPanelOrderLivraison() {
        initComponents();
        // initComponents gives jPanelTitle a BoxLayout; here it is replaced by a left-aligned
        // FlowLayout, so the title label and filter panel sit side by side from the left.
        jPanelTitle.setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        // Keeps the AppView and fetches the data services by bean name. This must run before
        // activate, which uses dlUsers and dlSales, and before any listener below can fire.
        m_App = app;
        ticketCurrent = null;
        enteteTicket = null;
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.pos.forms.DataLogicSystem");
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        dlUsers = (DataLogicAdmin) m_App.getBean("com.telvozo.pos.admin.DataLogicAdmin");
        dlCustomers = (DataLogicCustomers) m_App.getBean("com.telvozo.pos.customers.DataLogicCustomers");
        displyCustomer = new DisplayCustomer(m_App.getDeviceTicket());

        // The TableModelListener further down is attached to jTableOrders.getModel() after
        // setModel(modelOrder). If modelOrder were replaced with a new object, the checkbox
        // handling would no longer fire.
        this.modelOrder = new ProDefaultTableModel();
        this.modelDetail = new ProDefaultTableModel();

        jTableOrders.setRowHeight(40);
        String[] columnsOrders = new String[]{"", "N°", "heure", "prévue","Client","Paiement", "Total", "Utilisateur","Livreur"};
        modelOrder.setColumnIdentifiers(columnsOrders);
        jTableOrders.setModel(modelOrder);
        // Column 0 gets the Boolean editor and renderer, so its cells show as checkboxes that
        // write Boolean values. The tableChanged listener below casts these values to Boolean.
        TableColumn tc = jTableOrders.getColumnModel().getColumn(0);
        tc.setCellEditor(jTableOrders.getDefaultEditor(Boolean.class));
        tc.setCellRenderer(jTableOrders.getDefaultRenderer(Boolean.class));
        tc.setHeaderRenderer(new CheckBoxHeader(new MyItemListener(jTableOrders)));

        String[] columnsDetails = new String[]{"Article", "Quantité", "Prix"};

        modelDetail.setColumnIdentifiers(columnsDetails);
        jTableDetails.setModel(modelDetail);
        // The detail table and the four action buttons stay hidden until a selected ticket turns
        // out to have lines.
        this.jTableDetails.setVisible(false);

        this.m_encaisser.setVisible(false);
        this.m_maj.setVisible(false);
        this.m_print.setVisible(false);
        this.m_cancel.setVisible(false);
        
        // The lists start empty, so afterLoadOrder, the listeners and loadPayment can iterate over
        // them before any data has loaded.
        tickts = new ArrayList<>();
        ticketsChoisi = new ArrayList<>();
        m_aPaymentInfo = new ArrayList<>();
        m_livreurs = new ArrayList<>();
        
        // Runs each time the row selection changes. It loads the ticket of that row, shows its
        // lines and toggles its checkbox, so selecting a row also checks or unchecks it.
        jTableOrders.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {

                // Intermediate events fired while the mouse drags are skipped, so only the final
                // row of a drag is loaded and toggled, once.
                if (!e.getValueIsAdjusting()) {
                    int row = jTableOrders.getSelectedRow();
                    // getSelectedRow returns -1 when no row is selected, for example after the
                    // rows are removed, and then nothing is changed.
                    if (row != -1) {
                        modelDetail.setRowCount(0);
                        // The row index is used as a tickts index directly. This holds because
                        // afterLoadOrder adds the rows in tickts order and no row sorter is set on
                        // the table here.
                        ticketCurrent = tickts.get(row);
                        // Writing column 0 fires a cell update that the TableModelListener
                        // handles. Selecting an unchecked row therefore writes true, adds its
                        // ticket to ticketsChoisi and recomputes remaining, and selecting it again
                        // unchecks it.
                        String checked = modelOrder.getValueAt(row, 0).toString();
                        if ("true".equals(checked)) {
                            modelOrder.setValueAt(false, row, 0);
                        } else {
                            modelOrder.setValueAt(true, row, 0);
                        }
                        
                        try {
                            // The header, the regular lines and the externe lines are read fresh
                            // on every selection and combined into one list on the ticket. If a
                            // read fails it is only logged, and the ticket keeps the lines it
                            // already had.
                            enteteTicket = dlSales.getEnteteByTicket(ticketCurrent.getId());
                            List<TicketLineInfo> lines = dlSales.loadLines(ticketCurrent.getId());
                            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticketCurrent.getId());
                            lines.addAll(linesExterne);
                            ticketCurrent.setLines(lines);
                        } catch (BasicException ex) {
                            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // A ticket with lines shows the detail table and the action buttons. A
                        // ticket without lines hides all of them and clears displayBtn.
                        if (ticketCurrent.getLines().size() > 0) {
                            Object[] rowData = new Object[3];
                            for (TicketLineInfo line : ticketCurrent.getLines()) {
                                // Lines with isNext true are left out of the detail table, but
                                // they stay in the ticket's line list.
                                if (!line.isNext()) {
                                    rowData[0] = line.getProductName();
                                    rowData[1] = line.printMultiply();
                                    rowData[2] = line.printValue();
                                    modelDetail.addRow(rowData);
                                }
                            }
                            jTableDetails.setModel(modelDetail);
                            jTableDetails.setVisible(true);

                            m_encaisser.setVisible(true);
                            m_maj.setVisible(true);
                            m_print.setVisible(true);
                            // m_cancel appears only for users who hold the permission checked in
                            // activate.
                            if (cancel) {
                                m_cancel.setVisible(true);
                            } else {
                                m_cancel.setVisible(false);
                            }
                            displayBtn = true;
                            // Height 400 leaves room for the open keypad panel under the buttons.
                            // Height 200 fits the buttons alone.
                            if (displayPayment) {
                                jPanelManage.setPreferredSize(new Dimension(400, 400));
                            } else {
                                jPanelManage.setPreferredSize(new Dimension(400, 200));
                            }
                        } else {
                            // With no lines, displayBtn becomes false, so a later paiement click
                            // uses the smaller heights 250 and 50.
                            jTableDetails.setVisible(false);
                            m_encaisser.setVisible(false);
                            m_maj.setVisible(false);
                            m_print.setVisible(false);
                            m_cancel.setVisible(false);
                            displayBtn = false;
                        }
                    }
                }

            }
        });
        
        // Every change to modelOrder reaches this listener. Row inserts, row removals and full
        // data changes carry column TableModelEvent.ALL_COLUMNS (-1), so only single-cell updates
        // of column 0 enter the body. These updates come from the checkbox editor or from
        // setValueAt in the selection listener.
        jTableOrders.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent tme) {
                int row = tme.getFirstRow();
                int column = tme.getColumn();

                if (column == 0) {
                    // A checkbox is clicked
                    TableModel model = (TableModel) tme.getSource();
                    // The cast holds because column 0 only ever receives Boolean values, from
                    // afterLoadOrder, from setValueAt above, or from the Boolean editor.
                    Boolean checked = (Boolean) model.getValueAt(row, column);
                    if (checked) {
                        // Add
                        if (!ticketsChoisi.contains(tickts.get(row))) {
                            ticketsChoisi.add(tickts.get(row));
                        }

                    } else {
                        // Remove
                        if (ticketsChoisi.contains(tickts.get(row))) {
                            ticketsChoisi.remove(tickts.get(row));
                        }
                    }

                    // The amount due is recomputed on every checkbox change: remaining becomes the
                    // new total less the keypad payments already entered.
                    if (ticketsChoisi.size() > 0) {
                        // For example, checked tickets of 12.00 and 8.50 give a total of 20.50.
                        // With a 5.00 cash payment already entered, remaining becomes 15.50 and
                        // the label shows it.
                        double total = 0.0;
                        for (TicketInfo ticketInfo : ticketsChoisi) {
                            total += ticketInfo.getTotalOrder();
                        }
                        totalPayment = total;
                        remaining = total;
                        for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                            remaining -= paymentInfo.getPaid();
                        }
                        remaining = popUpPaymentController.round(remaining, 2);
                        jLabelReste.setText("Reste :    " + Formats.CURRENCY.formatValue(remaining));
                        // The keypad and mode buttons are enabled while at least one ticket is
                        // checked. With none checked they are disabled and the Reste label is
                        // cleared.
                        changeStatus(true);
                    } else {
                        changeStatus(false);
                        jLabelReste.setText("");
                    }

                }

            }
        });
    }

    /**
     * Rebuilds both tables and the footer totals from tickts and clears the checked set. It also
     * hides the action buttons, closes the keypad panel and shrinks jPanelManage, so the panel
     * looks as it does with no selection. Both loadOrder variants end here.
     */
    public void afterLoadOrder() {
        // The rows are removed before new ones are added. These removal events carry column -1, so
        // the checkbox listener ignores them, and ticketsChoisi is cleared by hand because its
        // rows are gone.
        modelOrder.setRowCount(0);
        modelDetail.setRowCount(0);
        ticketsChoisi.clear();
        if (tickts.size() > 0) {
            // The array follows the order of columnsOrders: checkbox, number, time, planned time,
            // customer, payment mode, total, user and livreur.
            Object[] rowData = new Object[9];
            for (TicketInfo tickt : tickts) {
                // Every row starts unchecked, matching the cleared ticketsChoisi.
                rowData[0] = new Boolean(false);
                rowData[1] = tickt.getNumero_order();
                Date orderTime = tickt.getDate();
                rowData[2] = new SimpleDateFormat("HH:mm").format(orderTime);
                // The planned time is the order time plus the digits found in getTempsLv, taken as
                // minutes. For example, "45 min" becomes 45, so 14:10 gives 14:55. A null value
                // leaves both times equal, and a value with no digit leaves "", on which parseInt
                // throws NumberFormatException.
                int min = 0;
                if (tickt.getTempsLv() != null) {
                    min = Integer.parseInt(tickt.getTempsLv().replaceAll("[^0-9]", ""));
                }
                orderTime = DateUtils.addMinutes(orderTime, min);
                rowData[3] = new SimpleDateFormat("HH:mm").format(orderTime);
                // A ticket without a customer shows an empty name.
                String name = "";
                if (tickt.getCustomer() != null) {
                    name = tickt.getCustomer().getName();
                }
                rowData[4] = name;
                rowData[5] = tickt.getModePayment();
                rowData[6] = tickt.printTotalOrder();
                rowData[7] = tickt.getUser().getName();
                rowData[8] = tickt.getLivreur().getName();
                modelOrder.addRow(rowData);

            }
            // Setting the same model object again keeps the TableModelListener from init attached.
            jTableOrders.setModel(modelOrder);

        }
        // The sums restart at zero, so repeated loads do not add onto the previous totals.
        cach = 0.0;
        cb = 0.0;
        avoir = 0.0;
        cheque = 0.0;
        ticketResto = 0.0;
        // Totals are grouped by the exact mode strings that the delivery pop-up
        // (popLivraisonController) stores. A mode matching no case, or a null mode, is left out of
        // every total.
        for (TicketInfo tickt : tickts) {
            // A switch on a null String throws NullPointerException, which is why tickets with no
            // mode are skipped before the switch.
            if (tickt.getModePayment() != null) {
                switch (tickt.getModePayment()) {
                    case "cash":
                        cach = cach + tickt.getTotalOrder();
                        break;
                    case "cb":
                        cb = cb + tickt.getTotalOrder();
                        break;
                    case "free":
                        avoir = avoir + tickt.getTotalOrder();
                        break;
                    case "cheque":
                        cheque = cheque + tickt.getTotalOrder();
                        break;
                    case "ticketresto":
                        ticketResto = ticketResto + tickt.getTotalOrder();
                        break;
                }
            }

        }
        // These labels show sums over every loaded ticket, checked or not, formatted as currency.
        this.jLabelCach.setText(Formats.CURRENCY.formatValue(cach));
        this.jLabelCB.setText(Formats.CURRENCY.formatValue(cb));
        this.jLabelAvoir.setText(Formats.CURRENCY.formatValue(avoir));
        this.jLabelCheque.setText(Formats.CURRENCY.formatValue(cheque));
        this.jLabelTicketResto.setText(Formats.CURRENCY.formatValue(ticketResto));
        // Hiding the buttons and clearing displayBtn and displayPayment means the next paiement
        // click opens the keypad panel at height 250.
        m_encaisser.setVisible(false);
        m_maj.setVisible(false);
        m_print.setVisible(false);
        m_cancel.setVisible(false);

        this.jPanelpaymentTotal.setVisible(false);
        this.jPanelManage.setPreferredSize(new Dimension(400, 50));
        displayBtn = false;
        displayPayment = false;
    }

    /**
     * Users whose role string is "2" get only the waiting tickets tied to their own id, and all
     * other users get every waiting ticket. Either way tickts is replaced and the view rebuilt.
     */
    public void loadOrder() throws BasicException {
        if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
            tickts = dlSales.loadTicketLvAttenteUser(m_App.getAppUserView().getUser().getId());
        } else {
            tickts = dlSales.loadTicketLvAttente();
        }
        afterLoadOrder();
    }

    /**
     * Same as loadOrder() but narrowed to one livreur id. A null or empty id gives exactly the
     * unfiltered load.
     */
    public void loadOrder(String livreurId) throws BasicException {
        if (livreurId != null && !livreurId.isEmpty()) {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                tickts = dlSales.loadTicketLvAttenteUser(m_App.getAppUserView().getUser().getId(), livreurId);
            } else {
                tickts = dlSales.loadTicketLvAttente(livreurId);
            }
        } else {
            if ("2".equals(m_App.getAppUserView().getUser().getRole())) {
                tickts = dlSales.loadTicketLvAttenteUser(m_App.getAppUserView().getUser().getId());
            } else {
                tickts = dlSales.loadTicketLvAttente();
            }
        }

        afterLoadOrder();
    }

    /**
     * Saves the new livreur for ticketCurrent, keeps it on the ticket, and then updates the
     * livreur cell of the given row. It does nothing when no ticket is current. The ticket and the
     * table are only changed after the database update succeeds.
     */
    private void persistUpdateLivreur(int rowSelected, LivreurInfo livreur) {
        if (ticketCurrent != null) {
            try {
                dlSales.updateLivreurOnTicket(ticketCurrent.getId(), livreur.getId());
                ticketCurrent.setLivreur(livreur);
                // The model update runs only after the database call returns. fireTableDataChanged
                // produces an event with column -1, so the checkbox listener leaves ticketsChoisi
                // alone.
                modelOrder.setValueAt(livreur.getName(), rowSelected, COL_LIVREUR);
                modelOrder.fireTableDataChanged();
            } catch (BasicException ex) {
                Logger.getLogger(JPanelOrderLivraison.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Shows dialog to modify the livreur
     */
    private void showDialogEditLivreur(int rowSelected) {
        // rowSelected is the row under the click. ticketCurrent comes from the selection listener,
        // which has already run because the mouse press that precedes mouseClicked selects the
        // row.
        if (ticketCurrent != null) {
            // The old id serves twice: to preselect the current livreur in the combo and to skip
            // the save when the choice is unchanged.
            final String m_oldLivreur = ticketCurrent.getLivreur().getId();
            // The dialog is modal, so setVisible(true) at the end blocks until Sauvegarder
            // disposes it or the window is closed. Closing it without Sauvegarder changes nothing.
            final JDialog dialog = new JDialog(new JFrame(), true);
            dialog.setTitle("Mise à jour de livreur");
            dialog.setResizable(false);
            try {
                dialog.setIconImage(ImageIO.read(getClass().getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")));
            } catch (IOException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            }
            JButton valider = new JButton("Sauvegarder");
            JPanel panelBody = new JPanel();
            panelBody.setLayout(new FlowLayout());
            JPanel panelFooter = new JPanel();
            panelFooter.setLayout(new BorderLayout());
            JLabel livreurLabel = new JLabel("Livreur : ");
            final JComboBox< LivreurInfo> jListLivreur = new JComboBox<>();

            livreurLabel.setPreferredSize(new Dimension(200, 50));
            jListLivreur.setPreferredSize(new Dimension(200, 50));

            // The loop fills the combo from m_livreurs and records where the ticket's livreur
            // sits. When no id matches, defaultIndex stays -1 and the combo keeps the first item,
            // which JComboBox selects as it is added.
            int index = 0;
            int defaultIndex = -1;
            for (LivreurInfo livreurItem : m_livreurs) {
                jListLivreur.addItem(livreurItem);
                if (m_oldLivreur.equals(livreurItem.getId())) {
                    defaultIndex = index;
                }
                index++;
            }
            
            if (defaultIndex >= 0) {
                jListLivreur.setSelectedIndex(defaultIndex);
            }
            
            panelBody.add(livreurLabel);
            panelBody.add(jListLivreur);

            valider.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    LivreurInfo selectedLivreur = (LivreurInfo) jListLivreur.getSelectedItem();
                    // For example, with old livreur id "7": choosing id "7" only closes the
                    // dialog, while choosing another id writes it to the ticket first.
                    if (!selectedLivreur.getId().equals(m_oldLivreur)) {
                        persistUpdateLivreur(rowSelected,selectedLivreur);
                    }                    
                    dialog.dispose();
                }
            });

            // pack uses these preferred sizes, and setLocationRelativeTo(null) centres the dialog
            // on the screen.
            dialog.setPreferredSize(new Dimension(450, 150));
            panelFooter.setPreferredSize(new Dimension(450, 40));
            panelFooter.add(valider, BorderLayout.CENTER);
            dialog.add(panelBody, BorderLayout.CENTER);
            dialog.add(panelFooter, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);

        }
    }
    
    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void activate() throws BasicException {

        // Both payment dialogs are fetched with this panel as parent and given the AppView on
        // every activation.
        paymentdialogreceipt = JPaymentSelectReceipt.getDialog(this);
        paymentdialogreceipt.init(m_App);
        paymentdialogrefund = JPaymentSelectRefund.getDialog(this);
        paymentdialogrefund.init(m_App);
        try {
            // The cancel flag comes from permission "3" for the current user. If the check throws,
            // the flag keeps its previous value, which is false on first activation.
            cancel = dlUsers.hasPermission(m_App.getAppUserView().getUser().getId(), "3");
        } catch (BasicException ex) {
            Logger.getLogger(JPanelOrderAttente.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The orders load before m_livreurs is refreshed. Building the rows does not read
        // m_livreurs, only the filter combo and the edit dialog do.
        loadOrder();
        m_livreurs = dlSales.getLivreurs();

        // The old listeners are removed before the combo is emptied and refilled, because adding
        // the first item selects it and fires an item event that would reload the orders. On the
        // first activation both fields are null, and removing a null listener does nothing.
        jListLivreurs.removeItemListener(livreurFilterListener);
        jTableOrders.removeMouseListener(livreurClickListener);
        jListLivreurs.removeAllItems();
        // Index 0 is the "Filtrer par livreur" entry, so livreur names start at index 1.
        jListLivreurs.addItem("Filtrer par livreur");

        for (LivreurInfo mLivreurInfo : m_livreurs) {
            jListLivreurs.addItem(mLivreurInfo.getName());
        }

        // The item listener and mouse listener of the previous activation are removed above
        // before new ones are added, so one selection triggers one reload.
        livreurFilterListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    int index = jListLivreurs.getSelectedIndex();

                    // Index 0 reloads every order. Any other index i loads m_livreurs.get(i - 1);
                    // for example, the third entry (index 2) picks m_livreurs.get(1).
                    if (index == 0) {
                        try {
                            loadOrder();
                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelOrderLivraison.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        int m_index = index - 1;
                        // The bounds check ignores an index with no matching livreur, such as -1
                        // when nothing is selected.
                        if (m_index >= 0 && m_livreurs.size() > m_index) {
                            try {
                                loadOrder(m_livreurs.get(m_index).getId());
                            } catch (BasicException ex) {
                                Logger.getLogger(JPanelOrderLivraison.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        };
        jListLivreurs.addItemListener(livreurFilterListener);

        livreurClickListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e); 
                // The click is mapped to a column index and compared with COL_LIVREUR, so clicks
                // in other columns only select or toggle the row.
                int col = jTableOrders.columnAtPoint(e.getPoint());
                // only the livreur column opens the edit dialog
                if (COL_LIVREUR == col) {                   
                    int row = jTableOrders.rowAtPoint(e.getPoint());                      
                    showDialogEditLivreur(row);
                }
            }
        };
        jTableOrders.addMouseListener(livreurClickListener);
        

        // A fresh list replaces the checked set after the reload. loadOrder has already emptied
        // the previous one through afterLoadOrder.
        ticketsChoisi = new ArrayList<>();
    }

    @Override
    public boolean deactivate() {
        return true;
    }

    /**
     * Returns "0" for no ticket. Otherwise it returns the pickup id left-padded with zeros up to
     * the "till.pickupsize" property; for example, id 42 with size "4" gives "0042".
     */
    public String getPickupString(TicketInfo pTicket) {
        if (pTicket == null) {
            return "0";
        } else {
            String tmpPickupId = Integer.toString(pTicket.getPickupId());
            final String pickupSize = m_App.getProperties().getProperty("till.pickupsize");
            // Padding happens only when the configured size is at least the current length. With
            // size "2", id 123 stays "123", and a missing property leaves the id unpadded. A
            // non-numeric size makes parseInt throw NumberFormatException.
            if (pickupSize != null && Integer.parseInt(pickupSize) >= tmpPickupId.length()) {
                while (tmpPickupId.length() < Integer.parseInt(pickupSize)) {
                    tmpPickupId = "0" + tmpPickupId;
                }
            }

            return tmpPickupId;
        }

    }

    public String getResourceAsXML(String sresourcename) {
        // Delegates to DataLogicSystem to fetch the named resource as XML text.
        return dlSystem.getResourceAsXML(sresourcename);
    }

    public BufferedImage getResourceAsImage(String sresourcename) {
        // Delegates to DataLogicSystem to fetch the named resource as an image.
        return dlSystem.getResourceAsImage(sresourcename);
    }

    @Override
    public String getTitle() {
        return "Commandes en Livraison";
    }

    /**
     * Enables or disables the digit, dot and back keys, the four mode buttons and the entry label
     * together. Valider and paiement are left as they are.
     */
    public void changeStatus(boolean status) {
        jBn0.setEnabled(status);
        jBn1.setEnabled(status);
        jBn2.setEnabled(status);
        jBn3.setEnabled(status);
        jBn4.setEnabled(status);
        jBn5.setEnabled(status);
        jBn6.setEnabled(status);
        jBnt7.setEnabled(status);
        jBnt8.setEnabled(status);
        jBn9.setEnabled(status);
        jBnpoint.setEnabled(status);
        jBnback.setEnabled(status);
        jBnCash.setEnabled(status);
        jBnCB.setEnabled(status);
        jBnCheque.setEnabled(status);
        jBnticketR.setEnabled(status);
        this.price.setEnabled(status);
    }

    /**
     * Records one keypad payment and lowers remaining. Nothing happens once remaining is 0 or
     * below: the entry text is then left as typed and no payment is added.
     */
    public void addPayment(String typePayment, double m_dPaid) {
        if (remaining > 0.0) {

            PaymentInfo payment = null;
            // Each type string comes from one of the four mode buttons. The first constructor
            // argument is remaining when the entry reaches it and the entry otherwise. For
            // example, with remaining 10.00, an entry of 10.00 builds a payment of 10.00, and an
            // entry of 4.00 builds one of 4.00.
            switch (typePayment) {
                case "cash":
                    if ((m_dPaid - remaining) >= 0.0) {
                        payment = new PaymentInfoCash_original(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoCash_original(m_dPaid, m_dPaid);
                    }

                    break;
                case "ticketresto":
                    if ((m_dPaid - remaining) >= 0.0) {
                        payment = new PaymentInfoTicket(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket(m_dPaid, m_dPaid);
                    }

                    break;
                case "cheque":
                    if ((m_dPaid - remaining) >= 0.0) {
                        payment = new PaymentInfoTicket_1(remaining, "cheque", m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket_1(m_dPaid, "cheque", m_dPaid);
                    }

                    break;
                case "cb":
                    if ((m_dPaid - remaining) >= 0.0) {
                        payment = new PaymentInfoTicket_1(remaining, "CB", m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket_1(m_dPaid, "CB", m_dPaid);
                    }

                    break;
            }
            
            if (payment != null) {
                m_aPaymentInfo.add(payment);
            }
            // The payment buttons are rebuilt so the new entry appears, and the entry label is
            // cleared for the next amount.
            this.loadPayment();
            price.setText("");
            // remaining drops by the amount entered, not by the amount booked. Both are the same
            // here because the callers cap the amount. It is rounded to the cent, so that a series
            // of partial payments reaches exactly 0.0.
            remaining = remaining - m_dPaid;
            // Example: remaining 30.00, cash 20.00 leaves 10.00. Then 15.00 is capped to 10.00 by
            // the caller and leaves exactly 0.00.
            remaining = popUpPaymentController.round(remaining, 2);
            this.jLabelReste.setText("Reste :    " + Formats.CURRENCY.formatValue(remaining));

        }
    }

    /**
     * Replaces the payment buttons with one per entry of m_aPaymentInfo, labelled with its name
     * (shown as "TR" for "Ticket Resto") and its paid amount. Clicking a button removes that
     * payment and puts its amount back into remaining.
     */
    public void loadPayment() {

        this.jPanelTypePayments.removeAll();
        for (final PaymentInfo paymentInfo : m_aPaymentInfo) {
            JButton btnPayment = new JButton();
            btnPayment.setBackground(new java.awt.Color(240, 240, 240));
            btnPayment.setFocusPainted(false);
            btnPayment.setBorderPainted(false);
            btnPayment.setRequestFocusEnabled(false);
            btnPayment.setPreferredSize(new Dimension(145, 20));
            String namePayment = "Ticket Resto".equals(paymentInfo.getName()) ? "TR" : paymentInfo.getName();
            btnPayment.setText(namePayment + "   " + paymentInfo.printPaid());

            btnPayment.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The whole paid amount goes back into remaining; for example, remaining 0.00
                    // and a removed cash 20.00 give 20.00. The list is changed only here in the
                    // click handler, after loadPayment's loop has finished, and the panel is then
                    // rebuilt.
                    remaining = remaining + paymentInfo.getPaid();
                    m_aPaymentInfo.remove(paymentInfo);
                    loadPayment();
                    jLabelReste.setText("Reste :    " + Formats.CURRENCY.formatValue(remaining));

                }
            });
            this.jPanelTypePayments.add(btnPayment);
        }
        // After removeAll and add, revalidate makes Swing lay the panel out again and repaint
        // draws the new buttons.
        this.jPanelTypePayments.revalidate();
        this.jPanelTypePayments.repaint();
    }

    /**
     * Holds one key and one value, both final and set only by the constructor, with getters and no
     * setters.
     */
    public static class ScriptArg {

        private final String key;
        private final Object value;

        public ScriptArg(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the component tree: a title bar holding the livreur filter combo, the orders
        // table with a footer of five mode totals, and a right column with the detail table and
        // jPanelManage. jPanelManage holds the action buttons, the Paiement toggle and the keypad
        // panel. init and activate replace the placeholder table models and combo items set here.
        jPanel8 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableOrders = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        jPanelCach = new javax.swing.JPanel();
        jLabelCach = new javax.swing.JLabel();
        jLabelTileCach = new javax.swing.JLabel();
        jPanelCB = new javax.swing.JPanel();
        jLabelCB = new javax.swing.JLabel();
        jLabelTileCB = new javax.swing.JLabel();
        jPanelAvoir = new javax.swing.JPanel();
        jLabelAvoir = new javax.swing.JLabel();
        jLabelTitleAvoir = new javax.swing.JLabel();
        jPanelCheque = new javax.swing.JPanel();
        jLabelTitleCheque = new javax.swing.JLabel();
        jLabelCheque = new javax.swing.JLabel();
        jPanelCredit = new javax.swing.JPanel();
        jLabelTicketResto = new javax.swing.JLabel();
        jLabelTitleCredit = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableDetails = new javax.swing.JTable();
        jPanelManage = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        m_maj = new javax.swing.JButton();
        m_cancel = new javax.swing.JButton();
        jPanel9 = new javax.swing.JPanel();
        m_encaisser = new javax.swing.JButton();
        m_print = new javax.swing.JButton();
        paiement = new javax.swing.JButton();
        jPanelpaymentTotal = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jLabelReste = new javax.swing.JLabel();
        jBntValider = new javax.swing.JButton();
        jPanelTypePayments = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        price = new javax.swing.JLabel();
        jPanel12 = new javax.swing.JPanel();
        jBnt7 = new javax.swing.JButton();
        jBnt8 = new javax.swing.JButton();
        jBn9 = new javax.swing.JButton();
        jBnCash = new javax.swing.JButton();
        jBn4 = new javax.swing.JButton();
        jBn5 = new javax.swing.JButton();
        jBn6 = new javax.swing.JButton();
        jBnCB = new javax.swing.JButton();
        jBn1 = new javax.swing.JButton();
        jBn2 = new javax.swing.JButton();
        jBn3 = new javax.swing.JButton();
        jBnticketR = new javax.swing.JButton();
        jBn0 = new javax.swing.JButton();
        jBnpoint = new javax.swing.JButton();
        jBnback = new javax.swing.JButton();
        jBnCheque = new javax.swing.JButton();
        jPanelTitle = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        jListLivreurs = new javax.swing.JComboBox<>();

        setLayout(new java.awt.BorderLayout());

        jPanel8.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        // This four-column placeholder model is replaced by modelOrder in init.
        jTableOrders.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTableOrders);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // The footer lays out five title-over-amount pairs along one line, in the order cash, CB,
        // avoir, cheque and ticket resto. afterLoadOrder sets the amount labels.
        jPanel3.setPreferredSize(new java.awt.Dimension(0, 100));
        jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.LINE_AXIS));

        jPanelCach.setLayout(new java.awt.BorderLayout());

        jLabelCach.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanelCach.add(jLabelCach, java.awt.BorderLayout.CENTER);

        jLabelTileCach.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelTileCach.setText("Cach");
        jLabelTileCach.setPreferredSize(new java.awt.Dimension(24, 50));
        jPanelCach.add(jLabelTileCach, java.awt.BorderLayout.PAGE_START);

        jPanel3.add(jPanelCach);

        jPanelCB.setLayout(new java.awt.BorderLayout());

        jLabelCB.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanelCB.add(jLabelCB, java.awt.BorderLayout.CENTER);

        jLabelTileCB.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelTileCB.setText("CB");
        jLabelTileCB.setPreferredSize(new java.awt.Dimension(13, 50));
        jPanelCB.add(jLabelTileCB, java.awt.BorderLayout.PAGE_START);

        jPanel3.add(jPanelCB);

        jPanelAvoir.setLayout(new java.awt.BorderLayout());

        jLabelAvoir.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanelAvoir.add(jLabelAvoir, java.awt.BorderLayout.CENTER);

        jLabelTitleAvoir.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelTitleAvoir.setText("Avoir");
        jLabelTitleAvoir.setPreferredSize(new java.awt.Dimension(25, 50));
        jPanelAvoir.add(jLabelTitleAvoir, java.awt.BorderLayout.PAGE_START);

        jPanel3.add(jPanelAvoir);

        jPanelCheque.setLayout(new java.awt.BorderLayout());

        jLabelTitleCheque.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelTitleCheque.setText("Chèque");
        jLabelTitleCheque.setPreferredSize(new java.awt.Dimension(37, 50));
        jPanelCheque.add(jLabelTitleCheque, java.awt.BorderLayout.PAGE_START);

        jLabelCheque.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelCheque.setPreferredSize(new java.awt.Dimension(0, 50));
        jPanelCheque.add(jLabelCheque, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanelCheque);

        jPanelCredit.setLayout(new java.awt.BorderLayout());

        jLabelTicketResto.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelTicketResto.setPreferredSize(new java.awt.Dimension(0, 50));
        jPanelCredit.add(jLabelTicketResto, java.awt.BorderLayout.CENTER);

        jLabelTitleCredit.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelTitleCredit.setText("Ticket Resto");
        jLabelTitleCredit.setPreferredSize(new java.awt.Dimension(29, 50));
        jPanelCredit.add(jLabelTitleCredit, java.awt.BorderLayout.PAGE_START);

        jPanel3.add(jPanelCredit);

        jPanel1.add(jPanel3, java.awt.BorderLayout.SOUTH);

        jPanel4.setPreferredSize(new java.awt.Dimension(574, 20));

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 941, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 20, Short.MAX_VALUE)
        );

        jPanel1.add(jPanel4, java.awt.BorderLayout.PAGE_START);

        jPanel8.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setPreferredSize(new java.awt.Dimension(400, 494));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jTableDetails.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane2.setViewportView(jTableDetails);

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 102, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel5, java.awt.BorderLayout.CENTER);

        // The starting height of 400 is overridden to 50 by afterLoadOrder on the first load.
        jPanelManage.setPreferredSize(new java.awt.Dimension(400, 400));

        jPanel7.setLayout(new java.awt.GridLayout(1, 0, 2, 0));

        m_maj.setBackground(new java.awt.Color(245, 215, 110));
        m_maj.setText("MAJ");
        m_maj.setToolTipText("Get Barcode");
        m_maj.setBorderPainted(false);
        m_maj.setFocusPainted(false);
        m_maj.setFocusable(false);
        m_maj.setPreferredSize(new java.awt.Dimension(190, 30));
        m_maj.setRequestFocusEnabled(false);
        m_maj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_majActionPerformed(evt);
            }
        });
        jPanel7.add(m_maj);

        m_cancel.setBackground(new java.awt.Color(240, 52, 52));
        m_cancel.setText("Annuler");
        m_cancel.setToolTipText("Get Barcode");
        m_cancel.setBorderPainted(false);
        m_cancel.setFocusPainted(false);
        m_cancel.setFocusable(false);
        m_cancel.setPreferredSize(new java.awt.Dimension(190, 30));
        m_cancel.setRequestFocusEnabled(false);
        m_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_cancelActionPerformed(evt);
            }
        });
        jPanel7.add(m_cancel);

        jPanelManage.add(jPanel7);

        jPanel9.setLayout(new java.awt.GridLayout(1, 0, 2, 0));

        m_encaisser.setBackground(new java.awt.Color(0, 177, 106));
        m_encaisser.setText("Encaisser");
        m_encaisser.setToolTipText("Get Barcode");
        m_encaisser.setBorderPainted(false);
        m_encaisser.setFocusPainted(false);
        m_encaisser.setFocusable(false);
        m_encaisser.setPreferredSize(new java.awt.Dimension(190, 30));
        m_encaisser.setRequestFocusEnabled(false);
        m_encaisser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_encaisserActionPerformed(evt);
            }
        });
        jPanel9.add(m_encaisser);

        m_print.setBackground(new java.awt.Color(0, 204, 153));
        m_print.setText("Imprimer");
        m_print.setToolTipText("Get Barcode");
        m_print.setBorderPainted(false);
        m_print.setFocusPainted(false);
        m_print.setFocusable(false);
        m_print.setPreferredSize(new java.awt.Dimension(190, 30));
        m_print.setRequestFocusEnabled(false);
        m_print.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_printActionPerformed(evt);
            }
        });
        jPanel9.add(m_print);

        jPanelManage.add(jPanel9);

        paiement.setBackground(new java.awt.Color(0, 204, 153));
        paiement.setText("Paiement");
        paiement.setToolTipText("Get Barcode");
        paiement.setBorderPainted(false);
        paiement.setFocusPainted(false);
        paiement.setFocusable(false);
        paiement.setPreferredSize(new java.awt.Dimension(380, 30));
        paiement.setRequestFocusEnabled(false);
        paiement.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                paiementActionPerformed(evt);
            }
        });
        jPanelManage.add(paiement);

        // The keypad panel puts jPanel10 (the Reste label, the payment buttons and Valider) on the
        // right and the entry label with the keypad grid in the centre. paiementActionPerformed
        // shows and hides it.
        jPanelpaymentTotal.setPreferredSize(new java.awt.Dimension(380, 210));
        jPanelpaymentTotal.setLayout(new java.awt.BorderLayout());

        jPanel10.setPreferredSize(new java.awt.Dimension(150, 110));
        jPanel10.setLayout(new java.awt.BorderLayout());

        jLabelReste.setBackground(new java.awt.Color(162, 222, 208));
        jLabelReste.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelReste.setOpaque(true);
        jLabelReste.setPreferredSize(new java.awt.Dimension(34, 30));
        jPanel10.add(jLabelReste, java.awt.BorderLayout.PAGE_START);

        jBntValider.setBackground(new java.awt.Color(0, 204, 153));
        jBntValider.setText("Valider");
        jBntValider.setBorderPainted(false);
        jBntValider.setFocusPainted(false);
        jBntValider.setPreferredSize(new java.awt.Dimension(73, 40));
        jBntValider.setRequestFocusEnabled(false);
        jBntValider.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBntValiderActionPerformed(evt);
            }
        });
        jPanel10.add(jBntValider, java.awt.BorderLayout.PAGE_END);
        jPanel10.add(jPanelTypePayments, java.awt.BorderLayout.CENTER);

        jPanelpaymentTotal.add(jPanel10, java.awt.BorderLayout.LINE_END);

        jPanel11.setLayout(new java.awt.BorderLayout());

        price.setBackground(new java.awt.Color(51, 51, 51));
        price.setForeground(new java.awt.Color(255, 255, 255));
        price.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        price.setOpaque(true);
        price.setPreferredSize(new java.awt.Dimension(34, 30));
        jPanel11.add(price, java.awt.BorderLayout.PAGE_START);

        // The order of the add calls fills the 4 by 4 grid row by row: 7 8 9 CASH, 4 5 6 CB, 1 2 3
        // TR, then 0 . < CHEQUE.
        jPanel12.setLayout(new java.awt.GridLayout(4, 4, 5, 4));

        jBnt7.setBackground(new java.awt.Color(0, 153, 204));
        jBnt7.setText("7");
        jBnt7.setBorderPainted(false);
        jBnt7.setFocusPainted(false);
        jBnt7.setRequestFocusEnabled(false);
        jBnt7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnt7ActionPerformed(evt);
            }
        });
        jPanel12.add(jBnt7);

        jBnt8.setBackground(new java.awt.Color(0, 153, 204));
        jBnt8.setText("8");
        jBnt8.setBorderPainted(false);
        jBnt8.setFocusPainted(false);
        jBnt8.setRequestFocusEnabled(false);
        jBnt8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnt8ActionPerformed(evt);
            }
        });
        jPanel12.add(jBnt8);

        jBn9.setBackground(new java.awt.Color(0, 153, 204));
        jBn9.setText("9");
        jBn9.setBorderPainted(false);
        jBn9.setFocusPainted(false);
        jBn9.setRequestFocusEnabled(false);
        jBn9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn9ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn9);

        jBnCash.setBackground(new java.awt.Color(162, 222, 208));
        jBnCash.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        jBnCash.setText("CASH");
        jBnCash.setBorderPainted(false);
        jBnCash.setFocusPainted(false);
        jBnCash.setRequestFocusEnabled(false);
        jBnCash.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnCashActionPerformed(evt);
            }
        });
        jPanel12.add(jBnCash);

        jBn4.setBackground(new java.awt.Color(0, 153, 204));
        jBn4.setText("4");
        jBn4.setBorderPainted(false);
        jBn4.setFocusPainted(false);
        jBn4.setRequestFocusEnabled(false);
        jBn4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn4ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn4);

        jBn5.setBackground(new java.awt.Color(0, 153, 204));
        jBn5.setText("5");
        jBn5.setBorderPainted(false);
        jBn5.setFocusPainted(false);
        jBn5.setRequestFocusEnabled(false);
        jBn5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn5ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn5);

        jBn6.setBackground(new java.awt.Color(0, 153, 204));
        jBn6.setText("6");
        jBn6.setBorderPainted(false);
        jBn6.setFocusPainted(false);
        jBn6.setRequestFocusEnabled(false);
        jBn6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn6ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn6);

        jBnCB.setBackground(new java.awt.Color(162, 222, 208));
        jBnCB.setText("CB");
        jBnCB.setBorderPainted(false);
        jBnCB.setFocusPainted(false);
        jBnCB.setRequestFocusEnabled(false);
        jBnCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnCBActionPerformed(evt);
            }
        });
        jPanel12.add(jBnCB);

        jBn1.setBackground(new java.awt.Color(0, 153, 204));
        jBn1.setText("1");
        jBn1.setBorderPainted(false);
        jBn1.setFocusPainted(false);
        jBn1.setRequestFocusEnabled(false);
        jBn1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn1ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn1);

        jBn2.setBackground(new java.awt.Color(0, 153, 204));
        jBn2.setText("2");
        jBn2.setBorderPainted(false);
        jBn2.setFocusPainted(false);
        jBn2.setRequestFocusEnabled(false);
        jBn2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn2ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn2);

        jBn3.setBackground(new java.awt.Color(0, 153, 204));
        jBn3.setText("3");
        jBn3.setBorderPainted(false);
        jBn3.setFocusPainted(false);
        jBn3.setRequestFocusEnabled(false);
        jBn3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn3ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn3);

        jBnticketR.setBackground(new java.awt.Color(162, 222, 208));
        jBnticketR.setText("TR");
        jBnticketR.setBorderPainted(false);
        jBnticketR.setFocusPainted(false);
        jBnticketR.setRequestFocusEnabled(false);
        jBnticketR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnticketRActionPerformed(evt);
            }
        });
        jPanel12.add(jBnticketR);

        jBn0.setBackground(new java.awt.Color(0, 153, 204));
        jBn0.setText("0");
        jBn0.setBorderPainted(false);
        jBn0.setFocusPainted(false);
        jBn0.setRequestFocusEnabled(false);
        jBn0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBn0ActionPerformed(evt);
            }
        });
        jPanel12.add(jBn0);

        jBnpoint.setBackground(new java.awt.Color(0, 153, 204));
        jBnpoint.setText(".");
        jBnpoint.setBorderPainted(false);
        jBnpoint.setFocusPainted(false);
        jBnpoint.setRequestFocusEnabled(false);
        jBnpoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnpointActionPerformed(evt);
            }
        });
        jPanel12.add(jBnpoint);

        jBnback.setBackground(new java.awt.Color(0, 153, 204));
        jBnback.setText("<");
        jBnback.setBorderPainted(false);
        jBnback.setFocusPainted(false);
        jBnback.setRequestFocusEnabled(false);
        jBnback.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnbackActionPerformed(evt);
            }
        });
        jPanel12.add(jBnback);

        jBnCheque.setBackground(new java.awt.Color(162, 222, 208));
        jBnCheque.setText("<html>CHE<br>QUE</html>");
        jBnCheque.setBorderPainted(false);
        jBnCheque.setFocusPainted(false);
        jBnCheque.setRequestFocusEnabled(false);
        jBnCheque.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBnChequeActionPerformed(evt);
            }
        });
        jPanel12.add(jBnCheque);

        jPanel11.add(jPanel12, java.awt.BorderLayout.CENTER);

        jPanelpaymentTotal.add(jPanel11, java.awt.BorderLayout.CENTER);

        jPanelManage.add(jPanelpaymentTotal);

        jPanel2.add(jPanelManage, java.awt.BorderLayout.SOUTH);

        jPanel8.add(jPanel2, java.awt.BorderLayout.LINE_END);

        add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanelTitle.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));
        jPanelTitle.setPreferredSize(new java.awt.Dimension(974, 50));
        jPanelTitle.setLayout(new javax.swing.BoxLayout(jPanelTitle, javax.swing.BoxLayout.LINE_AXIS));

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setText("Commandes en Livraison");
        jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelTitle.add(jLabel1);

        jPanel6.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel13.setPreferredSize(new java.awt.Dimension(774, 35));
        jPanel13.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // These placeholder items are replaced in activate by the filter entry and the livreur
        // names.
        jListLivreurs.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jListLivreurs.setPreferredSize(new java.awt.Dimension(190, 30));
        jPanel13.add(jListLivreurs, new org.netbeans.lib.awtextra.AbsoluteConstraints(790, 0, 348, -1));

        jPanel6.add(jPanel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1141, 30));

        jPanelTitle.add(jPanel6);

        add(jPanelTitle, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void m_encaisserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m_encaisserActionPerformed
        // ticket no vacio...
        if (ticketCurrent.getLinesCount() > 0) {
            // The customer display shows the ticket total before the payment dialog opens.
            displyCustomer.display("Total : " + ticketCurrent.printTotal(), "Merci", ticketCurrent, null);
            JPaymentDialog paimentdialog = new JPaymentDialog(new Frame(), this, true, getComponentOrientation());
            // The ticket's transaction id is handed to the dialog before it is shown.
            paimentdialog.setTransactionID(ticketCurrent.getTransactionID());
            // A ticket with a positive total goes through the payment dialog. Any other total is
            // marked paid straight away without one, then the list reloads.
            if (ticketCurrent.getTotal() > 0) {
                // showDialog returns false when the dialog is left without confirming. In that
                // case no payments are set, nothing is saved and the list is not reloaded.
                if (paimentdialog.showDialog(ticketCurrent, dlSales)) {
                    ticketCurrent.setPayments(paimentdialog.getSelectedPayments());
                    try {
                        dlSales.paidTicketAttente(ticketCurrent, m_App.getInventoryLocation());
                        PrinterHelper printer = new PrinterHelper();

                        for (PaymentInfo paymentInfo : paimentdialog.getSelectedPayments()) {
                            // An avoir is printed for each "Ticket Resto" payment whose paid
                            // amount covers the whole ticket total, using that payment's change
                            // and the header read when the row was selected.
                            if ("Ticket Resto".equals(paymentInfo.getName()) && paymentInfo.getPaid() >= ticketCurrent.getTotal()) {
                                printer.printAvoir(paymentInfo.getChange(),enteteTicket);
                            }
                        }

                        // Reloading rebuilds the table and totals and resets the selection and
                        // buttons.
                        loadOrder();
                    } catch (BasicException ex) {
                        Logger.getLogger(JPanelOrderAttente.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            } else {
                try {
                    dlSales.paidTicketAttente(ticketCurrent, m_App.getInventoryLocation());
                    loadOrder();
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelOrderAttente.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }//GEN-LAST:event_m_encaisserActionPerformed

    private void m_majActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m_majActionPerformed
        // The ticket is stored in AppLocal.ticket, and then the ticket panel task is shown. The
        // view fields are updated only after showTask returns: view_back takes the previous
        // view_current, and view records this panel's class name.
        AppLocal.ticket = ticketCurrent;
        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelTicket");
        AppLocal.view_back = AppLocal.view_current;
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelTicket";
        AppLocal.view = "com.telvozo.pos.sales.JPanelOrderLivraison";
    }//GEN-LAST:event_m_majActionPerformed

    private void m_cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m_cancelActionPerformed
        // The dialog is modal, so the method returns only after "ok" disposes it or the window is
        // closed. Closing the window cancels nothing.
        final JDialog dialog = new JDialog(new JFrame(), true);

        dialog.setTitle("annuler la commande");
        try {
            dialog.setIconImage(ImageIO.read(getClass().getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")));
        } catch (IOException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }

        final JTextArea textReason = new JTextArea();
        JButton btnCancel = new JButton("ok");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    // The reason is the text area's content and may be empty. The current user's
                    // id goes with it, and the list reloads after the cancel. The dialog is
                    // disposed whether or not the call threw.
                    dlSales.cancelOrder(ticketCurrent, textReason.getText(), m_App.getAppUserView().getUser().getId());
                    loadOrder();
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelOrderAttente.class.getName()).log(Level.SEVERE, null, ex);
                }
                dialog.dispose();
            }
        });

        JPanel panelBody = new JPanel();
        JPanel panelComment = new JPanel();
        JPanel panelButton = new JPanel();
        JPanel panelHeader = new JPanel();
        JPanel panelBefore = new JPanel();
        JPanel panelAfter = new JPanel();

        JLabel labelReason = new JLabel("raison d'annulation");

        panelHeader.setLayout(new BorderLayout());
        dialog.setPreferredSize(new Dimension(500, 200));

        panelHeader.setPreferredSize(new Dimension(480, 40));
        panelHeader.add(labelReason, BorderLayout.CENTER);

        panelBody.setLayout(new BorderLayout());

        panelComment.setLayout(new BorderLayout());
        panelButton.setLayout(new BorderLayout());

        panelComment.add(textReason, BorderLayout.CENTER);
        btnCancel.setPreferredSize(new Dimension(100, 40));
        panelButton.add(btnCancel, BorderLayout.LINE_END);
        panelButton.setPreferredSize(new Dimension(480, 50));
        // panelAfter and panelBefore act as 10-pixel margins on the west and east sides of the
        // form.
        panelAfter.setPreferredSize(new Dimension(10, 200));
        panelBefore.setPreferredSize(new Dimension(10, 200));
        JPanel panelCancel = new JPanel();
        panelCancel.setLayout(new BorderLayout());
        panelCancel.add(panelHeader, BorderLayout.NORTH);
        panelCancel.add(panelComment, BorderLayout.CENTER);
        panelCancel.add(panelButton, BorderLayout.SOUTH);

        dialog.add(panelCancel, BorderLayout.CENTER);
        dialog.add(panelAfter, BorderLayout.WEST);
        dialog.add(panelBefore, BorderLayout.EAST);
        dialog.pack();

        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }//GEN-LAST:event_m_cancelActionPerformed

    private void m_printActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m_printActionPerformed
        // Prints the order tickets for the last selected ticket, with its lines as loaded at
        // selection time, passing its order number and an empty string.
        PrinterHelper printer = new PrinterHelper();
        printer.printOrderTickets(ticketCurrent.getNumero_order(), ticketCurrent, "");
    }//GEN-LAST:event_m_printActionPerformed

    /**
     * Toggles the keypad panel. Closing it sets the manage panel to 150 with buttons or 50
     * without. Opening it sets 350 with buttons or 250 without.
     */
    private void paiementActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_paiementActionPerformed
        if (displayPayment) {
            displayPayment = false;
            jPanelpaymentTotal.setVisible(false);
            if (displayBtn) {
                jPanelManage.setPreferredSize(new Dimension(400, 150));
            } else {
                jPanelManage.setPreferredSize(new Dimension(400, 50));
            }

        } else {
            if (displayBtn) {
                jPanelManage.setPreferredSize(new Dimension(400, 350));
            } else {
                jPanelManage.setPreferredSize(new Dimension(400, 250));
            }

            displayPayment = true;
            jPanelpaymentTotal.setVisible(true);
            // On opening, remaining is set to the full total of the checked tickets. Entries
            // already in m_aPaymentInfo are not subtracted here, whereas the checkbox listener
            // subtracts them.
            if (ticketsChoisi.size() > 0) {
                changeStatus(true);
                jPanelpaymentTotal.setVisible(true);
                double total = 0.0;
                for (TicketInfo ticketInfo : ticketsChoisi) {
                    total += ticketInfo.getTotalOrder();
                }
                totalPayment = total;
                remaining = total;
                jLabelReste.setText("Reste :    " + Formats.CURRENCY.formatValue(total));
            } else {
                changeStatus(false);
                jLabelReste.setText("");
            }

        }
    }//GEN-LAST:event_paiementActionPerformed

    /**
     * Splits the keypad payments across the checked tickets, marks each ticket paid, reloads, and
     * resets the payment state. If remaining is not exactly zero or no payment exists, the click
     * does nothing.
     */
    private void jBntValiderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBntValiderActionPerformed
        if (ticketsChoisi.size() > 0) {
            // Settlement runs only when the keypad has brought remaining to zero (it is kept
            // rounded to the cent) and at least one payment exists.
            if (remaining == 0 && m_aPaymentInfo.size() > 0) {

                // Tickets take payments in list order. For example, with tickets A 12.00 and B
                // 8.00 and payments cash 15.00 and CB 5.00: A takes 12.00 cash (3.00 left), then B
                // takes 3.00 cash and 5.00 CB.
                for (TicketInfo ticketInfo : ticketsChoisi) {

                    double totalTopaid = ticketInfo.getTotalOrder();
                    List<PaymentInfo> payments = new ArrayList<>();
                    for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                        // An entry already spent to 0.0 by earlier tickets is skipped.
                        if (paymentInfo.getPaid() == 0.0) {
                            continue;
                        }
                        // When one entry covers what is left of the ticket, that amount is taken
                        // from it and recorded, and the break moves on to the next ticket with the
                        // rest of the entry kept.
                        if (totalTopaid <= paymentInfo.getPaid()) {
                            paymentInfo.setPaid(paymentInfo.getPaid() - totalTopaid);
                            PaymentInfo payment = null;
                            // The cases must match the names that getName() returns for the
                            // payments built in addPayment. loadPayment compares against "Ticket
                            // Resto" in the same way.
                            switch (paymentInfo.getName()) {
                                case "cash":
                                    payment = new PaymentInfoCash_original(totalTopaid, totalTopaid);
                                    break;
                                case "Ticket Resto":
                                    payment = new PaymentInfoTicket(totalTopaid, totalTopaid);

                                    break;
                                case "cheque":
                                    payment = new PaymentInfoTicket_1(totalTopaid, "cheque", totalTopaid);

                                    break;
                                case "CB":
                                    payment = new PaymentInfoTicket_1(totalTopaid, "CB", totalTopaid);
                                    break;
                            }
                            payments.add(payment);
                            break;
                        } else {
                            // this payment is used up by the ticket
                            double paidPart = paymentInfo.getPaid();
                            totalTopaid = totalTopaid - paidPart;
                            paymentInfo.setPaid(0.0);
                            PaymentInfo payment = null;
                            switch (paymentInfo.getName()) {
                                case "cash":
                                    payment = new PaymentInfoCash_original(paidPart, paidPart);
                                    break;
                                case "Ticket Resto":
                                    payment = new PaymentInfoTicket(paidPart, paidPart);
                                    break;
                                case "cheque":
                                    payment = new PaymentInfoTicket_1(paidPart, "cheque", paidPart);
                                    break;
                                case "CB":
                                    payment = new PaymentInfoTicket_1(paidPart, "CB", paidPart);
                                    break;
                            }
                            payments.add(payment);
                        }

                    }

                    // The split payments are set on each ticket before any ticket is saved below.
                    ticketInfo.setPayments(payments);

                }
                // Every selected ticket is marked paid before the list is reloaded. If one call
                // throws, the remaining tickets are still marked, the list is reloaded and the
                // user is told.
                boolean failed = false;
                for (TicketInfo ticketInfo : ticketsChoisi) {
                    try {
                        dlSales.paidTicketAttente(ticketInfo, m_App.getInventoryLocation());
                    } catch (BasicException ex) {
                        failed = true;
                        Logger.getLogger(JPanelOrderLivraison.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                try {
                    loadOrder();
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelOrderLivraison.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (failed) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "erreur lors de l'encaissement de certaines commandes.", 1500, NPosition.CENTER);
                }

                // Checked tickets and payments are cleared, the payment panel is rebuilt empty and
                // the keypad disabled. loadOrder has already emptied ticketsChoisi through
                // afterLoadOrder.
                ticketsChoisi.clear();
                m_aPaymentInfo.clear();
                this.loadPayment();
                changeStatus(false);

            }

        } else {
            // With no ticket checked, only an error notice is shown.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de sélectionner les commande à encaisser.", 1500, NPosition.CENTER);

        }
    }//GEN-LAST:event_jBntValiderActionPerformed

    private void jBnCashActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnCashActionPerformed
        if (!this.price.getText().isEmpty()) {
            // The entry label is changed only by the keypad, so it holds digits and at most one
            // dot that is never first, and parseDouble accepts it; "7." parses as 7.0. Entries
            // above remaining are capped; for example, 12.5 against 10.00 adds 10.00.
            double paid = Double.parseDouble(this.price.getText());
            if (paid > 0.0) {
                if (paid > remaining) {
                    this.addPayment("cash", remaining);
                } else {
                    this.addPayment("cash", paid);
                }
            }
        }
    }//GEN-LAST:event_jBnCashActionPerformed

    private void jBnCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnCBActionPerformed
        if (!this.price.getText().isEmpty()) {
            // Same flow as cash with type "cb": a positive entry is capped at remaining and passed
            // to addPayment.
            double paid = Double.parseDouble(this.price.getText());
            if (paid > 0.0) {
                if (paid > remaining) {
                    this.addPayment("cb", remaining);
                } else {
                    this.addPayment("cb", paid);
                }
            }
        }
    }//GEN-LAST:event_jBnCBActionPerformed

    private void jBnticketRActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnticketRActionPerformed
        if (!this.price.getText().isEmpty()) {
            // Same flow as cash with type "ticketresto", which addPayment turns into a
            // PaymentInfoTicket.
            double paid = Double.parseDouble(this.price.getText());
            if (paid > 0.0) {
                if (paid > remaining) {
                    this.addPayment("ticketresto", remaining);
                } else {
                    this.addPayment("ticketresto", paid);
                }
            }
        }
    }//GEN-LAST:event_jBnticketRActionPerformed

    private void jBnChequeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnChequeActionPerformed
        if (!this.price.getText().isEmpty()) {
            // Same flow as cash with type "cheque": a positive entry is capped at remaining and
            // passed to addPayment.
            double paid = Double.parseDouble(this.price.getText());
            if (paid > 0.0) {
                if (paid > remaining) {
                    this.addPayment("cheque", remaining);
                } else {
                    this.addPayment("cheque", paid);
                }
            }
        }
    }//GEN-LAST:event_jBnChequeActionPerformed

    private void jBnt7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnt7ActionPerformed
        // Each digit button appends its character to the entry label. The length of the entry is
        // not limited.
        this.price.setText(this.price.getText() + "7");
    }//GEN-LAST:event_jBnt7ActionPerformed

    private void jBnt8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnt8ActionPerformed
        this.price.setText(this.price.getText() + "8");
    }//GEN-LAST:event_jBnt8ActionPerformed

    private void jBn9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn9ActionPerformed
        this.price.setText(this.price.getText() + "9");
    }//GEN-LAST:event_jBn9ActionPerformed

    private void jBn4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn4ActionPerformed
        this.price.setText(this.price.getText() + "4");
    }//GEN-LAST:event_jBn4ActionPerformed

    private void jBn5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn5ActionPerformed
        this.price.setText(this.price.getText() + "5");
    }//GEN-LAST:event_jBn5ActionPerformed

    private void jBn6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn6ActionPerformed
        this.price.setText(this.price.getText() + "6");
    }//GEN-LAST:event_jBn6ActionPerformed

    private void jBn1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn1ActionPerformed
        this.price.setText(this.price.getText() + "1");
    }//GEN-LAST:event_jBn1ActionPerformed

    private void jBn2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn2ActionPerformed
        this.price.setText(this.price.getText() + "2");
    }//GEN-LAST:event_jBn2ActionPerformed

    private void jBn3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn3ActionPerformed
        this.price.setText(this.price.getText() + "3");
    }//GEN-LAST:event_jBn3ActionPerformed

    private void jBn0ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBn0ActionPerformed
        this.price.setText(this.price.getText() + "0");
    }//GEN-LAST:event_jBn0ActionPerformed

    private void jBnpointActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnpointActionPerformed
        // A dot is allowed only after at least one digit, so the entry never starts with ".", and
        // only once.
        if (this.price.getText().length() >= 1 && !this.price.getText().contains(".")) {

            this.price.setText(this.price.getText() + ".");
        }
    }//GEN-LAST:event_jBnpointActionPerformed

    private void jBnbackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBnbackActionPerformed
        // Removes the last character, and does nothing on an empty entry. Removing a dot lets the
        // point key add one again.
        if (this.price.getText().length() >= 1) {
            this.price.setText(this.price.getText().substring(0, this.price.getText().length() - 1));
        }
    }//GEN-LAST:event_jBnbackActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jBn0;
    private javax.swing.JButton jBn1;
    private javax.swing.JButton jBn2;
    private javax.swing.JButton jBn3;
    private javax.swing.JButton jBn4;
    private javax.swing.JButton jBn5;
    private javax.swing.JButton jBn6;
    private javax.swing.JButton jBn9;
    private javax.swing.JButton jBnCB;
    private javax.swing.JButton jBnCash;
    private javax.swing.JButton jBnCheque;
    private javax.swing.JButton jBnback;
    private javax.swing.JButton jBnpoint;
    private javax.swing.JButton jBnt7;
    private javax.swing.JButton jBnt8;
    private javax.swing.JButton jBntValider;
    private javax.swing.JButton jBnticketR;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelAvoir;
    private javax.swing.JLabel jLabelCB;
    private javax.swing.JLabel jLabelCach;
    private javax.swing.JLabel jLabelCheque;
    private javax.swing.JLabel jLabelReste;
    private javax.swing.JLabel jLabelTicketResto;
    private javax.swing.JLabel jLabelTileCB;
    private javax.swing.JLabel jLabelTileCach;
    private javax.swing.JLabel jLabelTitleAvoir;
    private javax.swing.JLabel jLabelTitleCheque;
    private javax.swing.JLabel jLabelTitleCredit;
    private javax.swing.JComboBox<String> jListLivreurs;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelAvoir;
    private javax.swing.JPanel jPanelCB;
    private javax.swing.JPanel jPanelCach;
    private javax.swing.JPanel jPanelCheque;
    private javax.swing.JPanel jPanelCredit;
    private javax.swing.JPanel jPanelManage;
    private javax.swing.JPanel jPanelTitle;
    private javax.swing.JPanel jPanelTypePayments;
    private javax.swing.JPanel jPanelpaymentTotal;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTableDetails;
    private javax.swing.JTable jTableOrders;
    private javax.swing.JButton m_cancel;
    private javax.swing.JButton m_encaisser;
    private javax.swing.JButton m_maj;
    private javax.swing.JButton m_print;
    private javax.swing.JButton paiement;
    /**
     * price is a JLabel, so keyboard typing does not reach it and only the keypad handlers and
     * addPayment change its text.
     */
    private javax.swing.JLabel price;
    // End of variables declaration//GEN-END:variables

}
