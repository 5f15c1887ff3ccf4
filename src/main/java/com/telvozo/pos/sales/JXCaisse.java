/*
 * Shows a modal financial report for a register: a Z report for one closed register session, or an
 * X report for the open register, a chosen day or a chosen month. showMessage finds an owner
 * window, stores the session in a static field, builds the dialog and calls init. init sets up the
 * top selector for the report type, runs load once and then shows the dialog. load queries
 * DataLogicSales, merges misc tax lines into the main tax lines and the two cash payment types
 * into one line, totals them, and rebuilds every row of the scrolling panel. Later date or combo
 * changes rerun load, and the print button sends the figures from the last load to PrinterHelper.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.MonthInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

/**
 * Dialog whose report rows live in panelClose. Every figure field below is overwritten by each
 * call to load, so the print button always sees what is on screen.
 */
public class JXCaisse extends javax.swing.JDialog {

    private AppView app;
    protected DataLogicSales dlSales;
    protected DefaultTableModel modelOrder;

    /**
     * dateFullFormatter titles the open-register report with the current date and time, and
     * dateFormatter titles a Z report with the session's open date.
     */
    private static final SimpleDateFormat dateFullFormatter = new SimpleDateFormat("dd/MM/yyyy à HH:mm");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    private List<TicketInfo> orders;
    private TicketInfo currentOrder;
    protected List<PrinterInfo> printers;
    private MarqueNFC marqueNF;

    List<TicketLineInfo> productToSend;
    private JFlowPanel panelClose;
    JScrollPane scroll;
    private JLabel labelTitle;
    private JLabel labelFond;
    private JLabel modeTitle;
    private JLabel encaissementTile;
    private JLabel tiroirTitle;
    private JPanel titlePayment;

    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;
    private JSeparator separator4;
    private JSeparator separator5;
    /**
     * Register record whose fond_caisse is added to the cash drawer value in "caisse" mode. It
     * starts as the register for AppLocal.token, and load swaps in the session's register for Z
     * reports.
     */
    private CaisseInfo caisse;
    private List<PaymentLine> payments;
    private List<TicketInfo> tickets;
    private List<TaxeLine> taxes;
    private List<TaxeLine> taxesDivers;
    private List<TaxeLine> allTaxes;
    private Integer m_iSales;
    private double nbproduct;
    private double nbProductDiver;
    private double allProduct;
    private PaymentsModel m_PaymentsCaisse;
    private double caBrut;
    private List<UserCaisseInfo> users;
    private double tvas;
    private double caNet;
    private double caCanceled;

    /**
     * Static, so it is shared by every instance: showMessage sets it before building a dialog, and
     * the print handler reads it to choose between the Z and X print calls.
     */
    private static CaisseZ caisseZ;
    /**
     * Period picked for day and month reports. init fills them from the current date, and the date
     * picker and combo handlers update them before calling load.
     */
    private int month;
    private int year;
    private int day;
    private Date currentDate;

    /**
     * Set by load to the "cash" and "Espece" payment lines so the two can be merged into one row.
     * Both are reset to null on each load.
     */
    private PaymentLine paymentCash;
    private PaymentLine paymentEspece;
    private List<MonthInfo> listMonths;
    /**
     * Stays true while init fills the selectors, so the change and action events fired by that
     * setup do not call load. load therefore runs only once on open, before the flag is cleared.
     */
    private boolean firstTime;
    /**
     * Report type given at open ("caisse", "day", "month" or null). It is kept so the date
     * listener and the print handler reuse the same mode.
     */
    private String xType;

    /**
     * Constructors are private: showMessage is the only way in, and it must call init afterwards,
     * because nothing is built until then.
     */
    private JXCaisse(final Frame parent, final boolean modal) {
        super(parent, modal);

    }

    private JXCaisse(final Dialog parent, final boolean modal) {
        super(parent, modal);

    }

    /**
     * Builds the components, wraps panelClose in a scroll pane, and sets up the top selector for
     * typeX. The date listener's load call uses the caisseZ passed here. Because the dialog is
     * modal, the final setVisible(true) blocks until it is closed.
     */
    private void init(AppView app, CaisseZ caisseZ, final String typeX) throws BasicException {

        initComponents();

        xType = typeX;

        // panelClose is the only container load fills. Each load empties it and refills it.
        panelClose = new JFlowPanel();
        scroll = new JScrollPane(panelClose);
        scroll = new JScrollPane(panelClose);
        // Rows are sized 800 wide inside a 1000-wide dialog, so horizontal scrolling is turned off
        // and only the vertical bar appears, widened for touch use.
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.getVerticalScrollBar().setPreferredSize(new Dimension(25, 35));
        panelClose.setAlignmentY(CENTER_ALIGNMENT);
        this.add(scroll, BorderLayout.CENTER);
        this.app = app;
        // DataLogicSales is looked up from the app by its class name. Every query in load goes
        // through it.
        this.dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        this.marqueNF = dlSales.getMarqueNF();
        this.caisse = dlSales.getCaisse(AppLocal.token);

        currentDate = new Date();
        firstTime = true;

        // A Z report has a fixed session, so the period selector is hidden. "caisse" hides it as
        // well, while "day" and "month" replace its contents below.
        if (caisseZ != null) {
            this.jPanelFirst.setVisible(false);
        }

        if (typeX != null) {
            switch (typeX) {
                case "caisse":
                    this.jPanelFirst.setVisible(false);
                    break;
                case "day":
                    // Date.getYear() counts from 1900 and getMonth() from 0, so these lines turn
                    // them into a calendar year and a month from 1 to 12, which the XDay queries
                    // use.
                    year = currentDate.getYear() + 1900;
                    month = currentDate.getMonth() + 1;
                    day = currentDate.getDate();

                    UtilDateModel model = new UtilDateModel();
                    Properties p = new Properties();
                    p.put("text.today", "Aujourd'hui");
                    p.put("text.month", "Mois");
                    p.put("text.year", "Année");

                    JDatePanelImpl datePanel = new JDatePanelImpl(model, p);
                    final JDatePickerImpl datePicker = new JDatePickerImpl(datePanel, new DateLabelFormatter());
                    // Marks the picker model as selected. Each later pick fires stateChanged,
                    // which is ignored until firstTime is false.
                    datePicker.getModel().setSelected(true);

                    datePicker.getModel().addChangeListener(new ChangeListener() {

                        @Override
                        public void stateChanged(ChangeEvent ce) {
                            // After setup, a non-null pick copies its day, month and year into the
                            // fields and reloads. A cleared picker (null value) leaves the report
                            // as it is.
                            if (!firstTime) {
                                Date selectedDate = (Date) datePicker.getModel().getValue();

                                if (selectedDate != null) {
                                    day = selectedDate.getDate();
                                    month = selectedDate.getMonth() + 1;
                                    year = selectedDate.getYear() + 1900;

                                    try {
                                        load(caisseZ, xType);
                                    } catch (BasicException ex) {
                                        Logger.getLogger(JXCaisse.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            }

                        }
                    });
                    datePicker.setPreferredSize(new Dimension(300, 30));
                    JPanel paneDate = new JPanel();
                    paneDate.setLayout(new FlowLayout(FlowLayout.RIGHT));
                    paneDate.add(datePicker);

                    // The month panel placed by initComponents is swapped out for the date picker,
                    // and revalidate and repaint make the swap show in the visible layout.
                    jPanelFirst.removeAll();
                    jPanelFirst.add(paneDate, BorderLayout.CENTER);
                    jPanelFirst.revalidate();
                    jPanelFirst.repaint();

                    break;
                case "month":
                    // paneMonth is added again to the cleared top panel, so the month and year
                    // combos show for month reports.
                    jPanelFirst.removeAll();
                    jPanelFirst.add(paneMonth, BorderLayout.CENTER);
                    jPanelFirst.revalidate();
                    jPanelFirst.repaint();

                    year = (int) (currentDate.getYear() + 1900);
                    month = (int) (currentDate.getMonth() + 1);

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

                    // Fills the year combo with a fixed range of years and the month combo in
                    // calendar order. Index i in the month combo therefore holds the MonthInfo
                    // with id i+1.
                    for (int i = 2015; i <= 2026; i++) {
                        jComboYear.addItem(i);
                    }

                    for (int i = 0; i < 12; i++) {
                        jComboMonth.addItem(listMonths.get(i));
                    }
                    // Preselects the current year, and the current month through its 0-based
                    // index, which lines up with the list order above. The action events fired
                    // here are ignored because firstTime is still true.
                    jComboYear.setSelectedItem((int) (currentDate.getYear() + 1900));
                    jComboMonth.setSelectedIndex((int) (currentDate.getMonth()));

                    break;

            }

        }

        // First report build, using the period set above. firstTime must be cleared before the
        // modal setVisible, since that call does not return until the dialog closes.
        load(caisseZ, typeX);
        firstTime = false;
        setVisible(true);
    }

    /**
     * Walks up the parent chain to the first Frame or Dialog so it can own the modal dialog. If
     * the chain ends without one, a new JFrame is made and used as owner.
     */
    private static Window getWindow(Component parent) {
        if (parent == null) {
            return new JFrame();
        } else if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        } else {
            return getWindow(parent.getParent());
        }
    }

    /**
     * Entry point: stores caisseZ statically for printing, creates a modal dialog owned by the
     * parent's window, sets its size and icon, then hands over to init. Because the dialog is
     * modal, this returns only after it is closed.
     */
    public static void showMessage(Component parent, AppView app, CaisseZ caisseZ, String typeX) throws BasicException, IOException {

        JXCaisse.caisseZ = caisseZ;
        JXCaisse myMsg;

        Window window = getWindow(parent);
        if (window instanceof Frame) {
            myMsg = new JXCaisse((Frame) window, true);
        } else {
            myMsg = new JXCaisse((Dialog) window, true);
        }

        myMsg.setPreferredSize(new Dimension(1000, 500));
        // The window icon is read through the parent component's class loader. If reading fails,
        // the IOException goes to the caller.
        myMsg.setIconImage(ImageIO.read(parent.getClass().getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")));

        myMsg.init(app, caisseZ, typeX);
    }

    /**
     * Fetches the report figures, then rebuilds the whole panel: header and title, payment rows,
     * net and basket averages, tax table with totals, misc block and product count. A non-null
     * caisseZ selects a Z report by session id. Otherwise typeX picks current register, day or
     * month queries using the year, month and day fields.
     */
    public void load(CaisseZ caisseZ, final String typeX) throws BasicException {

        // For a Z report, every query is keyed by the session id, and caisse is replaced by the
        // register the session belongs to.
        if (caisseZ != null) {
            int idCaisse = caisseZ.getId();
            this.caisse = dlSales.getCaisseById(caisseZ.getCaisse());

            payments = dlSales.loadPaymentByCaisseId(idCaisse);
            m_iSales = dlSales.getNbOrderByIdCaisse(idCaisse);
            this.caCanceled = dlSales.getCACanceledByCaisseId(idCaisse);
            this.nbproduct = dlSales.getNbProduitByCaisseId(idCaisse);
            this.nbProductDiver = dlSales.getNbProduitDiversByCaisseId(idCaisse);
            taxes = dlSales.getTaxeByDateByIdCaisse(idCaisse);
            taxesDivers = dlSales.getTaxeDiversByDateByIDCaisse(idCaisse);
            this.users = dlSales.getCAbyUserByCaisseId(idCaisse);

            setTitle("Rapport Z caisse");
        } else {
            // X reports: "caisse" uses the register's current figures, "day" uses year, month and
            // day, and "month" uses year and month. typeX must be one of these here, or the lists
            // keep their earlier values.
            switch (typeX) {
                case "caisse":
                    this.payments = dlSales.loadPayment();
                    this.m_iSales = dlSales.getNbOrder();
                    this.caCanceled = dlSales.getCACanceled();
                    this.nbproduct = dlSales.getNbProduit();
                    this.nbProductDiver = dlSales.getNbProduitDivers();
                    this.taxes = dlSales.getTaxeByDate();
                    this.taxesDivers = dlSales.getTaxeDiversByDate();
                    this.users = dlSales.getCAbyUser();
                    setTitle("Rapport X caisse");
                    break;
                case "day":
                    this.payments = dlSales.loadPaymentXDay(year, month, day);
                    this.m_iSales = dlSales.getNbOrderXDay(year, month, day);
                    this.caCanceled = dlSales.getCACanceledXDay(year, month, day);
                    this.nbproduct = dlSales.getNbProduitXDay(year, month, day);
                    this.nbProductDiver = dlSales.getNbProduitDiversXDay(year, month, day);
                    this.taxes = dlSales.getTaxeXDay(year, month, day);
                    this.taxesDivers = dlSales.getTaxeDiversXDay(year, month, day);
                    this.users = dlSales.getCAbyUserXDay(year, month, day);
                    setTitle("Rapport X Jour");
                    break;
                case "month":
                    this.payments = dlSales.loadPaymentXmonth(year, month);
                    this.m_iSales = dlSales.getNbOrderXMonth(year, month);
                    this.caCanceled = dlSales.getCACanceledXmonth(year, month);
                    this.nbproduct = dlSales.getNbProduitXmonth(year, month);
                    this.nbProductDiver = dlSales.getNbProduitDiversXmonth(year, month);
                    this.taxes = dlSales.getTaxeXmonth(year, month);
                    this.taxesDivers = dlSales.getTaxeDiversXmonth(year, month);
                    this.users = dlSales.getCAbyUserXmonth(year, month);
                    setTitle("Rapport X Mois");
                    break;

            }

        }

        // Products sold counts both normal and misc products. Example: 40 normal plus 3 misc gives
        // 43.
        allProduct = nbproduct + nbProductDiver;

        allTaxes = new ArrayList<>();
        // ArrayList.addAll copies references, so allTaxes starts with the same TaxeLine objects as
        // taxes. The merge below therefore changes the objects in taxes as well.
        allTaxes.addAll(taxes);

        List<TaxeLine> taxesTmp = new ArrayList<>();
        // Misc tax lines with a zero rate are dropped. The filtered lines are written back into
        // the same list, so that list must accept clear and addAll.
        for (TaxeLine taxeDiver : taxesDivers) {
            if (taxeDiver.getRate() != 0) {
                taxesTmp.add(taxeDiver);
            }
        }
        taxesDivers.clear();
        taxesDivers.addAll(taxesTmp);

        // Merge the misc taxes into the matching tax lines, or append them when no match exists
        for (TaxeLine taxeDiver : taxesDivers) {
            // found ends as the index of the last tax line with the same id. That index is also
            // valid in allTaxes, because allTaxes begins as a copy of taxes and appended lines
            // only go after it. Example: tax id 1 with HT 100 and misc id 1 with HT 20 gives one
            // line with HT 120.
            int found = -1;
            int j = 0;
            for (TaxeLine taxe : taxes) {
                if (taxeDiver.getId().equals(taxe.getId())) {
                    found = j;
                }
                j++;
            }
            if (found == -1) {
                allTaxes.add(taxeDiver);
            } else {
                // allTaxes.get(found) and taxes.get(found) are the same object, so a second misc
                // line with the same id adds onto the already merged amounts.
                allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
                allTaxes.get(found).setTotal(taxes.get(found).getTotal() + taxeDiver.getTotal());
                allTaxes.get(found).setTax(taxes.get(found).getTax() + taxeDiver.getTax());
            }

        }

        // Gross revenue is the sum of amounts before tax and tvas the sum of tax, both over the
        // merged lines. They are reset first because load runs again on every period change.
        caBrut = 0;
        tvas = 0;

        for (TaxeLine allTaxe : allTaxes) {
            caBrut += allTaxe.getHt();
            tvas += allTaxe.getTax();
        }

        int heigth = 20;
        int with = 800;

        // Clears the previous report so that repeated loads replace rows instead of stacking them.
        panelClose.removeAll();

        JPanel panelHeader = new JPanel();
        panelHeader.setPreferredSize(new Dimension(with, heigth));
        panelClose.add(panelHeader);

        labelTitle = new JLabel();
        labelTitle.setHorizontalAlignment(SwingConstants.LEFT);
        labelTitle.setFont(new Font("Arial", Font.BOLD, 14));

        // The title depends on the mode: current time for "caisse", the chosen date for "day", the
        // month name and year for "month". With no typeX, the Z session's open date is used.
        if (typeX != null) {
            switch (typeX) {
                case "caisse":
                    labelTitle.setText("Rapport Financier du " + dateFullFormatter.format(new Date()));
                    break;
                case "day":
                    String valDay = String.valueOf(day);
                    String valMonth = String.valueOf(month);
                    // Pads day and month to two digits. Example: day 5 and month 3 give "05-03-"
                    // followed by the year.
                    valDay = valDay.length() < 2 ? "0" + valDay : valDay;
                    valMonth = valMonth.length() < 2 ? "0" + valMonth : valMonth;
                    labelTitle.setText("Rapport Financier du " + valDay + "-" + valMonth + "-" + year);
                    break;
                case "month":
                    // The month name is read from the combo, not from the month field. In month
                    // mode the two agree, because the combo handlers set month from that same
                    // selection.
                    labelTitle.setText("Rapport Financier du " + ((MonthInfo) this.jComboMonth.getSelectedItem()).getName() + "/" + year);
                    break;

            }
        } else {
            labelTitle.setText("Rapport Financier du " + dateFormatter.format(caisseZ.getDateOpen()));
        }

        labelTitle.setPreferredSize(new Dimension(300, heigth));
        panelClose.add(labelTitle);

        // The register float is shown only for the open-register report, the same case in which it
        // is added to the cash drawer value.
        if ("caisse".equals(typeX)) {
            labelFond = new JLabel();
            labelFond.setHorizontalAlignment(SwingConstants.LEFT);
            labelFond.setFont(new Font("Arial", Font.BOLD, 14));

            labelFond.setText("Fond du caisse " + Formats.CURRENCY.formatValue(caisse.getFond_caisse()));
            labelFond.setPreferredSize(new Dimension(500, heigth));
            panelClose.add(labelFond);
        }

        titlePayment = new JPanel();
        titlePayment.setLayout(new FlowLayout());
        titlePayment.setPreferredSize(new Dimension(with, heigth));

        modeTitle = new JLabel();
        modeTitle.setFont(new Font("Arial", Font.BOLD, 14));
        modeTitle.setText("Mode de paiement");
        modeTitle.setPreferredSize(new Dimension(300, heigth));

        encaissementTile = new JLabel();
        encaissementTile.setFont(new Font("Arial", Font.BOLD, 14));
        encaissementTile.setText("Encaissement");
        encaissementTile.setPreferredSize(new Dimension(240, heigth));

        tiroirTitle = new JLabel();
        tiroirTitle.setFont(new Font("Arial", Font.BOLD, 14));
        tiroirTitle.setText("Dans le tiroir");
        tiroirTitle.setPreferredSize(new Dimension(240, heigth));

        titlePayment.add(modeTitle);
        titlePayment.add(encaissementTile);
        titlePayment.add(tiroirTitle);

        panelClose.add(titlePayment);

        // Net revenue is rebuilt from the merged payment lines below. The cash holders are reset
        // so that a line from an earlier load cannot carry over.
        caNet = 0;
        paymentCash = null;
        paymentEspece = null;

        List<PaymentLine> listPayments = new ArrayList<>();

        // Splits the payments: "cash" and "Espece" lines are held apart, and every other type is
        // kept, in order, in listPayments.
        for (PaymentLine payment : payments) {

            if ("cash".equals(payment.getM_PaymentType()) || "Espece".equals(payment.getM_PaymentType())) {
                if ("cash".equals(payment.getM_PaymentType())) {
                    paymentCash = payment;
                } else {
                    paymentEspece = payment;
                }
            } else {
                listPayments.add(payment);
            }

        }

        // The fetched payments list is emptied and refilled in display order, and the print
        // handler later reads it in that order: one merged cash line first, then the other types.
        payments.clear();

        // With both present, the Espece amount is folded into the cash line. Example: cash 50 and
        // Espece 30 give one cash line of 80.
        if (paymentCash != null && paymentEspece != null) {
            paymentCash.setM_PaymentValue(paymentCash.getM_PaymentValue() + paymentEspece.getM_PaymentValue());
            payments.add(paymentCash);
        }

        if (paymentCash != null && paymentEspece == null) {
            payments.add(paymentCash);
        }

        // With only Espece present, it is renamed "cash" so that the label and drawer logic below
        // treat it as the cash line.
        if (paymentCash == null && paymentEspece != null) {
            paymentEspece.setM_PaymentType("cash");
            payments.add(paymentEspece);
        }

        payments.addAll(listPayments);

        // C.A. NET is the sum of every displayed payment amount. Each payment adds a row of type,
        // amount and count, followed by drawer amount and count.
        for (PaymentLine payment : payments) {
            caNet += payment.getM_PaymentValue();

            JPanel panelPayment = new JPanel();
            panelPayment.setLayout(new FlowLayout());
            panelPayment.setPreferredSize(new Dimension(with, heigth + 5));

            JLabel mode = new JLabel();
            // The merged cash line is labelled with a French word, and other types show their raw
            // type name.
            String namePayment = "cash".equals(payment.getM_PaymentType()) ? "Espese" : payment.getM_PaymentType();
            mode.setText(namePayment);
            mode.setPreferredSize(new Dimension(300, heigth + 5));

            JPanel panelEncaissement = new JPanel();
            panelEncaissement.setLayout(new GridLayout(1, 0, 5, 0));
            panelEncaissement.setPreferredSize(new Dimension(240, heigth + 5));

            JLabel valueEncaissement = new JLabel();
            valueEncaissement.setText(Formats.CURRENCY.formatValue(payment.getM_PaymentValue()));
            JLabel nbEncaissement = new JLabel();
            nbEncaissement.setText(String.valueOf(payment.getNombre()));
            panelEncaissement.add(valueEncaissement);
            panelEncaissement.add(nbEncaissement);

            JPanel panelTiroir = new JPanel();
            panelTiroir.setLayout(new GridLayout(1, 0, 5, 0));
            panelTiroir.setPreferredSize(new Dimension(240, heigth + 5));

            JLabel valueTiroir = new JLabel();
            double totalTiroir = 0;

            // In "caisse" mode the drawer column adds the register float to cash. Example: cash 80
            // and float 100 show 180. Other modes show the payment amount alone.
            if ("caisse".equals(typeX)) {
                totalTiroir = "cash".equals(payment.getM_PaymentType()) ? payment.getM_PaymentValue() + caisse.getFond_caisse() : payment.getM_PaymentValue();
            } else {
                totalTiroir = payment.getM_PaymentValue();
            }

            valueTiroir.setText(Formats.CURRENCY.formatValue(totalTiroir));
            JLabel nbTiroir = new JLabel();
            nbTiroir.setText(String.valueOf(payment.getNombre()));

            panelTiroir.add(valueTiroir);
            panelTiroir.add(nbTiroir);

            panelPayment.add(mode);
            panelPayment.add(panelEncaissement);
            panelPayment.add(panelTiroir);

            panelClose.add(panelPayment);

        }

        separator2 = new JSeparator();
        separator2.setPreferredSize(new Dimension(with, 2));
        panelClose.add(separator2);

        JPanel panelCA = new JPanel();
        panelCA.setLayout(new FlowLayout());
        panelCA.setPreferredSize(new Dimension(with, heigth));

        JLabel titleCA = new JLabel();
        titleCA.setText("C.A. NET");
        titleCA.setPreferredSize(new Dimension(300, heigth));

        JLabel valueCA = new JLabel();
        valueCA.setText(Formats.CURRENCY.formatValue(caNet));
        valueCA.setPreferredSize(new Dimension(120, heigth));

        JLabel nbOrder = new JLabel();
        // m_iSales is the order count for the period and is shown as the client count.
        nbOrder.setText(Formats.INT.formatValue(m_iSales) + " Clients");
        nbOrder.setPreferredSize(new Dimension(360, heigth));

        panelCA.add(titleCA);
        panelCA.add(valueCA);
        panelCA.add(nbOrder);

        panelClose.add(panelCA);

        JPanel panelAVGPanier = new JPanel();
        panelAVGPanier.setLayout(new FlowLayout());
        panelAVGPanier.setPreferredSize(new Dimension(with, heigth));

        JLabel titlePanier = new JLabel();
        titlePanier.setText("PANIER MOYEN");
        titlePanier.setPreferredSize(new Dimension(300, heigth));

        JLabel valueAVG = new JLabel();
        // Average basket is net revenue per order. It is left blank when there are no orders, to
        // avoid dividing by zero. Example: 300 over 12 orders is 25.
        valueAVG.setText(m_iSales == 0 ? " " : Formats.CURRENCY.formatValue(caNet / m_iSales));
        valueAVG.setPreferredSize(new Dimension(480, heigth));

        panelAVGPanier.add(titlePanier);
        panelAVGPanier.add(valueAVG);

        panelClose.add(panelAVGPanier);

        JPanel panelPanier = new JPanel();
        panelPanier.setLayout(new FlowLayout());
        panelPanier.setPreferredSize(new Dimension(with, heigth));

        JLabel titlePanierBrut = new JLabel();
        titlePanierBrut.setText("MOYEN PANIER BRUT");
        titlePanierBrut.setPreferredSize(new Dimension(300, heigth));

        JLabel valuePanieBrut = new JLabel();
        // Gross average basket uses the amount before tax summed from the tax lines. Example:
        // caBrut 250 over 10 orders is 25.
        valuePanieBrut.setText(m_iSales == 0 ? " " : Formats.CURRENCY.formatValue(caBrut / m_iSales));
        valuePanieBrut.setPreferredSize(new Dimension(480, heigth));

        panelPanier.add(titlePanierBrut);
        panelPanier.add(valuePanieBrut);

        panelClose.add(panelPanier);

        separator3 = new JSeparator();
        separator3.setPreferredSize(new Dimension(with, 2));
        panelClose.add(separator3);

        JPanel titlesTaxe = new JPanel();
        titlesTaxe.setLayout(new FlowLayout());
        titlesTaxe.setPreferredSize(new Dimension(with, heigth + 10));

        JLabel titleTaxe = new JLabel();
        JLabel titleTotal = new JLabel();
        JLabel titleHT = new JLabel();
        JLabel titleTVA = new JLabel();

        titleTaxe.setPreferredSize(new Dimension(300, heigth + 10));
        titleTotal.setPreferredSize(new Dimension(120, heigth + 10));
        titleHT.setPreferredSize(new Dimension(155, heigth + 10));
        titleTVA.setPreferredSize(new Dimension(190, heigth + 10));

        titleTaxe.setFont(new Font("Arial", Font.BOLD, 14));
        titleTotal.setFont(new Font("Arial", Font.BOLD, 14));
        titleHT.setFont(new Font("Arial", Font.BOLD, 14));
        titleTVA.setFont(new Font("Arial", Font.BOLD, 14));

        titleTaxe.setText("TAXES");
        titleTotal.setText("TOTAL TTC");
        titleHT.setText("TOTAL HT");
        titleTVA.setText("TOTAL TVA");

        titlesTaxe.add(titleTaxe);
        titlesTaxe.add(titleTotal);
        titlesTaxe.add(titleHT);
        titlesTaxe.add(titleTVA);

        panelClose.add(titlesTaxe);

        // The footer totals are summed again in the row loop, so totalHT equals caBrut and
        // totalTVA equals tvas for the same allTaxes.
        double totalTaxes = 0;
        double totalHT = 0;
        double totalTVA = 0;

        for (TaxeLine taxe : allTaxes) {
            totalTaxes += taxe.getTotal();
            totalHT += taxe.getHt();
            totalTVA += taxe.getTax();
            JPanel panelTaxes = new JPanel();
            panelTaxes.setLayout(new FlowLayout());
            panelTaxes.setPreferredSize(new Dimension(with, heigth));

            JLabel valTaxe = new JLabel();
            JLabel valTotal = new JLabel();
            JLabel valHT = new JLabel();
            JLabel valTVA = new JLabel();

            valTaxe.setPreferredSize(new Dimension(300, heigth));
            valTotal.setPreferredSize(new Dimension(120, heigth));
            valHT.setPreferredSize(new Dimension(155, heigth));
            valTVA.setPreferredSize(new Dimension(190, heigth));

            valTaxe.setText(taxe.getName());
            valTotal.setText(Formats.CURRENCY.formatValue(taxe.getTotal()));
            valHT.setText(Formats.CURRENCY.formatValue(taxe.getHt()));
            valTVA.setText(Formats.CURRENCY.formatValue(taxe.getTax()));

            panelTaxes.add(valTaxe);
            panelTaxes.add(valTotal);
            panelTaxes.add(valHT);
            panelTaxes.add(valTVA);

            panelClose.add(panelTaxes);

        }

        JPanel panelTaxesTotal = new JPanel();
        panelTaxesTotal.setLayout(new FlowLayout());
        panelTaxesTotal.setPreferredSize(new Dimension(with, heigth));

        JLabel totalTaxe = new JLabel();
        final JLabel gTotal = new JLabel();
        final JLabel labeltotalHT = new JLabel();
        final JLabel labeltotalTVA = new JLabel();

        totalTaxe.setPreferredSize(new Dimension(300, heigth));
        gTotal.setPreferredSize(new Dimension(120, heigth));
        labeltotalHT.setPreferredSize(new Dimension(155, heigth));
        labeltotalTVA.setPreferredSize(new Dimension(190, heigth));

        totalTaxe.setText("TOTAL");
        gTotal.setText(Formats.CURRENCY.formatValue(totalTaxes));
        labeltotalHT.setText(Formats.CURRENCY.formatValue(totalHT));
        labeltotalTVA.setText(Formats.CURRENCY.formatValue(totalTVA));

        panelTaxesTotal.add(totalTaxe);
        panelTaxesTotal.add(gTotal);
        panelTaxesTotal.add(labeltotalHT);
        panelTaxesTotal.add(labeltotalTVA);

        panelClose.add(panelTaxesTotal);

        separator4 = new JSeparator();
        separator4.setPreferredSize(new Dimension(with, 2));
        panelClose.add(separator4);

        JPanel panelDiversTitle = new JPanel();
        panelDiversTitle.setLayout(new FlowLayout());
        panelDiversTitle.setPreferredSize(new Dimension(with, heigth));

        JLabel titleDiver = new JLabel();
        JLabel titleMontant = new JLabel();
        JLabel titleQtt = new JLabel();

        titleDiver.setPreferredSize(new Dimension(300, heigth));
        titleMontant.setPreferredSize(new Dimension(120, heigth));
        titleQtt.setPreferredSize(new Dimension(360, heigth));

        titleDiver.setFont(new Font("Arial", Font.BOLD, 14));
        titleMontant.setFont(new Font("Arial", Font.BOLD, 14));
        titleQtt.setFont(new Font("Arial", Font.BOLD, 14));

        titleDiver.setText("Divers");
        titleMontant.setText("Montants");
        titleQtt.setText("Qtt");

        panelDiversTitle.add(titleDiver);
        panelDiversTitle.add(titleMontant);
        panelDiversTitle.add(titleQtt);

        panelClose.add(panelDiversTitle);

        JPanel panelDiversCA = new JPanel();
        panelDiversCA.setLayout(new FlowLayout());
        panelDiversCA.setPreferredSize(new Dimension(with, heigth));

        JLabel caDiver = new JLabel();
        JLabel caMontant = new JLabel();
        JLabel caQtt = new JLabel();

        caDiver.setPreferredSize(new Dimension(300, heigth));
        caMontant.setPreferredSize(new Dimension(120, heigth));
        caQtt.setPreferredSize(new Dimension(360, heigth));

        caDiver.setText("CA BRUT");
        caMontant.setText(Formats.CURRENCY.formatValue(caBrut));
        // The quantity column of the gross revenue row shows the order count, not a product count.
        caQtt.setText(Formats.INT.formatValue(m_iSales));

        panelDiversCA.add(caDiver);
        panelDiversCA.add(caMontant);
        panelDiversCA.add(caQtt);

        panelClose.add(panelDiversCA);

        // The cancelled revenue row appears only when that amount is not zero.
        if (caCanceled != 0) {
            JPanel panelCanceled = new JPanel();
            panelCanceled.setLayout(new FlowLayout());
            panelCanceled.setPreferredSize(new Dimension(with, heigth));

            JLabel titleCancel = new JLabel();
            titleCancel.setText("C.A. Annulé");
            titleCancel.setPreferredSize(new Dimension(300, heigth));

            JLabel valueCancel = new JLabel();
            valueCancel.setText(Formats.CURRENCY.formatValue(caCanceled));
            valueCancel.setPreferredSize(new Dimension(480, heigth));

            panelCanceled.add(titleCancel);
            panelCanceled.add(valueCancel);

            panelClose.add(panelCanceled);
        }

        JPanel panelDiversProducts = new JPanel();
        panelDiversProducts.setLayout(new FlowLayout());
        panelDiversProducts.setPreferredSize(new Dimension(with, heigth));

        JLabel productDiver = new JLabel();
        JLabel productMontant = new JLabel();
        JLabel productQtt = new JLabel();

        productDiver.setPreferredSize(new Dimension(300, heigth));
        productMontant.setPreferredSize(new Dimension(120, heigth));
        productQtt.setPreferredSize(new Dimension(360, heigth));

        productDiver.setText("NOMBRE PRODUIT VENDUS");
        // The product row pairs net revenue with the combined normal and misc product count worked
        // out earlier.
        productMontant.setText(Formats.CURRENCY.formatValue(caNet));
        productQtt.setText(Formats.INT.formatValue(allProduct));

        panelDiversProducts.add(productDiver);
        panelDiversProducts.add(productMontant);
        panelDiversProducts.add(productQtt);

        panelClose.add(panelDiversProducts);

        separator5 = new JSeparator();
        separator5.setPreferredSize(new Dimension(with, 2));
        panelClose.add(separator5);

        // Components were added to a panel that may already be visible, so revalidate and repaint
        // are needed for the new rows to show after a reload.
        panelClose.revalidate();
        panelClose.repaint();

    }

    /**
     * Builds the print/quit buttons and the month/year selection panel.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the two buttons and the month and year combos. The report area itself is not
        // built here: init adds the scroll pane and load fills it.
        jPanelPrint = new javax.swing.JPanel();
        jBtnPrint = new javax.swing.JButton();
        jBntQuitter = new javax.swing.JButton();
        jPanelFirst = new javax.swing.JPanel();
        paneMonth = new javax.swing.JPanel();
        jComboYear = new javax.swing.JComboBox<>();
        jComboMonth = new javax.swing.JComboBox<>();

        // Closing through the window frame disposes the dialog, the same as the Quitter button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Impression");

        jPanelPrint.setPreferredSize(new java.awt.Dimension(10, 50));
        jPanelPrint.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        jBtnPrint.setBackground(new java.awt.Color(42, 187, 155));
        jBtnPrint.setText("Imprimer");
        jBtnPrint.setFocusPainted(false);
        jBtnPrint.setFocusable(false);
        jBtnPrint.setRequestFocusEnabled(false);
        jBtnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnPrintActionPerformed(evt);
            }
        });
        jPanelPrint.add(jBtnPrint);

        jBntQuitter.setBackground(new java.awt.Color(42, 187, 155));
        jBntQuitter.setText("Quitter");
        jBntQuitter.setFocusPainted(false);
        jBntQuitter.setFocusable(false);
        jBntQuitter.setRequestFocusEnabled(false);
        jBntQuitter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBntQuitterActionPerformed(evt);
            }
        });
        jPanelPrint.add(jBntQuitter);

        // Buttons sit at the bottom and the period selector at the top. init places the report
        // scroll pane in the centre.
        getContentPane().add(jPanelPrint, java.awt.BorderLayout.SOUTH);

        jPanelFirst.setPreferredSize(new java.awt.Dimension(50, 40));
        jPanelFirst.setLayout(new java.awt.BorderLayout());

        paneMonth.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jComboYear.setPreferredSize(new java.awt.Dimension(100, 30));
        jComboYear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboYearActionPerformed(evt);
            }
        });
        paneMonth.add(jComboYear);

        jComboMonth.setPreferredSize(new java.awt.Dimension(100, 30));
        jComboMonth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboMonthActionPerformed(evt);
            }
        });
        paneMonth.add(jComboMonth);

        jPanelFirst.add(paneMonth, java.awt.BorderLayout.CENTER);

        // jPanelFirst holds the month combos by default. init hides it for Z and "caisse" reports
        // and swaps in the date picker for "day".
        getContentPane().add(jPanelFirst, java.awt.BorderLayout.PAGE_START);

        setSize(new java.awt.Dimension(1000, 500));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closing the dialog also lets the modal setVisible in init, and so showMessage, return.
     */
    private void jBntQuitterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBntQuitterActionPerformed
        dispose();
    }//GEN-LAST:event_jBntQuitterActionPerformed

    private void jBtnPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnPrintActionPerformed
        PrinterHelper printer = new PrinterHelper();

        // The static caisseZ from showMessage decides the print form: without a session, the X
        // print call gets xType; with one, the Z print call gets the session. Both use the figures
        // and the reordered payment lists from the last load.
        if (this.caisseZ == null) {
            printer.printCaisse(m_iSales, caNet, caCanceled, tvas, payments, allTaxes, users, caisse, marqueNF, xType);
        } else {
            printer.printCaisse(m_iSales, caNet, caCanceled, tvas, payments, allTaxes, users, caisse, caisseZ, marqueNF);

        }

    }//GEN-LAST:event_jBtnPrintActionPerformed

    /**
     * Year changes after setup rebuild the month report with the chosen year and month. The month
     * handler below does the same.
     */
    private void jComboYearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboYearActionPerformed
        if (!firstTime) {
            System.out.println(" ++++++++++++++++++++++++++++++++++++++ click combo");
            MonthInfo monthInfo = (MonthInfo) jComboMonth.getSelectedItem();
            // The selected Integer is unboxed into year. The -1 check below guards against a
            // sentinel value, although the fill loop in init never adds -1.
            year = (int) jComboYear.getSelectedItem();

            if (monthInfo != null && year != -1) {

                month = monthInfo.getId();

                try {
                    // null caisseZ and "month" make load run the month X queries for the period
                    // just stored.
                    load(null, "month");
                } catch (BasicException ex) {
                    Logger.getLogger(JXCaisse.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }//GEN-LAST:event_jComboYearActionPerformed

    /**
     * Runs the same checks and reload as the year handler, so changing either combo refreshes the
     * month report.
     */
    private void jComboMonthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboMonthActionPerformed

        if (!firstTime) {
            System.out.println(" ++++++++++++++++++++++++++++++++++++++ click combo");

            MonthInfo monthInfo = (MonthInfo) jComboMonth.getSelectedItem();
            year = (int) jComboYear.getSelectedItem();

            if (monthInfo != null && year != -1) {

                month = monthInfo.getId();

                try {
                    load(null, "month");
                } catch (BasicException ex) {
                    Logger.getLogger(JXCaisse.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }//GEN-LAST:event_jComboMonthActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jBntQuitter;
    private javax.swing.JButton jBtnPrint;
    /**
     * The month combo holds MonthInfo entries, whose id is the 1-based month given to the queries,
     * and the year combo holds plain years.
     */
    private javax.swing.JComboBox<MonthInfo> jComboMonth;
    private javax.swing.JComboBox<Integer> jComboYear;
    private javax.swing.JPanel jPanelFirst;
    private javax.swing.JPanel jPanelPrint;
    private javax.swing.JPanel paneMonth;
    // End of variables declaration//GEN-END:variables
}
