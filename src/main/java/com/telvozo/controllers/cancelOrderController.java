package com.telvozo.controllers;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

/**
 * Controller for the order cancel dialog: the user types the reason and confirms. The caller reads
 * getResult() once the stage is hidden and cancels the order with that reason.
 */
public class cancelOrderController {

    private Stage stage;
    @FXML
    TextArea raison;
    /**
     * Result slots: [0] the reason, [1] true only when the cancel was confirmed; a dialog closed
     * any other way keeps null, false.
     */
    private Object[] result;

    /**
     * Call this before the dialog is shown. valider and annuler use the stage, and getResult
     * returns null until this has run.
     */
    public void init(Stage stage, Scene scene) {
        this.stage = stage;
        result = new Object[2];
        result[0] = null;
        result[1] = false;
    }

    @FXML
    public void valider() {
        result[0] = raison.getText();
        result[1] = true;
        stage.close();
    }

    @FXML
    public void annuler() {
        // Leaves the result as init set it, so the caller sees no confirmation.
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
