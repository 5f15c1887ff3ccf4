/*
 * Shows a till's closing summary and, on confirmation, closes the till and prints its reports.
 * init takes the data-logic beans from the AppView; activate may start an inactivity logout and
 * then calls load, which reads the till for AppLocal.token, marks it closed in memory and fills a
 * scrolling panel with total revenue, VAT per rate, revenue per payment type, revenue per employee
 * and the closing float. The "Valider Fermeture" button then gathers totals from DataLogicSales,
 * writes a journal event, closes the till, prints four documents and closes the view. load must
 * run before the button, because the button reuses the till and payments model that load stored,
 * including the close date that bounds the statistics queries.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.data.gui.CustomJButton;
import com.telvozo.format.Formats;
import com.telvozo.models.RankCategory;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.InactivityListener;
import com.telvozo.pos.util.Journal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * <p>
 * Cette classe s'inscrit dans le cadre du traitement de la fermeture d'un fond
 * de caisse<br>
 * Elle permet également d'imprimer le Z de caisse
 * </p>
 *
 */
public class JPanelFermeture extends JPanel implements JPanelView, BeanFactoryApp {

    /**
     * <p>
     * Declaration d'un objet de type <strong>AppView</strong>
     * </p>
     */
    protected AppView m_App;

    /**
     * <p>
     * Declaration d'un objet de type
     * {@link com.telvozo.pos.forms.DataLogicSystem#DataLogicSystem()
     * DataLogicSystem}
     * </p>
     */
    protected DataLogicSystem dlSystem;

    /**
     * Action handed to the InactivityListener, which runs it once the panel has been idle for
     * delay milliseconds.
     */
    private Action logout;
    private InactivityListener listener;
    /**
     * Auto-logout delay in milliseconds, where 0 means no listener is started; as a field it keeps
     * its value from an earlier activate when auto-logoff is later not enabled.
     */
    private Integer delay = 0;

    /**
     * <p>
     * Declaration d'un objet de type
     * {@link com.telvozo.pos.forms.DataLogicSales#DataLogicSales()
     * DataLogicSales}
     * </p>
     */
    private DataLogicSales dlSales;
    /**
     * Payments since the till opened, filled by load and reused by jValiderActionPerformed for the
     * summary printout.
     */
    private PaymentsModel m_PaymentsCaisse;
    /**
     * Till for this terminal's token, read and marked closed by load, then persisted and printed
     * by jValiderActionPerformed.
     */
    private CaisseInfo caisse;

    /**
     * Day/month/year, then hour:minute, used for the opening date line.
     */
    private SimpleDateFormat dateFormatterFull;

    private JLabel openByLabel;
    private JLabel dateLabel;

    private JPanel caPanel;
    private JLabel titleCA;
    private JLabel valCA;

    private JLabel titleTVA;
    private JLabel valTVA;
    private JPanel tvaPanel;
    private JLabel paymentLabel;
    private JLabel employeLabel;

    private JPanel fondPanel;
    private JLabel fondTitelLabel;
    private JLabel fondvalLabel;
    private CustomJButton valider;

    /**
     * Container rebuilt on every load, so it always shows one set of rows.
     */
    private JFlowPanel panelClose;
    JScrollPane scroll;

    private DataLogicStats dlStats;

    /**
     * <p>
     * Fonction Constructeur
     * </p>
     */
    public JPanelFermeture() {
        // initComponents sets the BorderLayout and puts the validate button at PAGE_END, so the
        // scroll pane added below goes in CENTER and the button stays visible under it.
        initComponents();
        panelClose = new JFlowPanel();
        scroll = new JScrollPane(panelClose);
        scroll = new JScrollPane(panelClose);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Widens the vertical scrollbar to 25 pixels.
        scroll.getVerticalScrollBar().setPreferredSize(new Dimension(25, 35));
        panelClose.setAlignmentY(Component.CENTER_ALIGNMENT);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * <p>
     * Fonction init <br>
     * <strong><u>Precedents</u>:</strong> <br>
     * -m_App {@link AppView}<br>
     * Initialise les objets utiles aux traitements
     * </p>
     *
     * @param app la classe {@link AppView}
     * @throws BeanFactoryException renvoie une exception lors d'une erreur
     */
    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        // Beans are looked up by class name and cast, so a missing or wrong bean fails here rather
        // than in load.
        dlSystem = (DataLogicSystem) m_App.getBean("com.telvozo.pos.forms.DataLogicSystem");
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        dlStats = (DataLogicStats) m_App.getBean("com.telvozo.pos.forms.DataLogicStats");
        dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    }

    @Override
    public Object getBean() {
        return this;
    }

    /**
     * <p>
     * Fonction getComponent <br>
     * retourne le composant
     * </p>
     *
     * @return ce panneau
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * <p>
     * Fonction activate <br>
     * Démarre la déconnexion automatique si elle est configurée puis charge le
     * récapitulatif de la caisse
     * </p>
     *
     * @throws BasicException lance une exception si l'operation n'a pas abouti
     */
    @Override
    public void activate() throws BasicException {

        String autoLogoff = m_App.getProperties().getProperty("till.autoLogoff");
        // Only the exact string "true" enables auto-logoff.
        if (autoLogoff != null && autoLogoff.equals("true")) {
            try {
                // Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
                // till.autotimer, so both cases fall back to 0 and disable the listener.
                delay = Integer.parseInt(m_App.getProperties().getProperty("till.autotimer"));
            } catch (NumberFormatException ef) {
                delay = 0;
            }
            // The property is in seconds; for example, "30" becomes 30000 ms.
            delay = delay * 1000;
        }
        if (delay != 0) {
            listener = new InactivityListener(logout, delay);
            listener.start();
        }

        // The summary is rebuilt from the database on every activation, so it reflects sales made
        // since the last visit.
        load();

    }//Fin Fonction 

    /**
     * <p>
     * Fonction deactivate <br>
     * </p>
     *
     * @return Un boolean
     */
    @Override
    public boolean deactivate() {

        // Leaving this view is never refused.
        return true; //Always true

    }//Fin Fonction

    public void load() {
        // The screen width is used as every row's preferred width, so each row is as wide as the
        // screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) screenSize.getWidth();

        panelClose.removeAll();
        try {
            caisse = dlSales.getCaisse(AppLocal.token);
        } catch (BasicException ex) {

            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
        }
        // These in-memory changes take effect only when jValiderActionPerformed passes caisse to
        // closeCaisseWithoutCloture; the close date set here is also the upper bound of the
        // statistics and ticket queries.
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        caisse.setUser_close(m_App.getAppUserView().getUser().getUserInfo());
        try {
            // Payments are selected from the till's opening date, so the figures cover only this
            // till session.
            m_PaymentsCaisse = PaymentsModel.loadBydateOpen(m_App, caisse.getDateOpen());
        } catch (BasicException ex) {

            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);

        }
        openByLabel = new JLabel();
        openByLabel.setHorizontalAlignment(SwingConstants.CENTER);
        openByLabel.setFont(new Font("Arial", Font.BOLD, 20));
        openByLabel.setText("Ouverture par " + caisse.getUser_open().getName());
        openByLabel.setPreferredSize(new Dimension(width, 50));
        panelClose.add(openByLabel);

        dateLabel = new JLabel();
        dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dateLabel.setFont(new Font("Arial", Font.PLAIN, 20));
        dateLabel.setText("Le " + dateFormatterFull.format(caisse.getDateOpen()));
        dateLabel.setPreferredSize(new Dimension(width, 30));
        panelClose.add(dateLabel);

        caPanel = new JPanel();
        // A no-argument GridLayout gives one row with equal cells, so the right-aligned title and
        // left-aligned value meet at the centre; the padding spaces widen the gap between them.
        caPanel.setLayout(new GridLayout());
        caPanel.setPreferredSize(new Dimension(width, 30));

        titleCA = new JLabel();
        titleCA.setHorizontalAlignment(SwingConstants.RIGHT);
        titleCA.setText("CA total:      ");
        titleCA.setForeground(new Color(52, 152, 219));

        valCA = new JLabel();
        valCA.setHorizontalAlignment(SwingConstants.LEFT);
        valCA.setText("      " + m_PaymentsCaisse.printPaymentsTotal());

        caPanel.add(titleCA);
        caPanel.add(valCA);
        panelClose.add(caPanel);

        tvaPanel = new JPanel();
        tvaPanel.setLayout(new GridLayout());
        tvaPanel.setPreferredSize(new Dimension(width, 30));

        titleTVA = new JLabel();
        titleTVA.setHorizontalAlignment(SwingConstants.RIGHT);
        titleTVA.setText("TVA \u00e0 reverser:      ");
        titleTVA.setForeground(new Color(52, 152, 219));

        // The value is filled in after the loop below, because the total is only known once each
        // rate's amount has been added.
        valTVA = new JLabel();
        valTVA.setHorizontalAlignment(SwingConstants.LEFT);

        tvaPanel.add(titleTVA);
        tvaPanel.add(valTVA);
        panelClose.add(tvaPanel);

        double totalTax = 0;
        for (TaxLineInfo saleLine : m_PaymentsCaisse.getSaleLines()) {
            JPanel panelTVA = new JPanel();
            panelTVA.setLayout(new GridLayout());
            panelTVA.setPreferredSize(new Dimension(width, 30));

            JLabel labelTitleTVA = new JLabel();
            labelTitleTVA.setHorizontalAlignment(SwingConstants.RIGHT);
            labelTitleTVA.setForeground(new Color(52, 152, 219));

            JLabel labelvalTVA = new JLabel();
            labelvalTVA.setHorizontalAlignment(SwingConstants.LEFT);

            labelTitleTVA.setText("TVA " + saleLine.getName() + ":       ");
            labelvalTVA.setText("      " + saleLine.printAmount());
            panelTVA.add(labelTitleTVA);
            panelTVA.add(labelvalTVA);
            panelClose.add(panelTVA);

            // Running sum of every rate; for example, lines of 1.10 and 2.20 give 3.30 in valTVA.
            totalTax += saleLine.getAmount();
        }
        valTVA.setText("      " + Formats.CURRENCY.formatValue(totalTax));

        paymentLabel = new JLabel();
        paymentLabel.setHorizontalAlignment(SwingConstants.CENTER);
        paymentLabel.setFont(new Font("Arial", Font.PLAIN, 20));
        Font fontPayment = paymentLabel.getFont();
        // Font.getAttributes gives a map that is modified and passed to deriveFont, so the label
        // keeps its Arial 20 size with an underline added.
        Map attributesPayment = fontPayment.getAttributes();
        attributesPayment.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        paymentLabel.setFont(fontPayment.deriveFont(attributesPayment));
        paymentLabel.setText("CA par mode de paiement");
        paymentLabel.setPreferredSize(new Dimension(width, 30));
        panelClose.add(paymentLabel);

        for (PaymentsModel.PaymentsLine paymentLine : m_PaymentsCaisse.getPaymentLines()) {

            JPanel panelPayment = new JPanel();
            panelPayment.setLayout(new GridLayout());
            panelPayment.setPreferredSize(new Dimension(width, 30));

            JLabel labelTitlePayment = new JLabel();
            labelTitlePayment.setForeground(new Color(52, 152, 219));
            labelTitlePayment.setHorizontalAlignment(SwingConstants.RIGHT);
            JLabel labelPayment = new JLabel();
            labelPayment.setHorizontalAlignment(SwingConstants.LEFT);
            labelTitlePayment.setText(paymentLine.printType() + ":      ");
            labelPayment.setText("      " + paymentLine.printValue());

            panelPayment.add(labelTitlePayment);
            panelPayment.add(labelPayment);
            panelClose.add(panelPayment);
        }

        employeLabel = new JLabel();
        employeLabel.setFont(new Font("Arial", Font.PLAIN, 20));
        employeLabel.setText("CA par employ\u00e9");
        Font font = employeLabel.getFont();
        Map attributes = font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        employeLabel.setFont(font.deriveFont(attributes));
        employeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        employeLabel.setPreferredSize(new Dimension(width, 30));
        panelClose.add(employeLabel);

        // One row per user returned by the payments model, each showing that user's total.
        for (UserCaisseInfo user : m_PaymentsCaisse.getM_users()) {

            JPanel panelEmploye = new JPanel();
            panelEmploye.setLayout(new GridLayout());
            panelEmploye.setPreferredSize(new Dimension(width, 30));

            JLabel labelTitleEmploye = new JLabel();
            labelTitleEmploye.setForeground(new Color(52, 152, 219));
            labelTitleEmploye.setHorizontalAlignment(SwingConstants.RIGHT);
            JLabel labelEmploye = new JLabel();
            labelEmploye.setHorizontalAlignment(SwingConstants.LEFT);
            labelTitleEmploye.setText(user.getName() + ":      ");
            labelEmploye.setText("      " + user.printTotal());

            panelEmploye.add(labelTitleEmploye);
            panelEmploye.add(labelEmploye);
            panelClose.add(panelEmploye);
        }

        fondPanel = new JPanel();
        fondPanel.setLayout(new GridLayout());
        fondPanel.setPreferredSize(new Dimension(width, 30));

        fondTitelLabel = new JLabel();
        fondTitelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // HTML lets the title break over two lines inside a single grid cell.
        fondTitelLabel.setText("<html>Fond de caisse    <br>\u00e0 la fermeture:     <br></html>");

        fondvalLabel = new JLabel();
        fondvalLabel.setHorizontalAlignment(SwingConstants.LEFT);
        fondvalLabel.setText("      " + String.valueOf(caisse.printFondCaisse()));

        fondPanel.add(fondTitelLabel);
        fondPanel.add(fondvalLabel);
        panelClose.add(fondPanel);

        // Components were added after the panel may already have been shown, so layout and
        // painting are requested explicitly.
        panelClose.revalidate();
        panelClose.repaint();

    }

    /**
     * <p>
     * Fonction getTitle <br>
     * Charger le titre de la fenetre
     * </p>
     *
     * @return String le nom du titre de la fenetre
     */
    @Override
    public String getTitle() {

        return "Fermeture de la caisse";

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jValider;
    // End of variables declaration//GEN-END:variables

    /**
     * <p>
     * <strong>initComponents()</strong> <br>
     * Initialise les composants
     * </p>
     */
    private void initComponents() {

        // Button that triggers jValiderActionPerformed, the only path in this class that closes
        // the till.
        jValider = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jValider.setBackground(new java.awt.Color(101, 198, 187));
        jValider.setText("Valider Fermeture");
        jValider.setBorderPainted(false);
        jValider.setFocusPainted(false);
        jValider.setPreferredSize(new java.awt.Dimension(73, 30));
        jValider.setRequestFocusEnabled(false);

        jValider.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jValiderActionPerformed(evt);
            }
        });
        add(jValider, java.awt.BorderLayout.PAGE_END);
    }

    private void jValiderActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            // Every figure is read from the database before closeCaisseWithoutCloture runs, so the
            // printouts show the state the till had at closing.
            final MarqueNFC marqueNF = dlSales.getMarqueNF();
            final List<TaxeLine> allTaxes = new ArrayList<TaxeLine>();
            allTaxes.clear();
            double caNet = dlSales.getCA();
            final List<UserCaisseInfo> users = dlSales.getCAbyUser();
            final List<PaymentLine> payments = dlSales.loadPayment();
            dlSales.getTaxeByDate();
            dlSales.getTaxeDiversByDate();
            double caCanceled = dlSales.getCACanceled();
            final Integer m_iSales = dlSales.getNbOrder();

            //Ecriture du Z dans le journal
            Journal.writeToJET(new Event(170, "Traitement de fond de caisse",
                    m_App.getAppUserView().getUser().getId(), "fon de caisse", (new Date()).getTime(), ""));

            // Closes the till with the in-memory values set by load and the current user's id; an
            // exception here skips all the printing below.
            dlSales.closeCaisseWithoutCloture(caisse, null, "j", null, m_App.getAppUserView().getUser().getId());

            // Each report gets a fresh PrinterHelper; the order is summary, closing Z, synthesis,
            // then the list of operations.
            PrinterHelper printer = new PrinterHelper();
            printer.printSummary(m_PaymentsCaisse, caisse);

            printer = new PrinterHelper();
            printer.printCloseCaisse(m_iSales, caNet, caCanceled, 0, payments, allTaxes, users, caisse, marqueNF);

            // print synthese CAISSE
            List<RankCategory> m_resultCategories = dlStats.getRankCategories(caisse.getDateOpen(), caisse.getDateClose());
            // Hourly sales and category ranking cover exactly the session from dateOpen to the
            // dateClose set in load.
            List<HourInfo> salesByHour = dlStats.loadSatisticByHour(caisse.getDateOpen(), caisse.getDateClose());

            printer = new PrinterHelper();
            printer.printSynthesCaisse(salesByHour, m_resultCategories, caNet, caCanceled, 0, payments, allTaxes, users, caisse, null);

            // print List of Orders By Caisse
            List<TicketInfo> allTicketZCaisse = dlSales.loadAllTicket(caisse.getDateOpen(), caisse.getDateClose());
            printer = new PrinterHelper();
            printer.printOperationsCaisse(allTicketZCaisse, m_resultCategories, caNet, caCanceled, 0, payments, allTaxes, users, caisse, null);

        } catch (BasicException ex) {
            // Any failure is logged and shown to the user; the view is closed below in every case,
            // even if the till was not closed or printing stopped halfway.
            Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
        } catch (IOException ex) {
            Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500, NPosition.CENTER);
        }
        m_App.closeAppView();

    }

}//Fin Class
