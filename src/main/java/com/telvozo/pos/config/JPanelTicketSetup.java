/*
 * Edits the ticket header, footer and phone text kept under the restaurant keys of AppConfig, and
 * shows a receipt preview beside the editors. The DataLogicSales constructor fills the preview's
 * company block from the record returned by getMarqueNF. Key listeners copy the text being typed
 * into the preview labels, wrapped in HTML pre tags so line breaks show. One DirtyManager watches
 * all three fields; hasChanged reports it, and loadProperties and saveProperties clear it after
 * syncing with the config.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.ticket.MarqueNFC;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class JPanelTicketSetup         extends JPanel
        implements PanelConfig {

    /**
     * Set by any document change in the header, footer or phone field. It is cleared after each
     * load and save, so only edits made since then count as changes.
     */
    private DirtyManager dirty = new DirtyManager();
    private String receipt = "1";
    private Integer x = 0, ps = 0;
    private DataLogicSales dlSales;
    private MarqueNFC marqueNF;

    /**
     * Wrapping label text in html and pre tags makes a JLabel render it with its line breaks and
     * spacing kept.
     */
    String htmlpre = "<html><pre>";
    String htmlpreEnd = "</pre></html>";
    private javax.swing.JLabel footerLabel;
    private javax.swing.JLabel headerLabel;
    private javax.swing.JLabel jAdresse;
    private javax.swing.JLabel jCompany;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabelFooter;
    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JLabel jLabelPhone;
    private javax.swing.JLabel jLabeldate;
    private javax.swing.JLabel jNAF;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JLabel jSiret;
    private javax.swing.JLabel jTVA;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTextArea jTextFooter;
    private javax.swing.JTextArea jTextHeader;
    private javax.swing.JTextField jTextPhone;
    private javax.swing.JLabel jZC;

    /**
     * Creates new form JPanelTicketSetup
     *
     * @param dlSales
     */
    public JPanelTicketSetup(DataLogicSales dlSales) {
        initComponents();
        // watchFields must run after initComponents, since the text fields it registers on are
        // created there.
        watchFields();

        this.dlSales = dlSales;

        try {
            // If getMarqueNF throws a BasicException or returns null, the company labels stay
            // blank and construction carries on.
            marqueNF = dlSales.getMarqueNF();
            if (marqueNF != null) {
                jCompany.setText(marqueNF.getCompany());
                jAdresse.setText(marqueNF.getAdresse1());
                // The zip code and city share one line, joined by a single space, such as 75001
                // and Paris showing as "75001 Paris".
                jZC.setText(marqueNF.getZipCode() + " " + marqueNF.getCity());
                jSiret.setText("Siret : " + marqueNF.getSiret());
                jTVA.setText("TVA INTRA : " + marqueNF.getIntraTVA());
                jNAF.setText("Code NAF : " + marqueNF.getCodeNAF());
            }
        } catch (BasicException ex) {
        }
        jTextFooter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                char c = e.getKeyChar();
                // The key's character is appended because the listener runs before the text area
                // inserts it, so the preview shows the text as it is about to be.
                jLabelFooter.setText(htmlpre + jTextFooter.getText() + c + htmlpreEnd);

            }
        });
        jTextPhone.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                jLabelPhone.setText("Tel : " + jTextPhone.getText());

            }
        });
        // For example, if the header holds "Bon" and the user types "s", the label is set to
        // htmlpre + "Bons" + htmlpreEnd.
        jTextHeader.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                jLabelHeader.setText(htmlpre + jTextHeader.getText() + c + htmlpreEnd);

            }
        });
        jTextFooter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                jLabelFooter.setText(htmlpre + jTextFooter.getText() + c + htmlpreEnd);

            }
        });

    }

    /**
     * Creates new form JPanelTicketSetup
     */
    public JPanelTicketSetup() {
        // Without dlSales the company block stays empty and no header or phone listeners are
        // attached, so those previews change only in loadProperties.
        initComponents();
        watchFields();
        jTextFooter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                jLabelFooter.setText(htmlpre + jTextFooter.getText() + c + htmlpreEnd);

            }
        });

    }

    /**
     * All three documents share one DirtyManager, so a single flag covers the whole panel. setText
     * calls also fire these listeners, which is why loadProperties resets the flag.
     */
    private void watchFields() {
        jTextHeader.getDocument().addDocumentListener(dirty);
        jTextFooter.getDocument().addDocumentListener(dirty);
        jTextPhone.getDocument().addDocumentListener(dirty);
    }

    @Override
    public boolean hasChanged() {
        return dirty.isDirty();
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }

    /**
     * The phone field is loaded only inside the footer check, so it is read only when a footer
     * value exists. When a key is missing, its field keeps its previous text. Here the preview
     * labels get the raw text, without the pre wrapper the key listeners add.
     */
    @Override
    public void loadProperties(AppConfig config) {

        // Inicializo los valores de fichero
        if (config.getProperty("footer.restaurant") != null) {
            jTextFooter.setText(config.getProperty("footer.restaurant"));
            jLabelFooter.setText(jTextFooter.getText());
            jTextPhone.setText(config.getProperty("phone.restaurant"));
            jLabelPhone.setText(jTextPhone.getText());
        }

        if (config.getProperty("header.restaurant") != null) {
            jTextHeader.setText(config.getProperty("header.restaurant"));
            jLabelHeader.setText(jTextHeader.getText());

        }

        // This must come after the setText calls above, whose document events would otherwise mark
        // the panel as changed.
        dirty.setDirty(false);
    }

    /**
     * Writes all three keys on every call, even unchanged ones, into the in-memory config only;
     * writing the file is up to the caller, as JPanelConfigurationStart does with config.save
     * after this loop.
     */
    @Override
    public void saveProperties(AppConfig config) {

        config.setProperty("header.restaurant", jTextHeader.getText());
        config.setProperty("footer.restaurant", jTextFooter.getText());
        config.setProperty("phone.restaurant", jTextPhone.getText());

        dirty.setDirty(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the FormEditor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // jPanel1 uses a null layout, so each editor is placed by its setBounds call. The preview
        // jPanel2 uses AbsoluteLayout constraints and sits at LINE_START of jPanel4. jScrollPane1
        // wraps everything so it scrolls when the window is smaller.
        jTextField2 = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel4 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        footerLabel = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextFooter = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jTextPhone = new javax.swing.JTextField();
        headerLabel = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextHeader = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        jLabelFooter = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabeldate = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jCompany = new javax.swing.JLabel();
        jAdresse = new javax.swing.JLabel();
        jZC = new javax.swing.JLabel();
        jSiret = new javax.swing.JLabel();
        jTVA = new javax.swing.JLabel();
        jLabelPhone = new javax.swing.JLabel();
        jNAF = new javax.swing.JLabel();
        jLabelHeader = new javax.swing.JLabel();

        jTextField2.setText("jTextField2");

        setPreferredSize(new java.awt.Dimension(700, 500));
        setLayout(new java.awt.BorderLayout());

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel3.setLayout(new java.awt.BorderLayout());

        jPanel1.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        jPanel1.setLayout(null);

        footerLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        footerLabel.setText("Pied de ticket");
        jPanel1.add(footerLabel);
        footerLabel.setBounds(50, 190, 100, 15);

        jTextFooter.setColumns(20);
        jTextFooter.setRows(5);
        jScrollPane2.setViewportView(jTextFooter);

        jPanel1.add(jScrollPane2);
        jScrollPane2.setBounds(240, 190, 300, 80);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setText("Telephone");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(50, 30, 120, 15);
        // The phone field sits at y 20, ten pixels above its label, and is 30 pixels tall so it
        // spans the label's line.
        jPanel1.add(jTextPhone);
        jTextPhone.setBounds(240, 20, 300, 30);

        headerLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        headerLabel.setText("Entête de ticket");
        jPanel1.add(headerLabel);
        headerLabel.setBounds(50, 80, 100, 15);

        jTextHeader.setColumns(20);
        jTextHeader.setRows(5);
        jScrollPane3.setViewportView(jTextHeader);

        jPanel1.add(jScrollPane3);
        jScrollPane3.setBounds(240, 80, 300, 80);

        jPanel3.add(jPanel1, java.awt.BorderLayout.CENTER);
        jPanel1.getAccessibleContext().setAccessibleName("En-tête de ticket");

        jPanel4.add(jPanel3, java.awt.BorderLayout.CENTER);

        // A white panel with a black line border stands in for the paper receipt; everything below
        // the company block is fixed sample text.
        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel2.setPreferredSize(new java.awt.Dimension(300, 340));
        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabelFooter.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabelFooter.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jLabelFooter, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 430, 250, 30));

        jLabel5.setText("---------------------------------------------------------------");
        jPanel2.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 340, 260, 10));

        jLabel6.setText("Commande 1");
        jPanel2.add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 260, -1, -1));
        jPanel2.add(jLabeldate, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 220, 150, 20));

        jLabel7.setText("---------------------------------------------------------------");
        jPanel2.add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, 260, 10));

        // The fixed sample figures agree with each other: 2 items at 10 give 20, which the lines
        // below split as 18 before tax plus 2 of tax, with 20 to pay.
        jLabel8.setText("QTE  DESIGNATION                        PRIX    TOTAL");
        jPanel2.add(jLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 300, 260, -1));

        jLabel9.setText("2       article                                          10        20");
        jPanel2.add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 320, 250, -1));

        jLabel10.setText("---------------------------------------------------------------");
        jPanel2.add(jLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, 260, 10));

        jLabel11.setText("TVA  10% : 2 €");
        jPanel2.add(jLabel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 380, 90, -1));

        jLabel12.setText("Total  HT  : 18 €");
        jPanel2.add(jLabel12, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 360, 100, -1));

        jLabel13.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel13.setText("NET A PAYER : 20 €");
        jPanel2.add(jLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 400, 120, -1));

        // The company block is centred in a 150-pixel column at x 70 and filled from the MarqueNF
        // record in the constructor. Its lines run every 30 pixels, from y 10 for the company to y
        // 160 for the NAF code.
        jCompany.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jCompany.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jCompany, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 10, 150, 20));

        jAdresse.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jAdresse, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 40, 150, 20));

        jZC.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jZC, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 70, 150, 20));

        jSiret.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jSiret, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 100, 150, 20));

        jTVA.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jTVA, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 130, 150, 20));

        jLabelPhone.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jLabelPhone, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 190, 150, 20));

        jNAF.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel2.add(jNAF, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 160, 150, 20));

        jLabelHeader.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The header preview sits below the company block and above the order line, with 50 pixels
        // of height to allow several lines of text.
        jPanel2.add(jLabelHeader, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 200, 250, 50));

        // The preview goes on the left and the editors fill the rest of jPanel4.
        jPanel4.add(jPanel2, java.awt.BorderLayout.LINE_START);

        jScrollPane1.setViewportView(jPanel4);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

}
