/*
 * Draws a table cell as a horizontal row of graphical items, which a CellSource supplies for each
 * row and column, instead of drawing the cell's value. getTableCellRendererComponent looks up the
 * items, stores them in currentRow and gives each one the cell's font and background.
 * paintComponent, which Swing calls next, then styles, lays out and draws those items. setModel
 * must be called before the first cell is rendered.
 */
package CVS.options.chain;

import CVS.collections.ObjectListView;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the graphical items of a table cell.
 */
public
        class OrderEntryCellRenderer
        extends DefaultTableCellRenderer {

    private CellSource model;

    /**
     * Shared between the two Swing callbacks: set by getTableCellRendererComponent and read by
     * paintComponent. Null means the cell has no items and only the background is painted.
     */
    private GraphicalItemCollection currentRow;

    private RendererSettings settings = new RendererSettings();

    /**
     * Copies values into the renderer's existing settings object rather than replacing it.
     */
    public void mergeSettings(RendererSettings c) {
        settings.copyFrom(c);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean base,
                                                   boolean focus,
                                                   int row,
                                                   int column) {
        // An empty string is passed so the label paints no text of its own, only the cell
        // background and border.
        super.getTableCellRendererComponent(table, "", base, focus, row, column);

        currentRow = model.lookup(row, column);

        if (currentRow != null) {
            for (GraphicalItem i : (Iterable<GraphicalItem>) currentRow.getItems()) {
                i.setFont(getFont());
                i.setColor(getBackground());
            }
        }
        return this;
    }

    public void setModel(CellSource model) {
        this.model = model;
    }

    /**
     * Paint cell
     */
    @Override
    public
    void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            if (currentRow == null) {
                return;
            }

            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            final Font storedFont = g.getFont();
            final Color storedColor = g.getColor();

            final ObjectListView its = currentRow.getItems().getView();

            for (GraphicalItem item : (Iterable<GraphicalItem>) its) {
                item.setModel(settings.getTableStyle());
                item.setView(settings.getFontStyle());
            }

            // Each item gets the cell size here, before the layout pass below reads its width.
            for (GraphicalItem item : (Iterable<GraphicalItem>) its) {
                item.drawAt(g2, getWidth(), getHeight());
            }

            // Items are separated by 5 pixels plus half the font height. A 14-pixel font gives 12,
            // so widths 40, 0 and 30 start at 0, 52 and 52, because a zero-width item does not
            // advance the position.
            int d = 5 + (g2.getFontMetrics().getHeight() >> 1);
            int pos = 0;
            // lay the items out from left to right
            for (GraphicalItem item : (Iterable<GraphicalItem>) its) {
                item.setLocation(pos, 0);
                if (item != null && item.getWidth() != 0) {
                    pos += item.getWidth() + d;
                }
            }

            // finally draw the items
            for (GraphicalItem item : (Iterable<GraphicalItem>) its) {
                item.draw(g2);
            }

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
            g.setFont(storedFont);
            g.setColor(storedColor);

        } catch (Throwable thr) {
            // Any failure while painting is reported instead of propagating out of the paint call.
            ErrorReporter.report(thr, getClass(), "OrderEntryCellRenderer - paintComponent() ");
        }
    }
}
