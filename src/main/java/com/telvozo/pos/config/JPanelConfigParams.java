/*
 * Swing settings panel that shows a set of yes/no options, two drop-down choices and a restaurant
 * address, and copies them to and from an AppConfig. loadProperties fills the controls from config
 * keys and clears the dirty flag at its end. User edits then set the flag through listeners
 * attached in trackChanges, and hasChanged reports that flag. saveProperties writes every control
 * back, as "yes"/"no" or as the chosen text, and clears the flag again. The address is paired with
 * coordinates held in m_latLng: loading reads them from stored latitude and longitude, the
 * geolocate button recomputes them through AddressFinderHelper, and saving writes them out,
 * looking them up first if none are held.
 */
package com.telvozo.pos.config;

import com.google.maps.model.LatLng;
import com.telvozo.basic.BasicException;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentConfiguration;
import com.telvozo.pos.ticket.MarqueNFC;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import se.walkercrou.places.AddressFinderHelper;

/**
 * Implements PanelConfig: the host gets this panel through getConfigComponent and drives
 * loadProperties, saveProperties and hasChanged on it.
 */
public class JPanelConfigParams extends javax.swing.JPanel implements PanelConfig {

    /**
     * Single change flag shared by every control listener and by load and save. It is also
     * registered as the document listener of the address text area, so it doubles as a
     * DocumentListener.
     */
    private final DirtyManager dirty = new DirtyManager();
   private final Map<String, PaymentConfiguration> paymentsName = new HashMap<>();

    private PaymentConfiguration pc;
    private String urlDB;
    private boolean change;
    private String url;


    /**
     * Source of the MarqueNFC record used as a fallback address. It stays null when the
     * no-argument constructor is used, and loadProperties then shows only the stored address.
     */
    protected DataLogicSales dlSales;

    /**
     * Address last read from config, taken from the text area when geolocating, or written on
     * save. Saving also copies it to AppLocal.addressResto.
     */
    protected String m_addressResto;
    /**
     * Coordinates for the address, carried from load or the geolocate button into save. They are
     * kept across calls, so a load that finds no stored latitude/longitude leaves the previous
     * value in place.
     */
    protected LatLng m_latLng;
    /**
     * Creates new form JPanelConfigParams
     */
    public JPanelConfigParams() {
        // initComponents must come first, because trackChanges attaches listeners to the fields it
        // creates and would otherwise meet null fields.
        initComponents();
        trackChanges();
    }
    /**
     * Variant used when a DataLogicSales is available, so that loadProperties can fall back to the
     * MarqueNFC address when no address is stored.
     */
    public JPanelConfigParams(DataLogicSales dSales) {
      initComponents();
      trackChanges();
      // Assigned after the components exist. Nothing during construction reads it; only
      // loadProperties does.
      dlSales = dSales;
    }

    
    @Override
    public boolean hasChanged() {
        // True after any tracked edit since the last load or save, because both of those clear the
        // flag as their final step.
        return dirty.isDirty();
    }

    @Override
    public Component getConfigComponent() {
         // The panel itself is the config component, with its controls built by initComponents.
         return this;
    }

    @Override
    public void loadProperties(AppConfig config) {
          
        // Each check box below is checked only when its key holds exactly "yes". A missing key or
        // any other value, such as "Yes" or "true", leaves it unchecked.
        if (config.getProperty("mandatory.table") != null) {
            if ("yes".equals(config.getProperty("mandatory.table"))) {
                checktable.setSelected(true);
            } else {
                checktable.setSelected(false);
            }
        } else {
            checktable.setSelected(false);
        }
        
        if (config.getProperty("encaisse.rapide") != null) {
            if ("yes".equals(config.getProperty("encaisse.rapide"))) {
                checkPaymentRapid.setSelected(true);
            } else {
                checkPaymentRapid.setSelected(false);
            }
        } else {
            checkPaymentRapid.setSelected(false);
        }
        
        if (config.getProperty("mandatory.bip") != null) {
            if ("yes".equals(config.getProperty("mandatory.bip"))) {
                checkBip.setSelected(true);
            } else {
                checkBip.setSelected(false);
            }
        } else {
            checkBip.setSelected(false);
        }
        
        if (config.getProperty("commande.plustard") != null) {
            if ("yes".equals(config.getProperty("commande.plustard"))) {
                checkPlusTard.setSelected(true);
            } else {
                checkPlusTard.setSelected(false);
            }
        } else {
            checkPlusTard.setSelected(false);
        }
        
        if (config.getProperty("ticket.rendMonnaie") != null) {
            if ("yes".equals(config.getProperty("ticket.rendMonnaie"))) {
                checkRendMonnaie.setSelected(true);
            } else {
                checkRendMonnaie.setSelected(false);
            }
        } else {
            checkRendMonnaie.setSelected(false);
        }
        
        if (config.getProperty("option.groupe") != null) {
            if ("yes".equals(config.getProperty("option.groupe"))) {
                checkGroupeOption.setSelected(true);
            } else {
                checkGroupeOption.setSelected(false);
            }
        } else {
            checkGroupeOption.setSelected(false);
        }
        
        if (config.getProperty("print.avoir") != null) {
            if ("yes".equals(config.getProperty("print.avoir"))) {
                checkAvoir.setSelected(true);
            } else {
                checkAvoir.setSelected(false);
            }
        } else {
            checkAvoir.setSelected(false);
        }
        
        if (config.getProperty("label.autocutter") != null) {
            if ("yes".equals(config.getProperty("label.autocutter"))) {
                checkAutoCutter.setSelected(true);
            } else {
                checkAutoCutter.setSelected(false);
            }
        } else {
            checkAutoCutter.setSelected(false);
        }
        
        if (config.getProperty("deactive.quantity") != null) {
            if ("yes".equals(config.getProperty("deactive.quantity"))) {
                checkQtt.setSelected(true);
            } else {
                checkQtt.setSelected(false);
            }
        } else {
            checkQtt.setSelected(false);
        }
        
        if (config.getProperty("deactive.plan") != null) {
            if ("yes".equals(config.getProperty("deactive.plan"))) {
                checkPlan.setSelected(true);
            } else {
                checkPlan.setSelected(false);
            }
        } else {
            checkPlan.setSelected(false);
        }
        
        if (config.getProperty("print.ticketCuisine") != null) {
            if ("yes".equals(config.getProperty("print.ticketCuisine"))) {
                checkTicketCuisine.setSelected(true);
            } else {
                checkTicketCuisine.setSelected(false);
            }
        } else {
            checkTicketCuisine.setSelected(false);
        }
             // Same rule as the flags above: only an exact "yes" for print.fondNoir checks the
             // box.
             if (config.getProperty("print.fondNoir") != null) {
            if ("yes".equals(config.getProperty("print.fondNoir"))) {
                checkFondNoir.setSelected(true);
            } else {
                checkFondNoir.setSelected(false);
            }
        } else {
            checkFondNoir.setSelected(false);
        }
         
        // Unlike the other flags, a missing mode.caisse key defaults to checked. Only an explicit
        // value other than "yes" unchecks it.
        if (config.getProperty("mode.caisse") != null) {
            if ("yes".equals(config.getProperty("mode.caisse"))) {
                modeCaisse.setSelected(true);
            } else {
                modeCaisse.setSelected(false);
            }
        } else {
            modeCaisse.setSelected(true);
        }
        
                // Visibility is set here as well as in isCallCenterItemStateChanged, because
                // setSelected fires an item event only when the state actually changes. A box that
                // is already unchecked would otherwise leave the type combo in its initial visible
                // state.
                if (config.getProperty("call.center") != null) {
            if ("yes".equals(config.getProperty("call.center"))) {
                isCallCenter.setSelected(true);
                jTypeCallCenter.setVisible(true);
            } else {
                isCallCenter.setSelected(false);
                jTypeCallCenter.setVisible(false);
            }
        } else {
            isCallCenter.setSelected(false);
            jTypeCallCenter.setVisible(false);
        }
        
        // A non-editable JComboBox ignores a value that is not in its list and keeps its current
        // choice, while a missing key (null) clears the selection. For example, with no
        // type.caisse stored, nothing is selected, and a later save writes "". These calls fire
        // action events that mark the panel dirty; the final setDirty(false) undoes that.
        jTypeCallCenter.setSelectedItem(config.getProperty("type.caisse"));
        jModeOrder.setSelectedItem(config.getProperty("default.modeOrder"));
        
               MarqueNFC m_marqueNFC = null;
               // The stored address and coordinates are read first. The MarqueNFC lookup only
               // supplies a fallback address when the stored one is missing or empty.
               m_addressResto = config.getProperty("address.resto");
                String m_lat = config.getProperty("address.lat");
                String m_lng = config.getProperty("address.lon");
                try {
                    if (dlSales != null) {
                        // A BasicException here jumps straight to the catch. It also skips the
                        // coordinate parse below, leaving m_latLng unchanged and the marque null,
                        // so the stored address is what gets shown.
                        m_marqueNFC = dlSales.getMarqueNF();
                    }
                    // Both coordinates must be present and non-empty; for example, "1.5" and
                    // "-2.25" become LatLng(1.5, -2.25). If either one is missing, m_latLng keeps
                    // whatever it held before this call.
                    if (m_lat != null && m_lng != null && (!m_lat.isEmpty() && !m_lng.isEmpty())) {
                        m_latLng = new LatLng(Double.parseDouble(m_lat), Double.parseDouble(m_lng));
                    }
                } catch (BasicException ex) {
                    // The failure is logged and loading carries on with the remaining steps.
                    Logger.getLogger(JPanelConfigGeneral.class.getName()).log(Level.SEVERE, null, ex);
                }
                
             // The shown address is the stored one when it is non-empty. Otherwise, with a
             // MarqueNFC available, it is that record's five address fields joined by single
             // spaces. Without a MarqueNFC, the stored value is shown as it is, and a null value
             // simply empties the text area.
             if (m_marqueNFC != null) {
                    if (m_addressResto != null && (m_addressResto == null || !m_addressResto.isEmpty())) {
                        jadress.setText(m_addressResto);
                    } else {
                        String m_addressTemp = m_marqueNFC.getAdresse1() + " " + m_marqueNFC.getAdresse2() + " " + m_marqueNFC.getZipCode() + " " + m_marqueNFC.getCity() + " " + m_marqueNFC.getCountry();
                        jadress.setText(m_addressTemp);
                    }
                }else {
                    jadress.setText(m_addressResto);
                }
        // This is the last step so that the document and combo events fired by setText and
        // setSelectedItem while loading do not count as user edits.
        dirty.setDirty(false);
    }

    @Override
    public void saveProperties(AppConfig config) {
        
        // Every flag is written explicitly as "yes" or "no", so after a save each key exists even
        // if it was absent when loaded.
        if (checkBip.isSelected()) {
            config.setProperty("mandatory.bip", "yes");
        } else {
            config.setProperty("mandatory.bip", "no");
        }
        
        if (checktable.isSelected()) {
            config.setProperty("mandatory.table", "yes");
        } else {
            config.setProperty("mandatory.table", "no");
        }
        
         // Same pattern for the remaining check boxes; the key names match those read in
         // loadProperties.
         if (checkPaymentRapid.isSelected()) {
            config.setProperty("encaisse.rapide", "yes");
        } else {
            config.setProperty("encaisse.rapide", "no");
        }
         
          if (checkPlusTard.isSelected()) {
            config.setProperty("commande.plustard", "yes");
        } else {
            config.setProperty("commande.plustard", "no");
        }
          
           if (checkRendMonnaie.isSelected()) {
            config.setProperty("ticket.rendMonnaie", "yes");
        } else {
            config.setProperty("ticket.rendMonnaie", "no");
        }
           
           if (checkGroupeOption.isSelected()) {
            config.setProperty("option.groupe", "yes");
        } else {
            config.setProperty("option.groupe", "no");
        }
           
                     if (checkAvoir.isSelected()) {
            config.setProperty("print.avoir", "yes");
        } else {
            config.setProperty("print.avoir", "no");
        }
                     
                      if (checkAutoCutter.isSelected()) {
            config.setProperty("label.autocutter", "yes");
        } else {
            config.setProperty("label.autocutter", "no");
        }
                      
                       if (checkQtt.isSelected()) {
            config.setProperty("deactive.quantity", "yes");
        } else {
            config.setProperty("deactive.quantity", "no");
        }
                       
                        if (checkPlan.isSelected()) {
            config.setProperty("deactive.plan", "yes");
        } else {
            config.setProperty("deactive.plan", "no");
        }
                        
                        
                          // Written as "yes" or "no" like the others.
                          if (checkTicketCuisine.isSelected()) {
            config.setProperty("print.ticketCuisine", "yes");
        } else {
            config.setProperty("print.ticketCuisine", "no");
        }
                          
                                    if (checkFondNoir.isSelected()) {
            config.setProperty("print.fondNoir", "yes");
              System.out.println("++++++++++++++++++++++++++++++++++++++++++++" + " yes noir" );
        } else {
              config.setProperty("print.fondNoir", "no");
        }
                          
                        // Writing "no" when unchecked matters for mode.caisse. On the next load an
                        // explicit "no" keeps the box unchecked, whereas a missing key would bring
                        // back the checked default.
                        if (modeCaisse.isSelected()) {
            config.setProperty("mode.caisse", "yes");
        } else {
            config.setProperty("mode.caisse", "no");
        }
                        
                          if (isCallCenter.isSelected()) {
            config.setProperty("call.center", "yes");
        } else {
            config.setProperty("call.center", "no");
        }
            // type.caisse is saved from the combo whether or not call center is checked. An empty
            // selection is stored as "" through comboValue.
            config.setProperty("type.caisse", comboValue(jTypeCallCenter.getSelectedItem()));
                    
                        // The text area content becomes the address both in config and in the
                        // static AppLocal.addressResto field.
                        m_addressResto = jadress.getText();
                        config.setProperty("address.resto", m_addressResto);
                        AppLocal.addressResto = m_addressResto;
                        // A lookup runs here only when no coordinates are held and the address is
                        // non-empty. Held coordinates are written as they are, even if the address
                        // text was edited after they were obtained. If the lookup returns null,
                        // the latitude and longitude keys keep their previous values.
                        if (m_latLng == null && m_addressResto != null && !m_addressResto.isEmpty()) {
                            m_latLng = AddressFinderHelper.localizationAddressResto(m_addressResto);
                            if (m_latLng != null) {
                                config.setProperty("address.lat", String.valueOf(m_latLng.lat));
                                config.setProperty("address.lon", String.valueOf(m_latLng.lng));
                            }
                        } else if (m_latLng != null) {
                            config.setProperty("address.lat", String.valueOf(m_latLng.lat));
                            config.setProperty("address.lon", String.valueOf(m_latLng.lng));
                        }
       // default.modeOrder follows the same null-to-empty rule as type.caisse.
       config.setProperty("default.modeOrder", comboValue(jModeOrder.getSelectedItem()));
       // Cleared last so that hasChanged reports false right after a save.
       dirty.setDirty(false);
        
    }
    
    /**
     * Turns a combo selection into config text. A cleared selection (null) becomes "" rather than
     * failing on toString.
     */
    private String comboValue(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Marks the panel dirty when a check box, a combo or the address text is edited.
     */
    private void trackChanges() {
        // Covers all fourteen check boxes of the panel. Action events fire on user clicks but not
        // on setSelected, so loadProperties does not mark these dirty.
        for (javax.swing.AbstractButton b : new javax.swing.AbstractButton[] { checktable, checkBip, checkPaymentRapid,
                checkRendMonnaie, checkPlusTard, checkQtt, checkPlan, checkGroupeOption, checkAvoir, checkFondNoir,
                checkTicketCuisine, checkAutoCutter, modeCaisse, isCallCenter }) {
            b.addActionListener(e -> dirty.setDirty(true));
        }
        // JComboBox action events also fire on programmatic setSelectedItem, which is one reason
        // loadProperties resets the flag at its end. The geolocate button is not tracked, so
        // pressing it alone leaves hasChanged false.
        jTypeCallCenter.addActionListener(e -> dirty.setDirty(true));
        jModeOrder.addActionListener(e -> dirty.setDirty(true));
        // The DirtyManager is registered on the text area's document, so both typing and the
        // setText call during loading notify it.
        jadress.getDocument().addDocumentListener(dirty);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        checktable = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        checkBip = new javax.swing.JCheckBox();
        jPanel4 = new javax.swing.JPanel();
        checkPaymentRapid = new javax.swing.JCheckBox();
        jPanel6 = new javax.swing.JPanel();
        checkRendMonnaie = new javax.swing.JCheckBox();
        jPanel5 = new javax.swing.JPanel();
        checkPlusTard = new javax.swing.JCheckBox();
        jPanel10 = new javax.swing.JPanel();
        checkQtt = new javax.swing.JCheckBox();
        jPanel11 = new javax.swing.JPanel();
        checkPlan = new javax.swing.JCheckBox();
        jPanel13 = new javax.swing.JPanel();
        checkGroupeOption = new javax.swing.JCheckBox();
        jPanel9 = new javax.swing.JPanel();
        checkAvoir = new javax.swing.JCheckBox();
        jPanel14 = new javax.swing.JPanel();
        checkFondNoir = new javax.swing.JCheckBox();
        jPanel12 = new javax.swing.JPanel();
        checkTicketCuisine = new javax.swing.JCheckBox();
        jPanel15 = new javax.swing.JPanel();
        checkAutoCutter = new javax.swing.JCheckBox();
        jPanel16 = new javax.swing.JPanel();
        modeCaisse = new javax.swing.JCheckBox();
        jPanel17 = new javax.swing.JPanel();
        isCallCenter = new javax.swing.JCheckBox();
        jTypeCallCenter = new javax.swing.JComboBox<>();
        jPanel8 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jModeOrder = new javax.swing.JComboBox<>();
        jPanel7 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jadress = new javax.swing.JTextArea();
        jButtonGeolocalization = new javax.swing.JButton();

        setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        setPreferredSize(new java.awt.Dimension(600, 450));
        // BorderLayout holding only the column panel jPanel1, which is added to CENTER at the end
        // of this method.
        setLayout(new java.awt.BorderLayout());

        // jPanel1 stacks one row panel per setting, top to bottom, in the order they are added
        // below. Each row uses a left-aligned FlowLayout with a 900x40 preferred size.
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.PAGE_AXIS));

        jPanel2.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checktable.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checktable.setText("Table obligatoire");
        // The item and action listeners wired for each check box call the handler methods further
        // down. Change tracking is attached separately, in trackChanges.
        checktable.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checktableItemStateChanged(evt);
            }
        });
        checktable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checktableActionPerformed(evt);
            }
        });
        jPanel2.add(checktable);

        jPanel1.add(jPanel2);

        jPanel3.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkBip.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkBip.setText("Bip Obligatoire");
        // checkBip has only an item listener here; its dirty tracking still comes from the action
        // listener added in trackChanges.
        checkBip.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBipItemStateChanged(evt);
            }
        });
        jPanel3.add(checkBip);

        jPanel1.add(jPanel3);

        jPanel4.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkPaymentRapid.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkPaymentRapid.setText("encaissement rapide");
        checkPaymentRapid.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkPaymentRapidItemStateChanged(evt);
            }
        });
        jPanel4.add(checkPaymentRapid);

        jPanel1.add(jPanel4);

        jPanel6.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkRendMonnaie.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkRendMonnaie.setText("Imprimer le rendu monnaie");
        checkRendMonnaie.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkRendMonnaieItemStateChanged(evt);
            }
        });
        checkRendMonnaie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkRendMonnaieActionPerformed(evt);
            }
        });
        jPanel6.add(checkRendMonnaie);

        jPanel1.add(jPanel6);

        jPanel5.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkPlusTard.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkPlusTard.setText("Plus tard");
        checkPlusTard.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkPlusTardItemStateChanged(evt);
            }
        });
        checkPlusTard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkPlusTardActionPerformed(evt);
            }
        });
        jPanel5.add(checkPlusTard);

        jPanel1.add(jPanel5);

        jPanel10.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkQtt.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkQtt.setText("désactiver quantité");
        checkQtt.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkQttItemStateChanged(evt);
            }
        });
        checkQtt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkQttActionPerformed(evt);
            }
        });
        jPanel10.add(checkQtt);

        jPanel1.add(jPanel10);

        jPanel11.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkPlan.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkPlan.setText("désactiver Plan table");
        checkPlan.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkPlanItemStateChanged(evt);
            }
        });
        checkPlan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkPlanActionPerformed(evt);
            }
        });
        jPanel11.add(checkPlan);

        jPanel1.add(jPanel11);

        jPanel13.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel13.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkGroupeOption.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkGroupeOption.setText("groupement option");
        checkGroupeOption.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkGroupeOptionItemStateChanged(evt);
            }
        });
        checkGroupeOption.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkGroupeOptionActionPerformed(evt);
            }
        });
        jPanel13.add(checkGroupeOption);

        jPanel1.add(jPanel13);

        jPanel9.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkAvoir.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkAvoir.setText("Impression Avoir");
        checkAvoir.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkAvoirItemStateChanged(evt);
            }
        });
        checkAvoir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkAvoirActionPerformed(evt);
            }
        });
        jPanel9.add(checkAvoir);

        jPanel1.add(jPanel9);

        jPanel14.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel14.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkFondNoir.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkFondNoir.setText("imprimer les produit dans ticket cuisine avec fond noir");
        checkFondNoir.setPreferredSize(new java.awt.Dimension(400, 23));
        checkFondNoir.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkFondNoirItemStateChanged(evt);
            }
        });
        checkFondNoir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkFondNoirActionPerformed(evt);
            }
        });
        jPanel14.add(checkFondNoir);

        jPanel1.add(jPanel14);

        jPanel12.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkTicketCuisine.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkTicketCuisine.setText("imprimer ticket cuisine avec tous les produits");
        checkTicketCuisine.setPreferredSize(new java.awt.Dimension(300, 23));
        checkTicketCuisine.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkTicketCuisineItemStateChanged(evt);
            }
        });
        checkTicketCuisine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkTicketCuisineActionPerformed(evt);
            }
        });
        jPanel12.add(checkTicketCuisine);

        jPanel1.add(jPanel12);

        jPanel15.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel15.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        checkAutoCutter.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        checkAutoCutter.setText("Coupe automatique des étiquettes (Auto-cutter)");
        checkAutoCutter.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkAutoCutterItemStateChanged(evt);
            }
        });
        checkAutoCutter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkAutoCutterActionPerformed(evt);
            }
        });
        jPanel15.add(checkAutoCutter);

        jPanel1.add(jPanel15);

        jPanel16.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel16.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        modeCaisse.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        modeCaisse.setText("Mode caisse");
        modeCaisse.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                modeCaisseItemStateChanged(evt);
            }
        });
        modeCaisse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modeCaisseActionPerformed(evt);
            }
        });
        jPanel16.add(modeCaisse);

        jPanel1.add(jPanel16);

        jPanel17.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel17.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        isCallCenter.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        isCallCenter.setText("call center");
        isCallCenter.setPreferredSize(new java.awt.Dimension(150, 23));
        // The item listener on isCallCenter is what shows and hides jTypeCallCenter as the box
        // changes.
        isCallCenter.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                isCallCenterItemStateChanged(evt);
            }
        });
        isCallCenter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                isCallCenterActionPerformed(evt);
            }
        });
        jPanel17.add(isCallCenter);

        // These two labels are the only values a save can take from this combo into type.caisse.
        // On load, any other stored value leaves the combo unchanged.
        jTypeCallCenter.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Serveur", "Client" }));
        jTypeCallCenter.setPreferredSize(new java.awt.Dimension(200, 25));
        jPanel17.add(jTypeCallCenter);

        jPanel1.add(jPanel17);

        jPanel8.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanel8.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel8.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel8.setText("Mode commande par défaut");
        jLabel8.setPreferredSize(new java.awt.Dimension(200, 15));
        jPanel8.add(jLabel8);

        // Likewise, these three labels are what default.modeOrder can store, and only they are
        // selectable on load.
        jModeOrder.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sur Place", "A Emporter", "En Livraison" }));
        jModeOrder.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanel8.add(jModeOrder);

        jPanel1.add(jPanel8);

        jLabel9.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel9.setText("Adresse restaurant");
        jPanel7.add(jLabel9);

        // The area is 5 rows by 20 columns inside a scroll pane, so a longer address scrolls
        // instead of growing its row.
        jadress.setColumns(20);
        jadress.setRows(5);
        jScrollPane1.setViewportView(jadress);

        jPanel7.add(jScrollPane1);

        jButtonGeolocalization.setText("Géolocaliser l'adresse");
        // The button looks up the typed address at once, independent of saving.
        jButtonGeolocalization.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonGeolocalizationActionPerformed(evt);
            }
        });
        jPanel7.add(jButtonGeolocalization);

        jPanel1.add(jPanel7);

        add(jPanel1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void checktableItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checktableItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checktableItemStateChanged

    private void checkBipItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkBipItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkBipItemStateChanged

    private void checktableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checktableActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checktableActionPerformed

    private void checkPaymentRapidItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkPaymentRapidItemStateChanged
       // TODO add your handling code here:
    }//GEN-LAST:event_checkPaymentRapidItemStateChanged

    private void checkPlusTardItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkPlusTardItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkPlusTardItemStateChanged

    private void checkPlusTardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkPlusTardActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkPlusTardActionPerformed

    private void checkRendMonnaieItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkRendMonnaieItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkRendMonnaieItemStateChanged

    private void checkRendMonnaieActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkRendMonnaieActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkRendMonnaieActionPerformed

    /**
     * Reads the current text, looks it up through AddressFinderHelper and replaces m_latLng with
     * the result, including null when nothing is found. Nothing is written to config until
     * saveProperties, which repeats the lookup when m_latLng is null.
     */
    private void jButtonGeolocalizationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonGeolocalizationActionPerformed
          m_addressResto = jadress.getText();
            m_latLng = AddressFinderHelper.localizationAddressResto(m_addressResto);
                    if (m_latLng != null) {
                        // Either outcome shows a NotifyWindow on a new JFrame, centred, with 1500
                        // as its duration argument; only the notification type and text differ.
                        new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Votre adresse a été bien géolocaliser !", 1500, NPosition.CENTER);
                    } else {
                        new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Votre adresse ne peut pas être géolocaliser. ", 1500, NPosition.CENTER);
                    }
    }//GEN-LAST:event_jButtonGeolocalizationActionPerformed

    private void checkAvoirItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkAvoirItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkAvoirItemStateChanged

    private void checkAvoirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkAvoirActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkAvoirActionPerformed

    private void checkQttItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkQttItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkQttItemStateChanged

    private void checkQttActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkQttActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkQttActionPerformed

    private void checkPlanItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkPlanItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkPlanItemStateChanged

    private void checkPlanActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkPlanActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkPlanActionPerformed

    private void checkAutoCutterItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkAutoCutterItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkAutoCutterItemStateChanged

    private void checkAutoCutterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkAutoCutterActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkAutoCutterActionPerformed

    private void checkTicketCuisineItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkTicketCuisineItemStateChanged
        

    }//GEN-LAST:event_checkTicketCuisineItemStateChanged

    private void checkTicketCuisineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkTicketCuisineActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkTicketCuisineActionPerformed

    private void checkGroupeOptionItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkGroupeOptionItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkGroupeOptionItemStateChanged

    private void checkGroupeOptionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkGroupeOptionActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkGroupeOptionActionPerformed

    private void checkFondNoirItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkFondNoirItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_checkFondNoirItemStateChanged

    private void checkFondNoirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkFondNoirActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_checkFondNoirActionPerformed

    private void modeCaisseItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_modeCaisseItemStateChanged
        // TODO add your handling code here:
    }//GEN-LAST:event_modeCaisseItemStateChanged

    private void modeCaisseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modeCaisseActionPerformed
        // TODO add your handling code here:
    }//GEN-LAST:event_modeCaisseActionPerformed

    private void isCallCenterItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_isCallCenterItemStateChanged
// Runs for user clicks and for setSelected in loadProperties, but only when the selection actually
// changes. It keeps the type combo visible only while call center is checked.
if (evt.getStateChange() == ItemEvent.SELECTED) {
            jTypeCallCenter.setVisible(true);
        } else {
            jTypeCallCenter.setVisible(false);
        }
    }//GEN-LAST:event_isCallCenterItemStateChanged

    private void isCallCenterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_isCallCenterActionPerformed
        // TODO add your handling code here:
        
    }//GEN-LAST:event_isCallCenterActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox checkAutoCutter;
    private javax.swing.JCheckBox checkAvoir;
    private javax.swing.JCheckBox checkBip;
    private javax.swing.JCheckBox checkFondNoir;
    private javax.swing.JCheckBox checkGroupeOption;
    private javax.swing.JCheckBox checkPaymentRapid;
    private javax.swing.JCheckBox checkPlan;
    private javax.swing.JCheckBox checkPlusTard;
    private javax.swing.JCheckBox checkQtt;
    private javax.swing.JCheckBox checkRendMonnaie;
    private javax.swing.JCheckBox checkTicketCuisine;
    private javax.swing.JCheckBox checktable;
    private javax.swing.JCheckBox isCallCenter;
    private javax.swing.JButton jButtonGeolocalization;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    /**
     * Default order mode; its selected label is saved as default.modeOrder.
     */
    private javax.swing.JComboBox<String> jModeOrder;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Holds "Serveur" or "Client". It is shown only while isCallCenter is checked, yet saved
     * either way.
     */
    private javax.swing.JComboBox<String> jTypeCallCenter;
    /**
     * Editable restaurant address. Its text is the source for both saving and the geolocate
     * button.
     */
    private javax.swing.JTextArea jadress;
    private javax.swing.JCheckBox modeCaisse;
    // End of variables declaration//GEN-END:variables
}
