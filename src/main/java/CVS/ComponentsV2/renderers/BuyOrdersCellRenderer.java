/*
 * Renders a table cell by drawing a GraphicalOrder taken from a CellLookup's header cells, not by
 * showing the cell's value. getTableCellRendererComponent records the cell for that row and column
 * and hands it this renderer's font and background. paintComponent then gives the cell items and a
 * tooltip from a private OrderEntryState, sizes it and draws it with antialiasing on. Finally it
 * puts the graphics settings back. setCellSource must be called before the first render.
 */
package CVS.ComponentsV2.renderers;

import CVS.orderentry3.CellLookup;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.OrderEntryState;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BuyOrdersCellRenderer extends DefaultTableCellRenderer {

    /**
     * Must be set before rendering; while null, getTableCellRendererComponent throws
     * NullPointerException.
     */
    private CellLookup cellSource;
    /**
     * Written by the render call and read by paintComponent, which Swing runs afterwards for the
     * same cell.
     */
    private GraphicalOrder currentCell;
    private final OrderEntryState paintContext = new OrderEntryState();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        // The empty string keeps the label text blank, while the superclass still applies the
        // selection colours and font that are copied into the cell below.
        super.getTableCellRendererComponent(table, "", selected, focused, row, col);
        currentCell = cellSource.getHeaderCell(row, col);
        if (currentCell != null) {
            currentCell.setFont(this.getFont());
            currentCell.setColor(this.getBackground());
        }
        return this;
    }

    public void setCellSource(CellLookup cellSource) {
        this.cellSource = cellSource;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            // A row or column with no header cell paints only the plain background.
            if (currentCell == null) {
                return;
            }
            Graphics2D g2d = (Graphics2D) g;
            // The previous antialias setting is kept so the Graphics goes back to how the table
            // passed it in.
            Object oldAA = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Font savedFont = g.getFont();
            Color savedColor = g.getColor();
            currentCell.setModel(paintContext.getItems());
            currentCell.setView(paintContext.getTooltip());
            currentCell.drawAt(g2d, getWidth(), getHeight());
            // The origin is reset after drawAt sizes the cell, so draw paints at the renderer's
            // top-left corner.
            currentCell.setLocation(0, 0);
            currentCell.draw(g2d);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
            g.setFont(savedFont);
            g.setColor(savedColor);
        } catch (Throwable ex) {
            // Failures, including a Graphics that is not a Graphics2D, are reported instead of
            // thrown, so painting the rest of the table goes on.
            ErrorReporter.report(ex, getClass(), "BuyordersCellRenderer - paintComponent()");
        }
    }
}
