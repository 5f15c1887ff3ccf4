package com.telvozo.controllers;

import com.telvozo.format.Formats;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import javax.swing.JFrame;

/**
 * Controller for the order discount dialog: the discount is typed as a percentage of the order
 * ("pourcentage") or as an amount ("montant"), the two discount types that TicketInfo knows. The
 * caller reads getResult() once the stage is hidden and puts it on the ticket.
 */
public class DiscountController {

    private static final String TYPE_PERCENT = "pourcentage";
    private static final String TYPE_AMOUNT = "montant";

    private Stage stage;
    /**
     * The sum of the order's lines before the order discount.
     */
    private double total;
    /**
     * Result slots: [0] the discount as Double, [1] its type. They start as the discount the order
     * already has, so a dialog closed without validating leaves the order as it was.
     */
    private Object[] result;
    @FXML
    Label total_label;
    @FXML
    TextField discount_value;
    @FXML
    ToggleButton btn_pourcentage;
    @FXML
    ToggleButton btn_montant;

    public void init(Stage stage, Scene scene, double total, String typeDiscount, double discount) {
        this.stage = stage;
        // Kept as the ceiling for a discount typed as an amount.
        this.total = total;
        result = new Object[2];
        result[0] = discount;
        result[1] = typeDiscount;
        total_label.setText("Total : " + Formats.CURRENCY.formatValue(total));
        // A null type selects percentage; any value other than "pourcentage" selects amount.
        if (typeDiscount != null && !TYPE_PERCENT.equals(typeDiscount)) {
            btn_montant.setSelected(true);
        } else {
            btn_pourcentage.setSelected(true);
        }
        discount_value.getProperties().put("vkType", 4);
    }

    /**
     * Appends the digit written on the pressed keypad button.
     */
    @FXML
    public void writeNumber(ActionEvent event) {
        discount_value.setText(discount_value.getText() + ((Button) event.getSource()).getText());
    }

    /**
     * Adds the decimal point, once.
     */
    @FXML
    public void writePoint() {
        // One point at most, so the text stays parseable by Double.parseDouble.
        if (!discount_value.getText().contains(".")) {
            discount_value.setText(discount_value.getText() + ".");
        }
    }

    @FXML
    public void selectBack() {
        if (!discount_value.getText().isEmpty()) {
            discount_value.setText(discount_value.getText().substring(0, discount_value.getText().length() - 1));
        }
    }

    /**
     * Takes the typed discount (empty or "." means no discount) with the selected type. A
     * percentage above 100 or an amount above the order's total is refused and the dialog stays
     * open.
     */
    @FXML
    public void valider() {
        String text = discount_value.getText();
        // A trailing point, as in "12.", parses as 12.0, but a lone "." would throw, hence its own
        // case.
        double discount = text.isEmpty() || ".".equals(text) ? 0.0 : Double.parseDouble(text);
        // When neither toggle is selected, the discount counts as a percentage.
        String type = btn_montant.isSelected() ? TYPE_AMOUNT : TYPE_PERCENT;
        // E.g. with a total of 40.00, an amount may go up to 40, while a percentage may go up to
        // 100 whatever the total.
        double max = TYPE_PERCENT.equals(type) ? 100.0 : total;
        // A discount equal to the maximum is accepted: 100% or the full total.
        if (discount > max) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "La remise dépasse le total.", 1500,
                    NPosition.TOP_RIGHT);
        } else {
            // Only a valid entry overwrites the result; annuler keeps the discount the order had.
            result[0] = discount;
            result[1] = type;
            stage.close();
        }
    }

    @FXML
    public void annuler() {
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}
