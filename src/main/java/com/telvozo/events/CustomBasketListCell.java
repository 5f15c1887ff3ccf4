package com.telvozo.events;

import com.telvozo.components.HBoxCell;

import javafx.scene.control.ListCell;

/**
 * A cell of the basket list: it shows the row itself as its graphic, and nothing when empty.
 */
public class CustomBasketListCell extends ListCell<HBoxCell> {

    @Override
    protected void updateItem(HBoxCell item, boolean empty) {
        // super.updateItem must come first, because it records the item and the empty state the
        // cell relies on.
        super.updateItem(item, empty);
        // The text is cleared so only the graphic shows.
        setText(null);
        if (empty || item == null) {
            setGraphic(null);
        } else {
            // The row takes the cell's width less its padding, so its amount sits on the right.
            item.prefWidthProperty().bind(widthProperty().subtract(20));
            setGraphic(item);
        }
    }
}
