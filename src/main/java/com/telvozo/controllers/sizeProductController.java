package com.telvozo.controllers;

import javafx.fxml.FXML;
import javafx.stage.Stage;

/**
 * Controller for the product size dialog of multi-size products: one button a size ("junior",
 * "senior", "mega", the sizes the products are priced for). The caller reads getResult() once the
 * stage is hidden.
 */
public class sizeProductController {

    private Stage stage;
    /**
     * Result slots: [0] the chosen size name, [1] true only when a size was chosen; a dialog
     * closed any other way keeps null, false.
     */
    private Object[] result;

    /**
     * Call this before the dialog is shown. Every call resets the result to null, false.
     */
    public void init(Stage stage) {
        this.stage = stage;
        result = new Object[2];
        result[0] = null;
        result[1] = false;
    }

    @FXML
    public void chooseJunior() {
        choose("junior");
    }

    @FXML
    public void chooseSenior() {
        choose("senior");
    }

    @FXML
    public void chooseMega() {
        choose("mega");
    }

    /**
     * Writes both slots before closing, so the result is complete when the caller reads it on
     * hide.
     */
    private void choose(String size) {
        result[0] = size;
        result[1] = true;
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
