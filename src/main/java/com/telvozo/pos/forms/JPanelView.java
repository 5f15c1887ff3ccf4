package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;

import javax.swing.JComponent;

/**
 * A panel that the application's menu shows: it is activated when shown, and asked to
 * deactivate before another panel replaces it.
 */
public interface JPanelView {

    /**
     * @return the title of the panel
     */
    public String getTitle();

    /**
     * Called each time the panel is shown.
     *
     * @throws BasicException if the panel cannot load its data
     */
    public void activate() throws BasicException;

    /**
     * Called before another panel is shown.
     *
     * @return false to stay on this panel
     */
    public boolean deactivate();

    /**
     * @return the component to show
     */
    public JComponent getComponent();
}
