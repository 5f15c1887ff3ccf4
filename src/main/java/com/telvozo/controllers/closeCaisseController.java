/*
 * Closes the current cash register session and prints its reports. A keypad builds the closing
 * float amount as text in the num_fond label. valider gathers the session's sales, payment, tax
 * and per-user figures and merges the two tax lists. It then marks the register closed, builds a
 * CaisseZ summary, journals and saves it, prints a closing ticket and a synthesis ticket, and
 * closes both the stage and the app view. init must run first, because it loads the register that
 * valider closes.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.models.RankCategory;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.DataLogicStats;
import com.telvozo.pos.forms.JPanelFermeture;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class closeCaisseController {
    
    @FXML
    Label num_fond;

    private AppView app;
    /**
     * Register loaded in init for AppLocal.token; valider fills in its closing fields and saves
     * it.
     */
    private CaisseInfo caisse;
    private DataLogicSales dlSales;
    private DataLogicStats dlStats;
    private Stage stage;
    
    public void init(Stage stage, AppView app) throws BasicException {
        this.app = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        dlStats = (DataLogicStats) app.getBean("com.telvozo.pos.forms.DataLogicStats");
        caisse = dlSales.getCaisse(AppLocal.token);
        this.stage = stage;
    }
    
    /**
     * Appends a digit to the float label; select1 to select9 do the same with their own digit.
     */
    public void select0() {
        num_fond.setText(num_fond.getText() + "0");
    }
    
    public void select1() {
        num_fond.setText(num_fond.getText() + "1");
        
    }
    
    public void select2() {
        num_fond.setText(num_fond.getText() + "2");
        
    }
    
    public void select3() {
        num_fond.setText(num_fond.getText() + "3");
        
    }
    
    public void select4() {
        num_fond.setText(num_fond.getText() + "4");
        
    }
    
    public void select5() {
        num_fond.setText(num_fond.getText() + "5");
        
    }
    
    public void select6() {
        num_fond.setText(num_fond.getText() + "6");
    }
    
    public void select7() {
        num_fond.setText(num_fond.getText() + "7");
        
    }
    
    public void select8() {
        num_fond.setText(num_fond.getText() + "8");
        
    }
    
    public void select9() {
        num_fond.setText(num_fond.getText() + "9");
        
    }
    
    /**
     * Drops the last character and does nothing when the label is empty.
     */
    public void selectBack() {
        if (num_fond.getText().length() >= 1) {
            num_fond.setText(num_fond.getText().substring(0, num_fond.getText().length() - 1));
        }
    }
    
    /**
     * A BasicException from the data calls is logged and ends the close early; an IOException
     * passes to the caller.
     */
    public void valider() throws IOException {
        try {
            List<TaxeLine> allTaxes = new ArrayList<>();
            allTaxes.clear();
            double caNet = dlSales.getCA();
            List<UserCaisseInfo> users = dlSales.getCAbyUser();
            List<PaymentLine> payments = dlSales.loadPayment();
            List<TaxeLine> taxes = dlSales.getTaxeByDate();
            List<TaxeLine> taxesDivers = dlSales.getTaxeDiversByDate();
            double caCanceled = dlSales.getCACanceled();
            Integer m_iSales = dlSales.getNbOrder();
            
            // allTaxes starts with the same TaxeLine objects as taxes, in the same order, so an
            // index found in taxes also points at the matching line in allTaxes.
            allTaxes.addAll(taxes);
            //merge meme taxes
            for (TaxeLine taxeDiver : taxesDivers) {
                // found ends as the index of the last line in taxes with the same id, or -1 when
                // none matches.
                int found = -1;
                int j = 0;
                for (TaxeLine taxe : taxes) {
                    if (taxeDiver.getId().equals(taxe.getId())) {
                        found = j;
                    }
                    j++;
                }
                // A miscellaneous tax with a new id is appended, and one with a known id is added
                // into that line. For example, id A with HT 100 plus a miscellaneous id A with HT
                // 20 gives one line A with HT 120.
                if (found == -1) {
                    allTaxes.add(taxeDiver);
                } else {
                    allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
                    allTaxes.get(found).setTotal(taxes.get(found).getTotal() + taxeDiver.getTotal());
                    allTaxes.get(found).setTax(taxes.get(found).getTax() + taxeDiver.getTax());
                }
            }
            
            // HT and tax are summed from the merged lines, while the total stored as TTC below
            // comes from caNet instead.
            double htAmount = 0;
            double taxAmount = 0;

            // calcule htAmount and taxAmount    
            for (TaxeLine allTaxe : allTaxes) {
                htAmount += allTaxe.getHt();
                taxAmount += allTaxe.getTax();
            }
            //sauvgarde du caisse
            caisse.setOuverte(false);
            // The close date is set before the CaisseZ copies it and before the statistics below
            // query the open-to-close range.
            caisse.setDateClose(new Date());
            caisse.setUser_close(app.getAppUserView().getUser().getUserInfo());
            // An empty label closes the register with a float of 0.0.
            caisse.setFond_close(Double.parseDouble(num_fond.getText().isEmpty() ? "0.0" : num_fond.getText()));
            //sauvgarde du caisseZ
            CaisseZ caisseZ = new CaisseZ();
            caisseZ.setDateClose(caisse.getDateClose());
            caisseZ.setDateOpen(caisse.getDateOpen());
            caisseZ.setCaisse(caisse.getId());
            caisseZ.setUser_close_id(caisse.getUser_close().getId());
            caisseZ.setUser_open_id(caisse.getUser_open_id());
            caisseZ.setHtAmount(htAmount);
            caisseZ.setTaxAmount(taxAmount);
            caisseZ.setTtcAmount(caNet);
            // A failed save is logged and the close stops there, so nothing prints and the view
            // stays open.
            try {
                // The journal event is written before the save, so it is recorded even if the save
                // then throws.
                Journal.writeToJET(new Event(170, "Traitement de fond de caisse", app.getAppUserView().getUser().getId(), "fon de caisse", new Date().getTime(), caisseZ.getTtcAmount() + ""));
                dlSales.closeCaisseWithoutCloture(caisse, caisseZ, "j", allTaxes, app.getAppUserView().getUser().getId());
            } catch (BasicException ex) {
                Logger.getLogger(JPanelFermeture.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            // Each of the two tickets is printed through its own new PrinterHelper.
            PrinterHelper printer = new PrinterHelper();
            // imprime le ticket
            printer.printCloseCaisse(m_iSales, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, null);
            // imprime categories
            List<RankCategory> m_resultCategories = dlStats.getRankCategories(caisse.getDateOpen(), caisse.getDateClose());
            // Category ranking and hourly sales cover exactly the span from the session's open
            // date to its close date.
            List<HourInfo> salesByHour = dlStats.loadSatisticByHour(caisse.getDateOpen(), caisse.getDateClose());
            printer = new PrinterHelper();
            printer.printSynthesCaisse(salesByHour, m_resultCategories, caNet, caCanceled, taxAmount, payments, allTaxes, users, caisse, null);
            // The stage and the whole app view close only after both tickets print; a
            // BasicException at any earlier step leaves them open.
            stage.close();
            app.closeAppView();
        } catch (BasicException ex) {
            Logger.getLogger(closeCaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
}
