/*
 * Swing screen for a point-of-sale register: it lists the orders taken since the register was
 * opened, lists the stored Z closings for a chosen month and year, and offers X reports plus
 * daily, monthly and annual closings. init looks up the data-logic beans, builds the table models
 * and fills the month and year pickers. activate then reads the current register and its
 * pending-order count, and refreshes both tables through loadOrder and loadCaisseZ. loadOrder also
 * caches revenue, payment, user and tax totals in fields that the three closing handlers copy into
 * a CaisseZ, store and print, so activate must run before any closing. Selecting an order row sets
 * currentOrder, which the cancel, detail and reprint buttons act on.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.models.RankCategory;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.DataLogicItems;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.DataLogicStats;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.forms.JPanelFermeture;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.MonthInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.ticket.orderPaymentInfo;
import com.telvozo.pos.util.ArchivageUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.InactivityListener;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.ProDefaultTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Acts both as a view and as an application bean; getBean and getComponent both hand back this
 * same instance.
 */
public class JPanelHistoriqueCaisse extends javax.swing.JPanel implements JPanelView, BeanFactoryApp {

    /**
     * Statistics access, also given to dlSales in init; the closing handlers use it to fetch
     * category ranking and hourly sales for the synthesis printout.
     */
    private DataLogicStats dlStats;
    /**
     * Ticket parser built in init from the app's ticket device and dlSystem.
     */
    private TicketParser m_TTP;
    /**
     * Order table model, replaced by a ProDefaultTableModel in init; its column set depends on
     * AppLocal.displayTable.
     */
    protected DefaultTableModel modelOrder;
    protected DefaultTableModel modelDetail;
    /**
     * Z-closing table model; row i holds caisses.get(i), which the click handler relies on.
     */
    protected DefaultTableModel modelCaisse;
    protected AppView m_App;
    protected DataLogicSystem dlSystem;
    protected DataLogicSales dlSales;
    protected DataLogicItems dlItems;
    private Action logout;
    private InactivityListener listener;
    private Integer delay = 0;
    protected TicketsEditor m_panelticket;
    /**
     * Orders of the open register as loaded by loadOrder; row i of jTableOrders shows
     * tickts.get(i), so the selection listener indexes this list directly with the selected row.
     */
    private List<TicketInfo> tickts;
    /**
     * Z closings for the selected month and year, in the same order as the rows of jTablecaisses.
     */
    private List<CaisseZ> caisses;
    /**
     * Payments read by loadOrder and passed as-is to both closing printouts.
     */
    private List<PaymentLine> payments;
    private List<orderPaymentInfo> paymentsMonth;
    /**
     * Shared static formatters give every date cell the day-month-year form and every time cell
     * the hours:minutes form.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    private Double cash;
    private Double card;
    private Double cheque;
    private Double free;
    private Double debt;
    private Double cashMonth;
    private Double cardMonth;
    private Double chequeMonth;
    private Double freeMonth;
    private Double debtMonth;
    private int countOrder;
    private Double totalOrder;
    /**
     * Row indexes of cancelled orders; the cancel renderer holds this same list object, so
     * loadOrder clears and refills it before each repaint.
     */
    private List<Integer> listCancel;
    private Date date;
    private int numberOrderMonth;
    private Double totalOrderMonth;
    private List<MonthInfo> listMonths;
    private MonthInfo month;
    private int year;
    private PaymentsModel m_PaymentsDay = null;
    private PaymentsModel m_PaymentsMonth = null;
    /**
     * Register returned for AppLocal.token in activate; null when there is none, which leaves all
     * closing buttons disabled.
     */
    private CaisseInfo caisse;
    /**
     * Order picked in jTableOrders, with its lines and external lines attached; null after
     * loadOrder until a row is selected again.
     */
    private TicketInfo currentOrder;
    /**
     * Count of pending orders read in activate; any value above zero blocks the three closings.
     */
    private int orderPending;
    /**
     * Sum of the pre-tax amounts over allTaxes, recomputed by loadOrder and stored in the CaisseZ
     * as its HT amount.
     */
    private double htAmount;
    /**
     * Sum of the tax amounts over allTaxes, also stored in the CaisseZ and printed at closing.
     */
    private double taxAmount;
    private double ttcAmount;
    /**
     * Net revenue from dlSales.getCA(); closings store it as the CaisseZ TTC amount and print it.
     */
    private double caNet;
    /**
     * Per-tax totals from getTaxeByDate; allTaxes starts with these same objects, so merging
     * updates both lists.
     */
    private List<TaxeLine> taxes;
    /**
     * Extra per-tax totals from getTaxeDiversByDate, folded into allTaxes by tax id.
     */
    private List<TaxeLine> taxesDivers;
    /**
     * Merged tax lines: one entry per distinct id from taxes, followed by ids found only in
     * taxesDivers.
     */
    private List<TaxeLine> allTaxes;
    /**
     * Order count from getNbOrder, printed on the closing ticket.
     */
    private Integer m_iSales;
    /**
     * Revenue per user from getCAbyUser, used by both closing printouts.
     */
    private List<UserCaisseInfo> users;
    /**
     * Revenue of cancelled orders from getCACanceled, printed at closing.
     */
    private double caCanceled;
    /**
     * Ticket header for currentOrder, loaded on selection and reloaded after each reprint.
     */
    private EnteteInfo entetTicket;
    /**
     * Read once in init; it stays null if that read fails and is then passed as null to
     * printCloseCaisse.
     */
    private MarqueNFC marqueNF;
    /**
     * Shared OKeenProject instance used to detach cancelled orders when online stats are enabled.
     */
    private OKeenProject m_keenProject = null;

    /**
     * Creates new form JPanelHistoriqueCaisse
     */
    public JPanelHistoriqueCaisse() {

        // initComponents must run first, because it creates the buttons styled below.
        initComponents();
        jResetJ.setForeground(Color.BLACK);
        jResetJ.setBackground(Color.WHITE);
        // One compound border, a black line plus 5 px top and bottom and 15 px left and right
        // padding, is shared by all six report and closing buttons.
        Border line = new LineBorder(Color.BLACK);
        Border margin = new EmptyBorder(5, 15, 5, 15);
        Border compound = new CompoundBorder(line, margin);
        jResetJ.setBorder(compound);

        jPrintCaisse.setForeground(Color.BLACK);
        jPrintCaisse.setBackground(Color.WHITE);
        jPrintCaisse.setBorder(compound);

        jResetM.setForeground(Color.BLACK);
        jResetM.setBackground(Color.WHITE);
        jResetM.setBorder(compound);

        jResetA.setForeground(Color.BLACK);
        jResetA.setBackground(Color.WHITE);
        jResetA.setBorder(compound);

        jPrintMonth.setForeground(Color.BLACK);
        jPrintMonth.setBackground(Color.WHITE);
        jPrintMonth.setBorder(compound);

        jPrintDay.setForeground(Color.BLACK);
        jPrintDay.setBackground(Color.WHITE);
        jPrintDay.setBorder(compound);

    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        // Beans are looked up by fully qualified class name, and the results are cast to the
        // expected type.
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.pos.forms.DataLogicSystem");
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        dlStats = (DataLogicStats) m_App.getBean("com.telvozo.pos.forms.DataLogicStats");
        dlItems = (DataLogicItems) m_App.getBean("com.telvozo.pos.forms.DataLogicItems");
        // Links dlSales to dlStats before any sales query runs.
        dlSales.setDlStats(dlStats);
        // A failure here is only logged and marqueNF stays null.
        try {
            marqueNF = dlSales.getMarqueNF();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
        }
        m_TTP = new TicketParser(m_App.getDeviceTicket(), dlSystem);
        modelOrder = new ProDefaultTableModel();
        modelCaisse = new ProDefaultTableModel();
        modelDetail = new ProDefaultTableModel();

        // Tall rows for touch use; jTablecaisses gets the same height below.
        jTableOrders.setRowHeight(40);

        // Selection listener that turns a table row into currentOrder and shows or hides the three
        // order buttons.
        jTableOrders.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a drag, so lines are loaded once per final
                // selection.
                if (!e.getValueIsAdjusting()) {
                    int row = jTableOrders.getSelectedRow();

                    if (row != -1) {
                        // Relies on row order matching tickts, which holds because loadOrder adds
                        // rows in list order and no sorter is set.
                        currentOrder = tickts.get(row);
                        try {
                            // Joins the regular lines with the external lines of the order into
                            // one list before attaching them to the order.
                            List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
                            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
                            lines.addAll(linesExterne);
                            currentOrder.setLines(lines);
                            entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Cancelled and refunded orders cannot be cancelled again, so only Detail
                        // and Print stay visible for them.
                        if ("cancel".equals(currentOrder.getStatus()) || "Refund".equals(currentOrder.getStatus())) {
                            jCancel.setVisible(false);
                        } else {
                            jCancel.setVisible(true);
                        }
                        jDetail.setVisible(true);
                        jPrint.setVisible(true);
                    } else {
                        jCancel.setVisible(false);
                        jDetail.setVisible(false);
                        jPrint.setVisible(false);
                    }
                }
            }
        });

        currentOrder = null;

        // The table-number column is included unless displayTable is set to something other than
        // "yes"; loadOrder tests the same condition to build 7 or 8 cells, so both places must
        // stay in step.
        if (AppLocal.displayTable != null && !"yes".equals(AppLocal.displayTable)) {
            String[] columnsOrders = {"N°", "Date", "Heure", "Type", "Etat", "Total", "Serveur"};
            modelOrder.setColumnIdentifiers(columnsOrders);
        } else {
            String[] columnsOrders = {"N°", "N° table", "Date", "Heure", "Type", "Etat", "Total", "Serveur"};
            modelOrder.setColumnIdentifiers(columnsOrders);
        }

        jTableOrders.setModel(modelOrder);

        String[] columnsCaisses = {"Date ouverture", "Heure Ouverture", "Date Fermeture", "Heure Fermeture", "Ouverte par", "Fermée par", "HT", "TVA", "TTC"};
        modelCaisse.setColumnIdentifiers(columnsCaisses);

        jTablecaisses.setModel(modelCaisse);
        jTablecaisses.setRowHeight(40);

        // Lists start empty so that a closing or a row click before the first load finds no stale
        // data.
        tickts = new ArrayList<>();
        caisses = new ArrayList<>();
        payments = new ArrayList<>();
        paymentsMonth = new ArrayList<>();

        users = new ArrayList<>();

        countOrder = 0;
        totalOrder = 0.0;
        totalOrderMonth = 0.0;
        listCancel = new ArrayList<>();
        numberOrderMonth = 0;

        // Month ids run 1 to 12 and are passed as-is to getCaisseZ with the chosen year.
        listMonths = new ArrayList<>();
        listMonths.add(new MonthInfo(1, "Janvier"));
        listMonths.add(new MonthInfo(2, "Février"));
        listMonths.add(new MonthInfo(3, "Mars"));
        listMonths.add(new MonthInfo(4, "Avril"));
        listMonths.add(new MonthInfo(5, "Mai"));
        listMonths.add(new MonthInfo(6, "Juin"));
        listMonths.add(new MonthInfo(7, "Juillet"));
        listMonths.add(new MonthInfo(8, "Aôut"));
        listMonths.add(new MonthInfo(9, "Septembre"));
        listMonths.add(new MonthInfo(10, "Octobre"));
        listMonths.add(new MonthInfo(11, "Novembre"));
        listMonths.add(new MonthInfo(12, "Décembre"));

        // Date.getMonth is 0-based, hence the +1 when matching the current month to a MonthInfo
        // id.
        Date dateJour = new Date();

        month = null;
        for (MonthInfo mois : listMonths) {
            if (dateJour.getMonth() + 1 == mois.getId()) {
                month = mois;
            }
        }
        // Adding items fires the combo boxes' action listeners, which call loadCaisseZ; that
        // method does nothing until both a month and a year are selected.
        jlistMonth.removeAllItems();

        for (MonthInfo mois : listMonths) {
            jlistMonth.addItem(mois);
        }
        jlistMonth.setSelectedItem(month);
        // Date.getYear counts from 1900; the year box lists the current year first and then the
        // nine before it, so it has ten entries.
        int firstYear = dateJour.getYear() + 1900;
        for (int i = firstYear; i > firstYear - 10; i--) {
            jlistYear.addItem(i);
        }

        jlistYear.setSelectedItem(firstYear);
        allTaxes = new ArrayList<>();
        // The stats project gets dlItems before any order can be cancelled.
        m_keenProject = OKeenProject.getInstance();
        m_keenProject.setDlItems(dlItems);

        // An annual closing blocks the monthly and daily ones, and a monthly closing blocks the
        // daily one; activate applies the same rule again and also requires a register.
        jResetA.setEnabled(!dlItems.isClotured("a"));
        jResetM.setEnabled(!dlItems.isClotured("m") && !dlItems.isClotured("a"));
        jResetJ.setEnabled(!dlItems.isClotured("j") && !dlItems.isClotured("m") && !dlItems.isClotured("a"));
    }

    // Paints the rows of cancelled orders in red
    private static class colorCancelCellRenderer extends DefaultTableCellRenderer {

        /**
         * Row indexes to paint red; this is the caller's list itself, so later changes to it show
         * on the next repaint.
         */
        private final List<Integer> ticketsCancel;

        public colorCancelCellRenderer(List<Integer> ticketsCancel) {
            this.ticketsCancel = ticketsCancel;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The default renderer sets text, selection colours and focus first; only the
            // foreground colour is changed afterwards.
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            // Linear scan of the cancelled rows; for example, with list [2, 5], rows 2 and 5 are
            // red and every other row is black.
            int found = -1;
            for (Integer ticket : ticketsCancel) {
                if (row == ticket) {
                    found = 1;
                }
            }
            // The foreground is set in both branches because the renderer component is reused from
            // cell to cell, and a red colour would otherwise carry over to the next cell.
            if (found == 1) {

                c.setForeground(Color.red);
            } else {
                c.setForeground(Color.BLACK);
            }

            return c;
        }
    }

    /**
     * Reloads the open register's figures and orders, then rebuilds the order table; it also
     * resets currentOrder and hides the order buttons, since the selected row may no longer exist.
     */
    public void loadOrder() throws BasicException {
        jCancel.setVisible(false);
        jDetail.setVisible(false);
        jPrint.setVisible(false);
        currentOrder = null;
        // These totals are cached for the closing handlers, so they reflect the state at the last
        // call of this method.
        caNet = dlSales.getCA();
        users = dlSales.getCAbyUser();
        payments = dlSales.loadPayment();
        caCanceled = dlSales.getCACanceled();
        m_iSales = dlSales.getNbOrder();

        // The list is rebuilt on each call; without clear, the tax lines would accumulate across
        // reloads.
        allTaxes.clear();
        taxes = dlSales.getTaxeByDate();
        taxesDivers = dlSales.getTaxeDiversByDate();
        // allTaxes now holds the same objects as taxes at the same indexes, which is why an index
        // found in taxes can be used on allTaxes.
        allTaxes.addAll(taxes);

        // Merges each extra tax line into the entry with the same id, or appends it. Example:
        // taxes holds A with HT 100 and tax 20; taxesDivers holds A with HT 50 and tax 10, and B
        // with HT 30; the result is A with HT 150 and tax 30, followed by B.
        for (TaxeLine taxeDiver : taxesDivers) {
            int found = -1;
            int j = 0;
            for (TaxeLine taxe : taxes) {
                if (taxeDiver.getId().equals(taxe.getId())) {
                    found = j;
                }
                j++;
            }
            // No tax line with this id exists in taxes, so the extra line is kept as a new entry.
            if (found == -1) {
                allTaxes.add(taxeDiver);
            } else {
                // Because allTaxes.get(found) and taxes.get(found) are the same object, this adds
                // the extra amounts to the stored ones in place; a second extra line with the same
                // id adds on top of the first.
                allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
                allTaxes.get(found).setTotal(taxes.get(found).getTotal() + taxeDiver.getTotal());
                allTaxes.get(found).setTax(taxes.get(found).getTax() + taxeDiver.getTax());
            }
        }
        // Totals over the merged list; with the example above, htAmount is 180 and taxAmount is 30
        // plus B's tax.
        this.htAmount = 0.0;
        this.taxAmount = 0.0;
        for (TaxeLine allTaxe : allTaxes) {
            this.htAmount = this.htAmount + allTaxe.getHt();
            this.taxAmount = this.taxAmount + allTaxe.getTax();
            
        }
        // The cancelled rows and both counters are reset so they describe only the list loaded
        // next.
        listCancel.clear();
        tickts = dlSales.loadBydateOpen();
        modelOrder.setRowCount(0);
        modelDetail.setRowCount(0);
        countOrder = 0;
        totalOrder = 0.0;

        // The panel holds either the scroll pane or the empty-state label, swapped by removeAll
        // and add; revalidate and repaint make the change appear.
        if (tickts.size() > 0) {
            jPanelTableHistory.removeAll();
            jPanelTableHistory.add(jScrollPane1, BorderLayout.CENTER);
            jScrollPane1.setVisible(true);
            jOrderEmpty.setVisible(false);
            jPanelTableHistory.revalidate();
            jPanelTableHistory.repaint();
            if (AppLocal.displayTable != null && !"yes".equals(AppLocal.displayTable)) {

                // A single array is reused for every row, because DefaultTableModel.addRow copies
                // its values into a new row.
                Object[] rowData = new Object[7];
                for (int i = 0; i < tickts.size(); i++) {

                    rowData[0] = tickts.get(i).getNumero_order();
                    rowData[1] = dateFormatter.format(tickts.get(i).getDate());
                    rowData[2] = timeFormatter.format(tickts.get(i).getDate());
                    rowData[3] = tickts.get(i).getType();

                    // A null status leaves the state cell as it was set for the previous row.
                    if (tickts.get(i).getStatus() != null) {
                        switch (tickts.get(i).getStatus()) {
                            case "livre":
                                rowData[4] = "Livrée";
                                break;
                            case "paid":
                                rowData[4] = "Terminée";
                                break;
                            case "cancel":
                                if (tickts.get(i).getReason_cancel() != null) {
                                    rowData[4] = "Annulée" + " (" + tickts.get(i).getReason_cancel() + ")";
                                } else {
                                    rowData[4] = "Annulée";
                                }
                                break;
                            case "pending":
                                rowData[4] = "En cours";
                                break;
                            case "Refund":
                                rowData[4] = "remboursement";
                                break;
                            default:
                                break;
                        }
                    }

                    // Total cell as text from the order; the numeric total is summed separately
                    // below.
                    rowData[5] = tickts.get(i).printTotalOrder();
                    rowData[6] = tickts.get(i).getUser().getName();

                    modelOrder.addRow(rowData);
                    // Only paid orders count toward the footer. Example: paid 10, paid 15 and a
                    // cancelled 8 give a count of 2 and a total of 25, and row 2 is marked as
                    // cancelled.
                    if ("paid".equals(tickts.get(i).getStatus())) {
                        countOrder++;
                        totalOrder += tickts.get(i).getTotalOrder();
                    }
                    if ("cancel".equals(tickts.get(i).getStatus())) {
                        listCancel.add(i);
                    }
                }
            } else {

                // Eight cells: the same layout with the table number inserted at index 1.
                Object[] rowData = new Object[8];
                for (int i = 0; i < tickts.size(); i++) {

                    rowData[0] = tickts.get(i).getNumero_order();
                    // An order without a table shows an empty cell.
                    rowData[1] = tickts.get(i).getTable() != null ? tickts.get(i).getTable().getNumber() : "";
                    rowData[2] = dateFormatter.format(tickts.get(i).getDate());
                    rowData[3] = timeFormatter.format(tickts.get(i).getDate());
                    rowData[4] = tickts.get(i).getType();
                    System.out.println("++++++++++++++++++ size : " + tickts.size());
                    System.out.println("++++++++++++++++++ tickts.get(i) : " + tickts.get(i));
                    if (tickts.get(i).getStatus() != null) {
                        switch (tickts.get(i).getStatus()) {
                            case "livre":
                                rowData[5] = "Livrée";
                                break;
                            case "paid":
                                rowData[5] = "Terminée";
                                break;
                            case "cancel":
                                if (tickts.get(i).getReason_cancel() != null) {
                                    rowData[5] = "Annulée" + " (" + tickts.get(i).getReason_cancel() + ")";
                                } else {
                                    rowData[5] = "Annulée";
                                }
                                break;
                            case "pending":
                                rowData[5] = "En cours";
                                break;
                            case "Refund":
                                rowData[5] = "remboursement";
                                break;
                            default:
                                break;
                        }
                    }

                    rowData[6] = tickts.get(i).printTotalOrder();
                    rowData[7] = tickts.get(i).getUser().getName();

                    modelOrder.addRow(rowData);
                    if ("paid".equals(tickts.get(i).getStatus())) {
                        countOrder++;
                        totalOrder += tickts.get(i).getTotalOrder();
                    }
                    if ("cancel".equals(tickts.get(i).getStatus())) {
                        listCancel.add(i);
                    }
                }
            }
            // A new renderer is set on each load and applies to every column typed as Object.
            jTableOrders.setDefaultRenderer(Object.class, new colorCancelCellRenderer(listCancel));

            jTableOrders.setModel(modelOrder);
        } else {
            jPanelTableHistory.removeAll();
            jPanelTableHistory.add(jOrderEmpty, BorderLayout.CENTER);
            jScrollPane1.setVisible(false);
            jOrderEmpty.setVisible(true);
            jPanelTableHistory.revalidate();
            jPanelTableHistory.repaint();
        }

        // The footer shows the count and total of paid orders only.
        numberOrder.setText("Nombre de commandes terminées: " + countOrder);
        jLabeltotalOrder.setText("Total: " + printTotalOrder());

    }

    /**
     * Loads the Z closings for the month and year chosen in the two combo boxes into
     * jTablecaisses, or shows the empty-state label when there are none.
     */
    public void loadCaisseZ() throws BasicException {
        MonthInfo monthZ = (MonthInfo) jlistMonth.getSelectedItem();
        Integer yearZ = (Integer) jlistYear.getSelectedItem();

        // Either box can be empty while init is still filling them, and in that case nothing is
        // loaded.
        if (monthZ != null && yearZ != null) {
            // Month ids run 1 to 12, matching the MonthInfo entries.
            caisses = dlSales.getCaisseZ(yearZ, monthZ.getId());
            modelCaisse.setRowCount(0);

            if (caisses.size() > 0) {
                jPanelTableCaisse.removeAll();
                jPanelTableCaisse.add(jScrollPane2, BorderLayout.CENTER);
                jScrollPane2.setVisible(true);
                jCaisseEmpty.setVisible(false);
                jPanelTableCaisse.revalidate();
                jPanelTableCaisse.repaint();
                for (CaisseZ caissez : caisses) {

                    Object[] rowData = new Object[9];

                    // Each row shows open and close date and time, the users who opened and
                    // closed, then HT, tax and TTC formatted as currency.
                    rowData[0] = dateFormatter.format(caissez.getDateOpen());
                    rowData[1] = timeFormatter.format(caissez.getDateOpen());
                    rowData[2] = dateFormatter.format(caissez.getDateClose());
                    rowData[3] = timeFormatter.format(caissez.getDateClose());
                    rowData[4] = caissez.getUser_open().getName();
                    rowData[5] = caissez.getUser_close().getName();
                    rowData[6] = Formats.CURRENCY.formatValue(caissez.getHtAmount());
                    rowData[7] = Formats.CURRENCY.formatValue(caissez.getTaxAmount());
                    rowData[8] = Formats.CURRENCY.formatValue(caissez.getTtcAmount());

                    modelCaisse.addRow(rowData);

                }
                jTablecaisses.setModel(modelCaisse);
            } else {
                jPanelTableCaisse.removeAll();
                jPanelTableCaisse.add(jCaisseEmpty, BorderLayout.CENTER);
                jScrollPane2.setVisible(false);
                jCaisseEmpty.setVisible(true);
                jPanelTableCaisse.revalidate();
                jPanelTableCaisse.repaint();
            }
        }
    }

    /**
     * Currency text of the stored day payment totals; each getter passes its Double field to
     * Formats.CURRENCY.
     */
    public String printCash() {
        return Formats.CURRENCY.formatValue(cash);
    }

    public String printCheque() {
        return Formats.CURRENCY.formatValue(cheque);
    }

    public String printCard() {
        return Formats.CURRENCY.formatValue(card);
    }

    public String printFree() {
        return Formats.CURRENCY.formatValue(free);
    }

    public String printDebit() {
        return Formats.CURRENCY.formatValue(debt);
    }

    /**
     * Same formatting for the stored month payment totals.
     */
    public String printCashMonth() {
        return Formats.CURRENCY.formatValue(cashMonth);
    }

    public String printChequeMonth() {
        return Formats.CURRENCY.formatValue(chequeMonth);
    }

    public String printCardMonth() {
        return Formats.CURRENCY.formatValue(cardMonth);
    }

    public String printFreeMonth() {
        return Formats.CURRENCY.formatValue(freeMonth);
    }

    public String printDebitMonth() {
        return Formats.CURRENCY.formatValue(debtMonth);
    }

    /**
     * Total of paid orders computed by loadOrder, shown in the footer label.
     */
    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(totalOrder);
    }

    public String printTotalOrderMonth() {
        return Formats.CURRENCY.formatValue(totalOrderMonth);
    }

    /**
     * Today's date from DateUtils, with slashes as separators; a new formatter is built on each
     * call.
     */
    public String printDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(DateUtils.getToday());
    }

    /**
     * Month name followed by the year field, separated by a space.
     */
    public String printDateMonth() {
        return month.getName() + " " + year;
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
        // Reads the register for the session token and the pending count, which the closing
        // handlers check later.
        caisse = dlSales.getCaisse(AppLocal.token);
        orderPending = dlSales.getNbOrderPending();
        // Loads the figures that the closings use, refreshes the Z table for the current picker
        // values and shows the orders tab.
        loadOrder();
        loadCaisseZ();
        loadHistory();
        // These settings are overridden right below by the closure-based rule, so the open state
        // of the register has no lasting effect on the buttons; without a register, the closings
        // stay disabled.
        if (caisse != null) {
            jResetJ.setEnabled(caisse.isOuverte());
            jResetA.setEnabled(true);
            jResetM.setEnabled(true);
        }

        // Same closure rule as in init, with the buttons also disabled when there is no register.
        jResetA.setEnabled(caisse != null && !dlItems.isClotured("a"));
        jResetM.setEnabled(caisse != null && !dlItems.isClotured("m") && !dlItems.isClotured("a"));
        jResetJ.setEnabled(caisse != null && !dlItems.isClotured("j") && !dlItems.isClotured("m") && !dlItems.isClotured("a"));
    }

    @Override
    public boolean deactivate() {

        // Leaving the view is always allowed.
        return true;
    }

    /**
     * Delegates the resource lookup to dlSystem.
     */
    public String getResourceAsXML(String sresourcename) {
        return dlSystem.getResourceAsXML(sresourcename);
    }

    @Override
    public String getTitle() {
        return "Historique";
    }

    /**
     * Shows the current-orders tab: it swaps the centre of jPanelHistories and marks that tab's
     * button with the darker blue.
     */
    public void loadHistory() {
        jPanelHistories.removeAll();

        jPanelHistories.add(jPanelHistory, BorderLayout.CENTER);
        jPanelHistory.setVisible(true);
        jPanelHistoryZ.setVisible(false);
        // Revalidate and repaint are needed after removeAll and add, or the old tab stays drawn.
        jPanelHistories.revalidate();
        jPanelHistories.repaint();
        jBntHistory.setBackground(new Color(89, 171, 227));
        jBtnHistoryZ.setBackground(new Color(129, 207, 224));
    }

    /**
     * Shows the Z-closing tab in the same way, with the button colours reversed.
     */
    public void loadHistoryZ() {
        jPanelHistories.removeAll();

        jPanelHistories.add(jPanelHistoryZ, BorderLayout.CENTER);
        jPanelHistory.setVisible(false);
        jPanelHistoryZ.setVisible(true);
        jPanelHistories.revalidate();
        jPanelHistories.repaint();

        jBtnHistoryZ.setBackground(new Color(89, 171, 227));
        jBntHistory.setBackground(new Color(129, 207, 224));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form-editor layout code; the table models, columns and visible tab set here are replaced
        // later by init and the load methods.
        jPanelTitle = new javax.swing.JPanel();
        jPanelBtn = new javax.swing.JPanel();
        jBntHistory = new javax.swing.JButton();
        jBtnHistoryZ = new javax.swing.JButton();
        jPanel8 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanelHistories = new javax.swing.JPanel();
        jPanelHistoryZ = new javax.swing.JPanel();
        jPanelCalendar = new javax.swing.JPanel();
        jlistYear = new javax.swing.JComboBox<>();
        jlistMonth = new javax.swing.JComboBox<>();
        jPanelTableCaisse = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTablecaisses = new javax.swing.JTable();
        jCaisseEmpty = new javax.swing.JLabel();
        jPanelHistory = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        numberOrder = new javax.swing.JLabel();
        jLabeltotalOrder = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jPrintCaisse = new javax.swing.JButton();
        jPrintDay = new javax.swing.JButton();
        jPrintMonth = new javax.swing.JButton();
        jResetJ = new javax.swing.JButton();
        jResetM = new javax.swing.JButton();
        jResetA = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jCancel = new javax.swing.JButton();
        jDetail = new javax.swing.JButton();
        jPrint = new javax.swing.JButton();
        jPanelTableHistory = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableOrders = new javax.swing.JTable();
        jOrderEmpty = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();

        // The title bar with the tab buttons goes at the top, and the two tabs share the centre.
        setLayout(new java.awt.BorderLayout());

        jPanelTitle.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(153, 153, 153)));
        jPanelTitle.setPreferredSize(new java.awt.Dimension(815, 40));
        jPanelTitle.setLayout(new java.awt.BorderLayout());

        jPanelBtn.setPreferredSize(new java.awt.Dimension(300, 0));
        jPanelBtn.setLayout(new java.awt.GridLayout(1, 0, 5, 5));

        jBntHistory.setBackground(new java.awt.Color(129, 207, 224));
        jBntHistory.setText("Historique En cours");
        jBntHistory.setBorderPainted(false);
        jBntHistory.setFocusPainted(false);
        jBntHistory.setRequestFocusEnabled(false);
        jBntHistory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBntHistoryActionPerformed(evt);
            }
        });
        jPanelBtn.add(jBntHistory);

        jBtnHistoryZ.setBackground(new java.awt.Color(129, 207, 224));
        jBtnHistoryZ.setText("Historique Z Caisse");
        jBtnHistoryZ.setBorderPainted(false);
        jBtnHistoryZ.setFocusPainted(false);
        jBtnHistoryZ.setRequestFocusEnabled(false);
        jBtnHistoryZ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnHistoryZActionPerformed(evt);
            }
        });
        jPanelBtn.add(jBtnHistoryZ);

        jPanelTitle.add(jPanelBtn, java.awt.BorderLayout.LINE_START);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setText("Historique");
        jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanel8.add(jLabel1);

        jPanelTitle.add(jPanel8, java.awt.BorderLayout.CENTER);

        add(jPanelTitle, java.awt.BorderLayout.NORTH);

        jPanelHistories.setLayout(new java.awt.BorderLayout());

        jPanelHistoryZ.setLayout(new java.awt.BorderLayout());

        jPanelCalendar.setPreferredSize(new java.awt.Dimension(0, 40));
        jPanelCalendar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jlistYear.setPreferredSize(new java.awt.Dimension(150, 30));
        jlistYear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jlistYearActionPerformed(evt);
            }
        });
        jPanelCalendar.add(jlistYear);

        jlistMonth.setPreferredSize(new java.awt.Dimension(150, 30));
        jlistMonth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jlistMonthActionPerformed(evt);
            }
        });
        jPanelCalendar.add(jlistMonth);

        jPanelHistoryZ.add(jPanelCalendar, java.awt.BorderLayout.PAGE_START);

        jPanelTableCaisse.setLayout(new java.awt.BorderLayout());

        jTablecaisses.setModel(new javax.swing.table.DefaultTableModel(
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
        // A click on a closing row opens its details through jTablecaissesMouseClicked.
        jTablecaisses.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTablecaissesMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTablecaisses);

        jPanelTableCaisse.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jCaisseEmpty.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jCaisseEmpty.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jCaisseEmpty.setText("Aucune Z caisse pour cette date");
        // The scroll pane and the empty label are both added to CENTER, and BorderLayout shows
        // only the last one added until loadCaisseZ swaps them.
        jPanelTableCaisse.add(jCaisseEmpty, java.awt.BorderLayout.CENTER);

        jPanelHistoryZ.add(jPanelTableCaisse, java.awt.BorderLayout.CENTER);

        // The Z tab and the orders tab are both added to the centre; the orders tab, added last,
        // is the one displayed.
        jPanelHistories.add(jPanelHistoryZ, java.awt.BorderLayout.CENTER);

        jPanelHistory.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel3.setPreferredSize(new java.awt.Dimension(0, 40));
        jPanel3.setLayout(new java.awt.BorderLayout());

        numberOrder.setPreferredSize(new java.awt.Dimension(300, 14));
        jPanel3.add(numberOrder, java.awt.BorderLayout.LINE_START);

        jLabeltotalOrder.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabeltotalOrder.setPreferredSize(new java.awt.Dimension(150, 14));
        jPanel3.add(jLabeltotalOrder, java.awt.BorderLayout.LINE_END);

        jPanel2.add(jPanel3, java.awt.BorderLayout.PAGE_START);

        // X report buttons first, then the daily, monthly and annual closing buttons.
        jPrintCaisse.setText("X Caisse");
        jPrintCaisse.setPreferredSize(new java.awt.Dimension(150, 40));
        jPrintCaisse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPrintCaisseActionPerformed(evt);
            }
        });
        jPanel5.add(jPrintCaisse);

        jPrintDay.setText("X Jour");
        jPrintDay.setPreferredSize(new java.awt.Dimension(150, 40));
        jPrintDay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPrintDayActionPerformed(evt);
            }
        });
        jPanel5.add(jPrintDay);

        jPrintMonth.setText("X Mois");
        jPrintMonth.setPreferredSize(new java.awt.Dimension(150, 40));
        jPrintMonth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPrintMonthActionPerformed(evt);
            }
        });
        jPanel5.add(jPrintMonth);

        jResetJ.setText("Z Jounalier");
        jResetJ.setPreferredSize(new java.awt.Dimension(150, 40));
        jResetJ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jResetJActionPerformed(evt);
            }
        });
        jPanel5.add(jResetJ);

        jResetM.setText("Z Mensuel");
        jResetM.setPreferredSize(new java.awt.Dimension(150, 40));
        jResetM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jResetMActionPerformed(evt);
            }
        });
        jPanel5.add(jResetM);

        jResetA.setText("Z Annuel");
        jResetA.setPreferredSize(new java.awt.Dimension(150, 40));
        jResetA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jResetAActionPerformed(evt);
            }
        });
        jPanel5.add(jResetA);

        jPanel2.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel2, java.awt.BorderLayout.PAGE_END);

        // Action bar above the order table for Cancel, Detail and Print; the three buttons are
        // shown only while a row is selected.
        jPanel4.setPreferredSize(new java.awt.Dimension(1177, 40));
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jCancel.setBackground(new java.awt.Color(240, 52, 52));
        jCancel.setText("Annuler");
        jCancel.setFocusPainted(false);
        jCancel.setPreferredSize(new java.awt.Dimension(100, 35));
        jCancel.setRequestFocusEnabled(false);
        jCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCancelActionPerformed(evt);
            }
        });
        jPanel4.add(jCancel);

        jDetail.setBackground(new java.awt.Color(3, 201, 169));
        jDetail.setText("Detail");
        jDetail.setFocusPainted(false);
        jDetail.setPreferredSize(new java.awt.Dimension(100, 35));
        jDetail.setRequestFocusEnabled(false);
        jDetail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jDetailActionPerformed(evt);
            }
        });
        jPanel4.add(jDetail);

        jPrint.setBackground(new java.awt.Color(162, 222, 208));
        jPrint.setText("Imprimer Ticket");
        jPrint.setFocusPainted(false);
        jPrint.setPreferredSize(new java.awt.Dimension(150, 35));
        jPrint.setRequestFocusEnabled(false);
        jPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPrintActionPerformed(evt);
            }
        });
        jPanel4.add(jPrint);

        jPanel1.add(jPanel4, java.awt.BorderLayout.PAGE_START);

        jPanelTableHistory.setLayout(new java.awt.BorderLayout());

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

        jPanelTableHistory.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jOrderEmpty.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jOrderEmpty.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jOrderEmpty.setText("Vous passez aucune commande depuis l'ouverture");
        // Shown instead of the table when no order exists since the register opened.
        jPanelTableHistory.add(jOrderEmpty, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanelTableHistory, java.awt.BorderLayout.CENTER);

        jPanelHistory.add(jPanel1, java.awt.BorderLayout.CENTER);

        // jPanel6 and jPanel7 are empty 10 px gutters on the left and right of the orders tab.
        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        jPanelHistory.add(jPanel6, java.awt.BorderLayout.LINE_START);

        jPanel7.setPreferredSize(new java.awt.Dimension(10, 100));

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        jPanelHistory.add(jPanel7, java.awt.BorderLayout.LINE_END);

        jPanelHistories.add(jPanelHistory, java.awt.BorderLayout.CENTER);

        add(jPanelHistories, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * X report for the register: passes no closing and the mode string "caisse" to JXCaisse.
     */
    private void jPrintCaisseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPrintCaisseActionPerformed
        try {
            JXCaisse.showMessage(JPanelHistoriqueCaisse.this, m_App, null, "caisse");
        } catch (BasicException | IOException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jPrintCaisseActionPerformed

    /**
     * Daily closing: it runs only while the register is open, with no pending orders and a
     * confirmed prompt. It then records and archives the day and prints the closing tickets from
     * the figures cached by the last loadOrder, and finally closes the app view.
     */
    private void jResetJActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jResetJActionPerformed
        if (caisse.isOuverte()) {
            // Pending orders must be paid first; the closing stops here.
            if (orderPending > 0) {
                new NotifyWindow(new javax.swing.JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci d'encaisser toutes les commandes en attente avant la fermeture de la caisse.", 1500, NPosition.CENTER);
            } else {
                int dialogButton = JOptionPane.YES_NO_OPTION;
                int dialogResult = JOptionPane.showConfirmDialog(getComponent(), "Après la cloture Journalière ,vous ne pouvez plus passer des commandes aujourd'hui.\nÊtes-vous sûr de vuloir continuer ?", "Clôture et archivage du Jour", dialogButton);
                // 0 is JOptionPane.YES_OPTION; No and closing the dialog both skip the closing.
                if (dialogResult == 0) {

                    double fondClose = 0.0;
                    try {
                        // Asks for the closing cash amount; if the popup fails, the amount stays
                        // 0.0 and the closing still goes on.
                        fondClose = jPopupCloseCaisse.showMessage(JPanelHistoriqueCaisse.this);
                    } catch (BasicException | IOException ex) {
                        Logger.getLogger(JPanelTicket.class.getName()).
                                log(Level.SEVERE, null, ex);
                    }
                    // Marks the register closed now by the current user, which gives the close
                    // date used for the CaisseZ and the statistics range.
                    caisse.setOuverte(false);
                    caisse.setDateClose(new Date());
                    caisse.setUser_close(m_App.getAppUserView().getUser().getUserInfo());
                    caisse.setFond_close(fondClose);
                    // The Z record copies the register's dates, ids and users, and takes its
                    // amounts from the fields cached by loadOrder.
                    CaisseZ caisseZ = new CaisseZ();

                    caisseZ.setDateClose(caisse.getDateClose());
                    caisseZ.setDateOpen(caisse.getDateOpen());
                    caisseZ.setCaisse(caisse.getId());
                    caisseZ.setUser_close_id(caisse.getUser_close().getId());
                    caisseZ.setUser_open_id(caisse.getUser_open_id());
                    caisseZ.setHtAmount(htAmount);
                    caisseZ.setTaxAmount(taxAmount);
                    // TTC is the net revenue from getCA, not htAmount plus taxAmount.
                    caisseZ.setTtcAmount(caNet);
                    try {
                        // The journal entry carries the TTC amount as text.
                        Journal.writeToJET(new Event(170, "Traitement de fond de caisse", m_App.getAppUserView().getUser().getId(), "fon de caisse", new Date().getTime(), caisseZ.getTtcAmount() + ""));
                        // The period code "j" marks a daily closing; "m" and "a" are used by the
                        // monthly and annual handlers.
                        dlSales.closeCaisse(caisse, caisseZ, "j", allTaxes, m_App.getAppUserView().getUser().getId());
                        // Order numbering is reset only after closeCaisse has returned normally,
                        // because both calls are in the same try block.
                        dlSales.resetNumber();
                        ArchivageUtils archivageUtils = new ArchivageUtils(dlSales, m_App.getAppUserView().getUser().getId());
                        archivageUtils.archivRecursive("j");
                        // First the closing ticket, then a synthesis built from categories and
                        // hourly sales between the open and close dates.
                        PrinterHelper printer = new PrinterHelper();
                        printer.printCloseCaisse(m_iSales, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, marqueNF);
                        List<RankCategory> m_resultCategories = dlStats.getRankCategories(caisse.getDateOpen(), caisse.getDateClose());
                        List<HourInfo> salesByHour = dlStats.loadSatisticByHour(caisse.getDateOpen(), caisse.getDateClose());
                        printer = new PrinterHelper();
                        printer.printSynthesCaisse(salesByHour, m_resultCategories, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, null);

                        dlSales.loadAllTicket(caisse.getDateOpen(), caisse.getDateClose());

                    } catch (BasicException ex) {
                        // Any earlier step that fails skips the remaining steps in the block; the
                        // user sees an error dialog.
                        Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(getComponent(), "La clôture journalière n'a pas pu être enregistrée.", "Clôture et archivage du Jour", JOptionPane.ERROR_MESSAGE);
                    } catch (IOException ex) {
                        Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // Runs whatever the outcome, including after a failed save, so the view closes
                    // after any confirmed closing.
                    m_App.closeAppView();

                }
            }

        }
    }//GEN-LAST:event_jResetJActionPerformed

    /**
     * Cancels the selected order after a confirmation and a modal dialog that asks for the reason.
     */
    private void jCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCancelActionPerformed
        if (currentOrder != null) {
            int dialogButton = JOptionPane.YES_NO_OPTION;
            int dialogResult = JOptionPane.showConfirmDialog(getComponent(), "Voulez-vous vraiment annuler cette commande ?", "Annulation", dialogButton);
            if (dialogResult == 0) {
                // Modal dialog: setVisible below blocks until the ok handler disposes it.
                JDialog dialog = new JDialog(new JFrame(), true);
                dialog.setTitle("Annulation de commande");
                try {
                    dialog.setIconImage(ImageIO.read(getClass().getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")));
                } catch (IOException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).
                            log(Level.SEVERE, null, ex);
                }
                JTextArea textReason = new JTextArea();
                JButton btnCancel = new JButton("ok");
                btnCancel.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        try {
                            // Paid orders and other orders go through different cancel calls, each
                            // given the typed reason and the current user id.
                            if ("paid".equals(currentOrder.getStatus())) {
                                dlSales.cancelOrder(currentOrder, textReason.getText(), m_App.getAppUserView().getUser().getId());
                            } else {
                                dlSales.cancelOrderPending(currentOrder, textReason.getText(), m_App.getAppUserView().getUser().getId());
                            }
                            if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                                // The clone is taken before loadOrder clears currentOrder, so the
                                // background thread keeps its own copy of the order id.
                                TicketInfo ticketTracked = (TicketInfo) currentOrder.clone();
                                new Thread(new Runnable() {
                                    public void run() {
                                        m_keenProject.removeAttachedOrder(ticketTracked.getId());
                                    }
                                }).start();

                            }
                            // Reloads the table so the order shows as cancelled in red, and
                            // recomputes the cached totals.
                            loadOrder();
                            new NotifyWindow(new javax.swing.JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande annulée.", 1500, NPosition.CENTER);
                        } catch (BasicException ex) {
                            new NotifyWindow(new javax.swing.JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenue.", 1500, NPosition.CENTER);
                        } catch (SQLException ex) {
                            Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // The dialog closes after success and after both kinds of error.
                        dialog.dispose();
                    }
                });
                JPanel panelBody = new JPanel();
                JPanel panelComment = new JPanel();
                JPanel panelButton = new JPanel();
                JPanel panelHeader = new JPanel();
                JPanel panelBefore = new JPanel();
                JPanel panelAfter = new JPanel();
                JLabel labelReason = new JLabel("Raison d'annulation");
                panelHeader.setLayout(new BorderLayout());

                // Dialog layout: reason label on top, text area in the middle, ok at the bottom
                // right, and 10 px gutters on each side.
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
            }
        }
    }//GEN-LAST:event_jCancelActionPerformed

    /**
     * Changing the year reloads the Z closings for the new year and month.
     */
    private void jlistYearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jlistYearActionPerformed
        try {
            loadCaisseZ();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jlistYearActionPerformed

    /**
     * Switches to the current-orders tab.
     */
    private void jBntHistoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBntHistoryActionPerformed
        loadHistory();
    }//GEN-LAST:event_jBntHistoryActionPerformed

    /**
     * Switches to the Z-closing tab.
     */
    private void jBtnHistoryZActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnHistoryZActionPerformed
        loadHistoryZ();
    }//GEN-LAST:event_jBtnHistoryZActionPerformed

    /**
     * Changing the month reloads the Z closings as well.
     */
    private void jlistMonthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jlistMonthActionPerformed
        try {
            loadCaisseZ();
        } catch (BasicException ex) {
            Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jlistMonthActionPerformed

    /**
     * Monthly closing: the same sequence as the daily closing with the period code "m", but there
     * is no check that the register is open. It relies on the button being disabled when there is
     * no register.
     */
    private void jResetMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jResetMActionPerformed
        if (orderPending > 0) {
            new NotifyWindow(new javax.swing.JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci d'encaisser toutes les commandes en attente avant la fermeture de la caisse.", 1500, NPosition.CENTER);

        } else {
            int dialogButton = JOptionPane.YES_NO_OPTION;
            int dialogResult = JOptionPane.showConfirmDialog(getComponent(), "Après la cloture mensuel ,vous ne pouvez plus passer des commandes ce mois.\nÊtes-vous sûr de vuloir continuer ?", "Clôture et archivage du Mois", dialogButton);
            if (dialogResult == 0) {

                double fondClose = 0.0;
                try {
                    fondClose = jPopupCloseCaisse.showMessage(JPanelHistoriqueCaisse.this);
                } catch (BasicException | IOException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).
                            log(Level.SEVERE, null, ex);
                }
                caisse.setOuverte(false);
                caisse.setDateClose(new Date());
                caisse.setUser_close(m_App.getAppUserView().getUser().getUserInfo());
                caisse.setFond_close(fondClose);

                CaisseZ caisseZ = new CaisseZ();

                caisseZ.setDateClose(caisse.getDateClose());
                caisseZ.setDateOpen(caisse.getDateOpen());
                caisseZ.setCaisse(caisse.getId());
                caisseZ.setUser_close_id(caisse.getUser_close().getId());
                caisseZ.setUser_open_id(caisse.getUser_open_id());
                caisseZ.setHtAmount(htAmount);
                caisseZ.setTaxAmount(taxAmount);
                caisseZ.setTtcAmount(caNet);
                try {
                    Journal.writeToJET(new Event(170, "Traitement de fond de caisse", m_App.getAppUserView().getUser().getId(), "fon de caisse", new Date().getTime(), caisseZ.getTtcAmount() + ""));
                    // Period code "m" for the monthly closing.
                    dlSales.closeCaisse(caisse, caisseZ, "m", allTaxes, m_App.getAppUserView().getUser().getId());
                    dlSales.resetNumber();

                    ArchivageUtils archivageUtils = new ArchivageUtils(dlSales, m_App.getAppUserView().getUser().getId());
                    archivageUtils.archivRecursive("m");
                    PrinterHelper printer = new PrinterHelper();
                    printer.printCloseCaisse(m_iSales, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, marqueNF);
                    List<RankCategory> m_resultCategories = dlStats.getRankCategories(caisse.getDateOpen(), caisse.getDateClose());
                    List<HourInfo> salesByHour = dlStats.loadSatisticByHour(caisse.getDateOpen(), caisse.getDateClose());
                    printer = new PrinterHelper();
                    printer.printSynthesCaisse(salesByHour, m_resultCategories, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, null);
                    dlSales.loadAllTicket(caisse.getDateOpen(), caisse.getDateClose());
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(getComponent(), "La clôture mensuelle n'a pas pu être enregistrée.", "Clôture et archivage du Mois", JOptionPane.ERROR_MESSAGE);
                } catch (IOException ex) {
                    Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
                }
                m_App.closeAppView();

            }
        }
    }//GEN-LAST:event_jResetMActionPerformed

    /**
     * Annual closing: the same sequence with the period code "a"; activate enables it only when a
     * register exists and no annual closing is recorded.
     */
    private void jResetAActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jResetAActionPerformed
        if (orderPending > 0) {
            new NotifyWindow(new javax.swing.JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci d'encaisser toutes les commandes en attente avant la fermeture de la caisse.", 1500, NPosition.CENTER);

        } else {
            int dialogButton = JOptionPane.YES_NO_OPTION;
            int dialogResult = JOptionPane.showConfirmDialog(getComponent(), "Après la cloture annuel ,vous ne pouvez plus passer des commandes cette année.\nÊtes-vous sûr de vuloir continuer ?", "Clôture et archivage de l'exercice ", dialogButton);
            if (dialogResult == 0) {
                double fondClose = 0.0;

                try {
                    fondClose = jPopupCloseCaisse.showMessage(JPanelHistoriqueCaisse.this);
                } catch (BasicException | IOException ex) {
                    Logger.getLogger(JPanelTicket.class.getName()).
                            log(Level.SEVERE, null, ex);
                }
                caisse.setOuverte(false);
                caisse.setDateClose(new Date());
                caisse.setUser_close(m_App.getAppUserView().getUser().getUserInfo());
                caisse.setFond_close(fondClose);
                CaisseZ caisseZ = new CaisseZ();

                caisseZ.setDateClose(caisse.getDateClose());
                caisseZ.setDateOpen(caisse.getDateOpen());
                caisseZ.setCaisse(caisse.getId());
                caisseZ.setUser_close_id(caisse.getUser_close().getId());
                caisseZ.setUser_open_id(caisse.getUser_open_id());
                caisseZ.setHtAmount(htAmount);
                caisseZ.setTaxAmount(taxAmount);
                caisseZ.setTtcAmount(caNet);
                try {
                    Journal.writeToJET(new Event(170, "Traitement de fond de caisse", m_App.getAppUserView().getUser().getId(), "fon de caisse", new Date().getTime(), caisseZ.getTtcAmount() + ""));
                    // Period code "a" for the annual closing.
                    dlSales.closeCaisse(caisse, caisseZ, "a", allTaxes, m_App.getAppUserView().getUser().getId());
                    dlSales.resetNumber();

                    ArchivageUtils archivageUtils = new ArchivageUtils(dlSales, m_App.getAppUserView().getUser().getId());
                    archivageUtils.archivRecursive("a");
                    PrinterHelper printer = new PrinterHelper();
                    printer.printCloseCaisse(m_iSales, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, marqueNF);
                    List<RankCategory> m_resultCategories = dlStats.getRankCategories(caisse.getDateOpen(), caisse.getDateClose());
                    List<HourInfo> salesByHour = dlStats.loadSatisticByHour(caisse.getDateOpen(), caisse.getDateClose());
                    printer = new PrinterHelper();
                    printer.printSynthesCaisse(salesByHour, m_resultCategories, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, null);
                    dlSales.loadAllTicket(caisse.getDateOpen(), caisse.getDateClose());
                } catch (BasicException ex) {
                    Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(getComponent(), "La clôture annuelle n'a pas pu être enregistrée.", "Clôture et archivage de l'exercice ", JOptionPane.ERROR_MESSAGE);
                } catch (IOException ex) {
                    Logger.getLogger(JPanelHistoriqueCaisse.class.getName()).log(Level.SEVERE, null, ex);
                }
                m_App.closeAppView();

            }
        }
    }//GEN-LAST:event_jResetAActionPerformed

    /**
     * Opens the detail view for currentOrder, with its lines as loaded by the row selection.
     */
    private void jDetailActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDetailActionPerformed
        try {
            JDetail.showMessage(JPanelHistoriqueCaisse.this, m_App, currentOrder);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jDetailActionPerformed

    /**
     * Opens the selected closing through JXCaisse; the row index maps straight to caisses because
     * both are in the same order.
     */
    private void jTablecaissesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTablecaissesMouseClicked
        int line = jTablecaisses.getSelectedRow();
        CaisseZ caisseZ = caisses.get(line);
        try {
            JXCaisse.showMessage(JPanelHistoriqueCaisse.this, m_App, caisseZ, null);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jTablecaissesMouseClicked

    /**
     * Reprints the selected order; nothing is printed when no order is selected or it has no
     * lines.
     */
    private void jPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPrintActionPerformed
        if (currentOrder != null && currentOrder.getLinesCount() > 0) {
            PrinterHelper printer = new PrinterHelper();
            printer.printCaisseTickets(currentOrder.getNumero_order(), currentOrder, entetTicket);

            try {
                // Counts the reprint, then reloads the header so a later reprint uses the stored
                // header.
                dlSales.incrementPrinter(currentOrder.getId());
                entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
            } catch (BasicException ex) {
                Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_jPrintActionPerformed

    /**
     * X report for the month: passes no closing and the mode string "month".
     */
    private void jPrintMonthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPrintMonthActionPerformed
        try {
            JXCaisse.showMessage(JPanelHistoriqueCaisse.this, m_App, null, "month");
        } catch (BasicException | IOException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jPrintMonthActionPerformed

    /**
     * X report for the day: passes no closing and the mode string "day".
     */
    private void jPrintDayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPrintDayActionPerformed
        try {
            JXCaisse.showMessage(JPanelHistoriqueCaisse.this, m_App, null, "day");
        } catch (BasicException | IOException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jPrintDayActionPerformed


    /**
     * Components created by initComponents, so they are null until the constructor has run it.
     */
    private javax.swing.JButton jBntHistory;
    private javax.swing.JButton jBtnHistoryZ;
    private javax.swing.JLabel jCaisseEmpty;
    private javax.swing.JButton jCancel;
    private javax.swing.JButton jDetail;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabeltotalOrder;
    private javax.swing.JLabel jOrderEmpty;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanelBtn;
    private javax.swing.JPanel jPanelCalendar;
    private javax.swing.JPanel jPanelHistories;
    private javax.swing.JPanel jPanelHistory;
    private javax.swing.JPanel jPanelHistoryZ;
    private javax.swing.JPanel jPanelTableCaisse;
    private javax.swing.JPanel jPanelTableHistory;
    private javax.swing.JPanel jPanelTitle;
    private javax.swing.JButton jPrint;
    private javax.swing.JButton jPrintCaisse;
    private javax.swing.JButton jPrintDay;
    private javax.swing.JButton jPrintMonth;
    private javax.swing.JButton jResetA;
    private javax.swing.JButton jResetJ;
    private javax.swing.JButton jResetM;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTableOrders;
    private javax.swing.JTable jTablecaisses;
    /**
     * Month picker of MonthInfo entries and year picker of the last ten years, read by
     * loadCaisseZ.
     */
    private javax.swing.JComboBox<MonthInfo> jlistMonth;
    private javax.swing.JComboBox<Integer> jlistYear;
    private javax.swing.JLabel numberOrder;
    // End of variables declaration//GEN-END:variables

}
