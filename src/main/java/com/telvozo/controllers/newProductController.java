/*
 * A JavaFX dialog controller for adding a product by name, price, quantity and tax rate, with an
 * on-screen keypad that types into the price or quantity field. init fills the tax combo, resets a
 * five-slot result array and listens for clicks on the two numeric fields to choose which one the
 * keypad edits. The digit, point and back methods change the text of that field. valider checks
 * the inputs, copies them into the result and closes the stage, or keeps the dialog open and shows
 * an error notification. The caller reads getResult once the stage has closed.
 */
package com.telvozo.controllers;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TaxInfo;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class newProductController {

    private List<TaxInfo> taxes;
    private Stage stage;
    /**
     * Slots are [0] product name, [1] price as Double, [2] quantity as Double, [3] chosen TaxInfo
     * and [4] a Boolean that becomes true only when valider accepts the input. Until then, slot 4
     * stays false, so a caller can tell a validated dialog from one that was closed.
     */
    private Object[] result;
    @FXML
    TextField price;
    @FXML
    TextField product;
    @FXML
    TextField qtt;
    private ObservableList<TaxInfo> data;
    /**
     * True while the keypad types into price and false while it types into qtt. init sets it to
     * true, and the mouse handlers switch it on each click.
     */
    private boolean textPrice;
    @FXML
    ComboBox tvaCombo;

    @FXML
    ComboBox categoryCombo;

    public void init(Stage stage, List<TaxInfo> taxes) {
        this.taxes = taxes;
        this.stage = stage;
        // A new array is made on every init call, so nothing from an earlier use of this
        // controller carries over.
        result = new Object[5];
        result[0] = null;
        result[1] = 0.0;
        result[2] = 0.0;
        result[3] = null;
        result[4] = false;
        data = FXCollections.observableArrayList(taxes);

        tvaCombo.setItems(data);
        // A tax is preselected so the user does not have to pick one. With an empty taxes list
        // nothing is selected, and valider then rejects the input.
        tvaCombo.getSelectionModel().selectFirst();
        textPrice = true;
        price.getProperties().put("vkType", 4);
        qtt.getProperties().put("vkType", 4);
        // Clicking a field makes it the target of every later keypad press, until the other field
        // is clicked.
        price.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                textPrice = true;
            }
        });
        qtt.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                textPrice = false;
            }
        });
    }

    public void valider() {

        TaxInfo taxe = (TaxInfo) tvaCombo.getSelectionModel().getSelectedItem();

        // Product and price must not be empty, but quantity may be. Only emptiness is checked.
        // Keypad text parses as a double even with a trailing point, so "3." gives 3.0.
        if (taxe != null && !price.getText().isEmpty() && !product.getText().isEmpty()) {
            result[0] = product.getText();
            result[1] = Double.parseDouble(price.getText());
            // An empty quantity is stored as 0.0. For example, price "12.5" and qtt "" give
            // result[1]=12.5 and result[2]=0.0.
            result[2] = Double.parseDouble(qtt.getText().isEmpty() ? "0.0" : qtt.getText());
            result[3] = taxe;
            result[4] = true;

            stage.close();
        } else {
            // The stage stays open and result keeps its earlier values, so the user can complete
            // the fields and try again. The notification is given a duration of 1500.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de preciser tous les champs.", 1500, NPosition.BOTTOM_RIGHT);
        }
    }

    public Object[] getResult() {
        return result;
    }

    //select elements
    public void select0() {

        // Each selectN method appends its digit to the active field. For example, price "12"
        // followed by select5 gives "125". If qtt was the last field clicked, the digit goes to
        // qtt instead.
        if (textPrice) {
            price.setText(price.getText() + "0");
        } else {
            qtt.setText(qtt.getText() + "0");
        }
    }

    public void select1() {

        if (textPrice) {
            price.setText(price.getText() + "1");
        } else {
            qtt.setText(qtt.getText() + "1");
        }
    }

    public void select2() {

        if (textPrice) {
            price.setText(price.getText() + "2");
        } else {
            qtt.setText(qtt.getText() + "2");
        }
    }

    public void select3() {

        if (textPrice) {
            price.setText(price.getText() + "3");
        } else {
            qtt.setText(qtt.getText() + "3");
        }
    }

    public void select4() {

        if (textPrice) {
            price.setText(price.getText() + "4");
        } else {
            qtt.setText(qtt.getText() + "4");
        }
    }

    public void select5() {

        if (textPrice) {
            price.setText(price.getText() + "5");
        } else {
            qtt.setText(qtt.getText() + "5");
        }
    }

    public void select6() {

        if (textPrice) {
            price.setText(price.getText() + "6");
        } else {
            qtt.setText(qtt.getText() + "6");
        }
    }

    public void select7() {

        if (textPrice) {
            price.setText(price.getText() + "7");
        } else {
            qtt.setText(qtt.getText() + "7");
        }
    }

    public void select8() {

        if (textPrice) {
            price.setText(price.getText() + "8");
        } else {
            qtt.setText(qtt.getText() + "8");
        }
    }

    public void select9() {

        if (textPrice) {
            price.setText(price.getText() + "9");
        } else {
            qtt.setText(qtt.getText() + "9");
        }
    }

    /**
     * A point is not accepted into an empty field, so text never starts with ".", nor into a field
     * that already holds one. For example, "" stays "", while "3" becomes "3.".
     */
    public void selectPoint() {
        if (textPrice) {
            if (price.getText().length() >= 1 && !price.getText().contains(".")) {
                price.setText(price.getText() + ".");
            }
        } else {
            if (qtt.getText().length() >= 1 && !qtt.getText().contains(".")) {
                qtt.setText(qtt.getText() + ".");
            }
        }

    }

    /**
     * Removes the last character of the active field, so "3.5" becomes "3.". An empty field is
     * left as it is, and the length check stops substring from being called with -1.
     */
    public void selectBack() {
        if (textPrice) {
            if (price.getText().length() >= 1) {
                price.setText(price.getText().substring(0, price.getText().length() - 1));
            }
        } else {
            if (qtt.getText().length() >= 1) {
                qtt.setText(qtt.getText().substring(0, qtt.getText().length() - 1));
            }
        }

    }
}
