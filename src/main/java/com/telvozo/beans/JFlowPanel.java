package com.telvozo.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * A panel that lays its components out in rows like a {@link FlowLayout} and, inside a scroll
 * pane, takes the viewport's width and grows downwards, so the rows wrap and the pane scrolls
 * vertically.
 */
public class JFlowPanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;
    private static final int UNIT_INCREMENT = 20;

    public JFlowPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
    }

    /**
     * The height the rows need once wrapped at the current width (the viewport's width when the
     * panel sits in one), with the same wrapping rule as {@link FlowLayout}.
     */
    @Override
    public Dimension getPreferredSize() {
        Container parent = getParent();
        // Inside a viewport the rows wrap at the viewport's width, not the panel's own, so they
        // rewrap when the pane narrows.
        int width = parent instanceof JViewport ? parent.getWidth() : getWidth();
        // Before the first layout the width is 0; the single-row size of the FlowLayout is used
        // then.
        if (width <= 0 || !(getLayout() instanceof FlowLayout)) {
            return super.getPreferredSize();
        }
        FlowLayout layout = (FlowLayout) getLayout();
        int hgap = layout.getHgap();
        int vgap = layout.getVgap();
        Insets insets = getInsets();
        // FlowLayout keeps an hgap at each end of a row, so both come off the usable width. E.g.
        // width 300, insets 5 and 5, hgap 5: maxWidth 280.
        int maxWidth = width - (insets.left + insets.right + hgap * 2);

        int height = insets.top + insets.bottom + vgap;
        int x = 0;
        int rowHeight = 0;
        for (Component c : getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = c.getPreferredSize();
            // The first component of a row always goes in, even when wider than maxWidth, so no
            // empty row is ever counted.
            if (x == 0 || x + d.width <= maxWidth) {
                if (x > 0) {
                    x += hgap;
                }
                x += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            } else {
                height += rowHeight + vgap;
                x = d.width;
                rowHeight = d.height;
            }
        }
        // Closes the last row; with no visible component this adds only one vgap.
        height += rowHeight + vgap;
        return new Dimension(width, height);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return UNIT_INCREMENT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the width but not the height keeps horizontal scrolling off and lets the height
        // grow.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
