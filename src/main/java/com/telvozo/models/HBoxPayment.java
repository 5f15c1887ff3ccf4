package com.telvozo.models;

import com.telvozo.format.Formats;
import com.telvozo.pos.payment.PaymentInfo;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * One row of the payments list: the payment's name, its amount and a button to remove it. The
 * list owner sets what the button does.
 */
public class HBoxPayment extends HBox {

    private final Button button;

    public HBoxPayment(PaymentInfo payment) {
        Label labelName = new Label(payment.getName());
        labelName.setMaxWidth(Double.MAX_VALUE);
        // The name grows to fill the row, which pushes the amount and the button to the right
        // edge.
        HBox.setHgrow(labelName, Priority.ALWAYS);
        Label labelPaid = new Label(Formats.CURRENCY.formatValue(payment.getPaid()));
        // No action is set here; whoever builds the list reads the button through getButton.
        button = new Button("X");
        setSpacing(10);
        getChildren().addAll(labelName, labelPaid, button);
    }

    public Button getButton() {
        return button;
    }
}
