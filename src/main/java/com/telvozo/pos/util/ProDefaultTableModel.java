package com.telvozo.pos.util;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the order and register lists: the user selects rows but cannot edit the cells;
 * the panels change the values themselves (the check box of column 0 is toggled by the row
 * selection).
 */
public class ProDefaultTableModel extends DefaultTableModel {

    @Override
    public boolean isCellEditable(int row, int column) {
        // Returning false for every cell makes a click select the row instead of opening an
        // editor.
        return false;
    }
}
