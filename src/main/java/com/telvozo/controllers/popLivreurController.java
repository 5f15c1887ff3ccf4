/*
 * A JavaFX controller for a dialog that picks a delivery driver. init fills the combo from the
 * given list, preselects the given driver and sets the result to null and false. valider accepts
 * only when a driver is selected: it stores that driver with true and closes the stage. Otherwise
 * it leaves the dialog open and shows an error notification. The caller reads getResult
 * afterwards.
 */
package com.telvozo.controllers;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.LivreurInfo;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class popLivreurController {

    private Stage stage;
    private Object[] result;

    private List<LivreurInfo> livreurs;

    private ObservableList<LivreurInfo> data;

    @FXML
    ComboBox livreurCombo;

    private LivreurInfo livreur;

    public void init(Stage stage, List<LivreurInfo> listLivreurs, LivreurInfo livreur) {
        this.stage = stage;
        this.livreur = livreur;
        livreurs = listLivreurs;
        result = new Object[2];
        result[0] = null;
        result[1] = false;
        data = FXCollections.observableArrayList(livreurs);
        livreurCombo.setItems(data);
        livreurCombo.getSelectionModel().select(livreur);
    }

    public void valider() {

        // This local variable hides the field, so the field keeps the driver that was passed to
        // init.
        LivreurInfo livreur = (LivreurInfo) livreurCombo.getSelectionModel().getSelectedItem();
        if (livreur != null) {
            result[0] = livreur;
            result[1] = true;
            stage.close();
        } else {
            // The result keeps null and false, so a caller that reads it after the window is
            // closed some other way sees that nothing was chosen.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de preciser tous les champs.", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    public Object[] getResult() {
        return result;
    }

}
