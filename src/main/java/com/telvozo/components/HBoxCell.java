package com.telvozo.components;

import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * One row of the basket: a text, an amount and a button to remove the row. A row is either a
 * ticket line, the discount of a ticket line, or the discount of the whole order. The basket
 * owner sets what the button does.
 */
public class HBoxCell extends HBox {

    private final Button button;
    /**
     * Null for a row made from a text; index then stays 0.
     */
    private TicketLineInfo line;
    private int index;

    /**
     * A ticket line: its name with the added supplements and removed ingredients below it, and its
     * value. The separator lines ("next") show their own text and no amount.
     *
     * @param line the ticket line, shared with the ticket, so edits made through the row change it
     * @param index the position of the line in the ticket's lines
     * @param displayQuantity false to leave the quantity out of the text
     */
    public HBoxCell(TicketLineInfo line, int index, boolean displayQuantity) {
        this.line = line;
        this.index = index;
        // printNamePanier must run before isAvec/isSans, which it sets.
        String text = line.printNamePanier();
        // Separator lines never get the quantity prefix, even when quantities are shown.
        if (displayQuantity && !line.isNext()) {
            text = line.printMultiply() + " x " + text;
        }
        if (line.isAvec()) {
            text += "\n" + line.printAvecString();
        }
        if (line.isSans()) {
            text += "\n" + line.printSansString();
        }
        // Created before build, which adds it as the last child.
        button = new Button("X");
        // The print methods escape the text for XML; the label shows it as typed.
        build(StringEscapeUtils.unescapeXml(text), line.printValue());
    }

    /**
     * The discount of a ticket line: its label (or "Offert" for 100%, or the percentage) and the
     * amount taken off.
     *
     * @param line the discounted ticket line
     * @param index the position of the line in the ticket's lines
     */
    public HBoxCell(TicketLineInfo line, int index) {
        this.line = line;
        this.index = index;
        String text;
        // A label set on the line wins over the computed texts.
        if (line.getLabelDiscount() != null) {
            text = line.getLabelDiscount();
        } else if (line.getValueDiscount() == 100) {
            text = "Offert";
        } else {
            // The cast drops the decimals, so 12.5 shows as "promotion 12%".
            text = "promotion " + (int) line.getValueDiscount() + "%";
        }
        button = new Button("X");
        // The minus sign is written here, in front of the formatted discount.
        build(text, "-" + Formats.CURRENCY.formatValue(line.getDiscount()));
    }

    /**
     * A row with no ticket line, such as the discount of the whole order.
     */
    public HBoxCell(String text, String amount) {
        button = new Button("X");
        build(text, amount);
    }

    private void build(String text, String amount) {
        Label labelText = new Label(text);
        labelText.setWrapText(true);
        labelText.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(labelText, Priority.ALWAYS);
        Label labelAmount = new Label(amount);
        // The amount keeps its full width and is never cut; the text label takes the squeeze and
        // wraps.
        labelAmount.setMinWidth(Label.USE_PREF_SIZE);
        setSpacing(10);
        getChildren().addAll(labelText, labelAmount, button);
    }

    public Button getButton() {
        return button;
    }

    /**
     * The row's ticket line; null for a row made from a text.
     */
    public TicketLineInfo getLine() {
        return line;
    }

    public int getIndex() {
        return index;
    }
}
