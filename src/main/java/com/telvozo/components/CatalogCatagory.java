package com.telvozo.components;

import com.telvozo.pos.ticket.CategoryInfo;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * One row of the kiosk's category list: a button with the category's name, as wide as the row.
 * The list owner sets what the button does.
 */
public class CatalogCatagory extends HBox {

    private final CategoryInfo category;
    private final Button button;

    /**
     * @param category the category shown
     * @param index its position in the category list (the row does not need it)
     */
    public CatalogCatagory(CategoryInfo category, int index) {
        this.category = category;
        button = new Button(category.getName());
        // Long category names wrap onto more lines instead of being cut short.
        button.setWrapText(true);
        // With an unbounded maximum width and Hgrow ALWAYS, the button fills the row instead of
        // keeping its text's width.
        button.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(button, Priority.ALWAYS);
        getChildren().add(button);
    }

    public CategoryInfo getCategory() {
        return category;
    }

    public Button getButton() {
        return button;
    }
}
