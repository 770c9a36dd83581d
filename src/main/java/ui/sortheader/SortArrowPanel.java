/*
 * A four-pixel strip that paints at most one of three sort markers, chosen by the priority in a
 * HeaderState it shares with the opposite strip. It paints only when the marker's style equals the
 * model's order, so of one ascending and one descending strip only the matching strip draws.
 */
package ui.sortheader;

import CVS.ComponentsV2.TransparentPanel;
import ui.table.header.TableStyles;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

class SortArrowPanel extends TransparentPanel {

    private final HeaderShape firstArrow;
    private final HeaderShape secondArrow;
    private final HeaderShape thirdArrow;
    private final HeaderState sortModel;

    public SortArrowPanel(HeaderState sortModel, HeaderShape firstArrow, HeaderShape secondArrow, HeaderShape thirdArrow) {
        this.firstArrow = firstArrow;
        this.secondArrow = secondArrow;
        this.thirdArrow = thirdArrow;
        this.sortModel = sortModel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        HeaderShape arrow = selectArrow(sortModel.getColumn());

        if (arrow == null) {
            return;
        }
        // For example, with priority 2 and DESCENDING the descending strip paints its double
        // arrow, while the ascending strip picks its double arrow and returns here.
        if (sortModel.getStyle() != arrow.getStyle()) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;

        g2.setPaint(TableStyles.ACCENT_COLOR);
        arrow.paint(getSize(), g2);

    }

    private HeaderShape selectArrow(short column) {
        // Priority 0, which the renderer reports when a column has no first, second or third slot,
        // shares the single arrow.
        if (column == 0 || column == 1) {
            return firstArrow;
        }
        if (column == 2) {
            return secondArrow;
        }
        if (column == 3) {
            return thirdArrow;
        }
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // The height is fixed at 4 and also returned as minimum and maximum, so the layout keeps
        // the strip at that height.
        d.setSize(d.width, 4);
        return d;
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
