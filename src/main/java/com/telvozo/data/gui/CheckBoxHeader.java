package com.telvozo.data.gui;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table column header drawn as a check box. A click on that header toggles the box, and the
 * item listener given to the constructor hears the change (for example {@link MyItemListener},
 * which ticks or unticks every row).
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private JTableHeader header;
    /**
     * Stays -1 until the header is first drawn.
     */
    private int column = -1;

    public CheckBoxHeader(ItemListener itemListener) {
        setHorizontalAlignment(CENTER);
        setBorderPainted(true);
        addItemListener(itemListener);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A mouse listener is added only when the table's header changes, so redrawing the same
        // header never stacks listeners. A listener left on an old header stops acting once it no
        // longer matches header.
        if (table != null && table.getTableHeader() != header) {
            header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
                header.addMouseListener(new HeaderClick(header));
            }
        }
        // Only the column of the last draw is kept. If several columns share this renderer, only
        // the column drawn last answers clicks.
        this.column = column;
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

    /**
     * Toggles the box when the click falls on the column this header was last drawn for.
     */
    private class HeaderClick extends MouseAdapter {

        private final JTableHeader target;

        HeaderClick(JTableHeader target) {
            this.target = target;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (target == header && target.columnAtPoint(e.getPoint()) == column) {
                setSelected(!isSelected());
                target.repaint();
            }
        }
    }
}
