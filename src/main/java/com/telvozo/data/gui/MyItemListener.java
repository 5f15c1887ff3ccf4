package com.telvozo.data.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Listens to a {@link CheckBoxHeader} and sets the check box column (the model's first column)
 * of every row of the table to the header's new state.
 */
public class MyItemListener implements ItemListener {

    private final JTable table;

    public MyItemListener(JTable table) {
        this.table = table;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // DESELECTED gives false, so unticking the header unticks every row.
        boolean checked = e.getStateChange() == ItemEvent.SELECTED;
        TableModel model = table.getModel();
        // Writes go through the model, so rows hidden by sorting or filtering change too. Column 0
        // is a model index.
        for (int row = 0; row < model.getRowCount(); row++) {
            model.setValueAt(checked, row, 0);
        }
    }
}
