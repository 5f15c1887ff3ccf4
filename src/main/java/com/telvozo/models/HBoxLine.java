package com.telvozo.models;

import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * One row of an order's detail list: a text on the left and an amount on the right. A ticket
 * line shows its quantity, name and the value of the product alone; its options, removed
 * ingredients, menu items and discounts are added as rows of their own.
 */
public class HBoxLine extends HBox {

    /**
     * The line as "2 x name" with the value of its base product (without options or menu items)
     * for the quantity.
     */
    public HBoxLine(TicketLineInfo line) {
        this(line.printPanier(), line.printValueProduct());
    }

    /**
     * A row with a text and no amount.
     */
    public HBoxLine(String text) {
        this(text, "");
    }

    public HBoxLine(String text, String amount) {
        Label labelText = new Label(text);
        // Wrapping plus an unbounded maximum width lets a long text take all spare width and break
        // onto several lines, instead of pushing the amount out of the row.
        labelText.setWrapText(true);
        labelText.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(labelText, Priority.ALWAYS);
        Label labelAmount = new Label(amount);
        // USE_PREF_SIZE keeps the amount at its full width, so a narrow row never shrinks it or
        // cuts it to an ellipsis.
        labelAmount.setMinWidth(Label.USE_PREF_SIZE);
        getChildren().addAll(labelText, labelAmount);
    }
}
