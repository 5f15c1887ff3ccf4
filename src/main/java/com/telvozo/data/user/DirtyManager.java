package com.telvozo.data.user;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tells whether a settings panel holds changes not yet saved. Added as a listener to the panel's
 * text fields, it turns dirty on any edit; the panel also sets it itself, and clears it after
 * loading or saving.
 */
public class DirtyManager implements DocumentListener {

    /**
     * Edits only ever set this. The panel clears it itself with setDirty(false).
     */
    private boolean dirty = false;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        setDirty(true);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        setDirty(true);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes count as edits too.
        setDirty(true);
    }
}
