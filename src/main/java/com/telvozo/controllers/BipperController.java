package com.telvozo.controllers;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.swing.JFrame;

/**
 * Controller for the bipper (pager) dialog: the cashier types the number of the pager handed to
 * the customer and closes with the order type, eaten in or taken away. The caller reads
 * getResult() once the stage is hidden.
 */
public class BipperController {

    private Stage stage;
    @FXML
    TextField num_bipper;
    /**
     * Result slots: [0] the bipper number as Integer, [1] the order type, [2] true only when a
     * number was confirmed. A dialog closed any other way keeps 0, "Sur Place" (the till's default
     * type), false.
     */
    private Object[] result;

    public void init(Stage stage, Scene scene) {
        this.stage = stage;
        // Fresh defaults on each init, so an earlier use of the dialog never carries into the
        // result.
        result = new Object[3];
        result[0] = 0;
        result[1] = "Sur Place";
        result[2] = false;
        num_bipper.getProperties().put("vkType", 4);
    }

    /**
     * Appends the digit written on the pressed keypad button.
     */
    @FXML
    public void writeNumber(ActionEvent event) {
        // The button's text is appended as it is, so each keypad button has to carry a single
        // digit.
        num_bipper.setText(num_bipper.getText() + ((Button) event.getSource()).getText());
    }

    @FXML
    public void selectBack() {
        if (!num_bipper.getText().isEmpty()) {
            num_bipper.setText(num_bipper.getText().substring(0, num_bipper.getText().length() - 1));
        }
    }

    @FXML
    public void validerSurPlace() {
        valider("Sur Place");
    }

    @FXML
    public void validerEmporter() {
        valider("A Emporter");
    }

    /**
     * Confirms the typed number with the given order type; with no number the dialog stays open.
     */
    private void valider(String type) {
        // An empty field keeps the dialog open and leaves the result untouched.
        if (num_bipper.getText().isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de saisir le numéro du bipper.", 1500,
                    NPosition.TOP_RIGHT);
        } else {
            // A number past int range, e.g. 3000000000, makes parseInt throw; close is then never
            // reached and the result keeps its defaults.
            result[0] = Integer.parseInt(num_bipper.getText());
            result[1] = type;
            result[2] = true;
            // Closing hides the stage, which is when the caller reads the result.
            stage.close();
        }
    }

    public Object[] getResult() {
        return result;
    }
}
