package com.telvozo.components;

import javafx.scene.control.Button;

/**
 * A category button of the catalogue with the colour it is drawn in, so that the button can get
 * its own colour back after another category has been highlighted.
 */
public class ButtonCategory {

    private Button bouton;
    /**
     * Kept as given, to restore this button's background after another category was highlighted.
     */
    private String color;

    /**
     * @param bouton the category's button
     * @param color its background colour, as a CSS colour such as "#f5a623"
     */
    public ButtonCategory(Button bouton, String color) {
        this.bouton = bouton;
        this.color = color;
    }

    public Button getBouton() {
        return bouton;
    }

    public String getColor() {
        return color;
    }
}
