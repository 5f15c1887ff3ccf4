package com.telvozo.data.gui;

import javax.swing.JButton;

/**
 * The button type the Swing screens declare for their own buttons; it behaves as a plain
 * {@link JButton}.
 */
public class CustomJButton extends JButton {

    /**
     * Swing components are Serializable, so the subclass fixes its version id.
     */
    private static final long serialVersionUID = 1L;
}
