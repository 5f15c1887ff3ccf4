/*
 * A JavaFX controller for opening the cash register, in which an opening float amount is typed on
 * a keypad into the num_fond label. init must run first: it keeps the app, user and role, gets the
 * DataLogicSales bean and loads the caisse record for AppLocal.token. valider fills that record
 * with the float, the open flag, the date and the opening user, then saves it. If the save
 * succeeds it switches the application to its main view. If it fails it logs the error and shows
 * the dialog again.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CaisseInfo;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class openCaisseController {

    @FXML
    Label num_fond;
    private JRootApp app;

    private AppUser user;
    private int role;
    private CaisseInfo caisse;

    private DataLogicSales dlSales;
    private Stage stage;

    public void init(Stage stage, Scene scene, int role, JRootApp app, final AppUser user) throws BasicException {
        this.app = app;
        this.user = user;
        this.role = role;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        caisse = dlSales.getCaisse(AppLocal.token);
        this.stage = stage;
    }

    //select event
    public void select0() {
        // Each selectN method appends a digit to the label text. No point key exists here, so
        // keypad input is a whole number: "1", "5", "0" gives "150", which valider parses as
        // 150.0.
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

    public void selectBack() {
        // The guard leaves an empty label unchanged instead of calling substring with a negative
        // end.
        if (num_fond.getText().length() >= 1) {
            num_fond.setText(num_fond.getText().substring(0, num_fond.getText().length() - 1));
        }
    }

    public void valider() {
        // The stage is closed before saving. On a failed save it is shown again below, so the user
        // sees the dialog as it was.
        stage.close();
        // An empty label counts as a float of 0.0.
        caisse.setFond_caisse(Double.parseDouble(num_fond.getText().isEmpty() ? "0.0" : num_fond.getText()));
        caisse.setOuverte(true);
        caisse.setDateOpen(new Date());
        caisse.setUser_open(user.getUserInfo());
        try {
            dlSales.openCaisse(caisse);
        } catch (BasicException ex) {
            // After a failed save the method returns early, so the app view is not opened and
            // changeUser is not set.
            Logger.getLogger(openCaisseController.class.getName()).log(Level.SEVERE, null, ex);
            stage.show();
            return;
        }

        // The view is built first, then AppLocal.changeUser is set, then the FX panel takes the
        // app's current scene. The scene must come after openAppView for the panel to show it.
        app.openAppView(user, role, true);
        AppLocal.changeUser=true;
        app.getFxPanel().setScene(app.getCurrentScene());

    }

}
