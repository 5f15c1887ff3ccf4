package com.telvozo.events;

import com.telvozo.components.CatalogCatagory;

import javafx.scene.control.ListCell;

/**
 * A cell of the kiosk's category list: it shows the category row itself as its graphic, and
 * nothing when empty.
 */
public class CustomCatalogCategories extends ListCell<CatalogCatagory> {

    @Override
    protected void updateItem(CatalogCatagory item, boolean empty) {
        // super.updateItem must come first, because it records the item and the empty state the
        // cell relies on.
        super.updateItem(item, empty);
        // The text is cleared so that only the category row shows.
        setText(null);
        if (empty || item == null) {
            setGraphic(null);
        } else {
            // The row takes the cell's width less its padding, so its button fills the row.
            item.prefWidthProperty().bind(widthProperty().subtract(20));
            setGraphic(item);
        }
    }
}
