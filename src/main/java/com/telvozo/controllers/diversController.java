/*
 * Drives a dialog for a miscellaneous sale line. Price and quantity are typed with an on-screen
 * keypad, and a tax rate and an optional category are picked from combo boxes. The keypad methods
 * write to whichever text field was clicked last, which the shared textPrice flag tracks. valider
 * checks the required input, fills result and closes the stage. The caller passes the tax and
 * category lists to init and reads getResult afterwards.
 */
package com.telvozo.controllers;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CategoryInfo;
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

public class diversController {

    private List<TaxInfo> taxes;
    private Stage stage;
    /**
     * Result for the caller: [0] the TaxInfo, [1] the price as a Double, [2] the line label, [3]
     * the quantity as a Double, [4] whether the dialog was confirmed. The defaults stay in place
     * if the stage closes without a successful valider.
     */
    private Object[] result;
    @FXML
    TextField price;
    @FXML
    TextField qtt;
    /**
     * True while keypad input goes to the price field and false while it goes to the quantity
     * field.
     */
    private boolean textPrice;
    private ObservableList<TaxInfo> data;
    private ObservableList<CategoryInfo> dataCategories;
    private List<CategoryInfo> categories;
    @FXML
    ComboBox tvaCombo;
     @FXML
    ComboBox categoryCombo;

    public void init(Stage stage, List<TaxInfo> taxes, List<CategoryInfo> categories) {

        this.taxes = taxes;
        this.stage = stage;
        this.categories = categories;
        result = new Object[5];
        result[0] = null;
        result[1] = 0.0;
        result[2] = null;
        result[3] = 0.0;
        result[4] = false;

        data = FXCollections.observableArrayList(this.taxes);
        tvaCombo.setItems(data);
        // The first tax is preselected, so the tax check in valider fails only when the list is
        // empty or the selection has been cleared.
        tvaCombo.getSelectionModel().selectFirst();
        
        dataCategories = FXCollections.observableArrayList(this.categories);
        // No category is preselected, since a category is optional.
        categoryCombo.setItems(this.dataCategories);

        // Keypad input starts in the price field.
        textPrice = true;
        price.getProperties().put("vkType", 4);
        qtt.getProperties().put("vkType", 4);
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
        CategoryInfo categorie = (CategoryInfo) categoryCombo.getSelectionModel().getSelectedItem();
        String nameCategory = "";
        // Without a category the label is just "diver " with a trailing space.
        if(categorie!=null){nameCategory = categorie.getName();}
        // Price and tax are required; quantity and category are not.
        if (taxe == null || price.getText().isEmpty()) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de preciser tous les champs.", 1500,
                    NPosition.BOTTOM_RIGHT);
        } else {
            result[0] = taxe;
            result[1] = Double.parseDouble(price.getText());
            // The label joins "diver " and the category name, so a category named X gives "diver
            // X".
            result[2] = "diver "+nameCategory;
            // An empty quantity becomes 0.0, and a typed "2.5" gives 2.5.
            result[3] = Double.parseDouble(qtt.getText().isEmpty() ? "0.0" : qtt.getText());
            result[4] = true;
            stage.close();
        }

    }

    public Object[] getResult() {
        return result;
    }

    /**
     * Appends the digit to the field chosen by textPrice; select1 to select9 do the same with
     * their own digit.
     */
    public void select0() {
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
     * A point is only added after at least one digit, so no value starts with "."; a second point
     * is not added.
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
     * Removes the last character of the active field and leaves an empty field as it is.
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
