/*
 * Renders a table cell by drawing a GraphicalOrder from a CellLookup's footer cells, in the same
 * way as the buy-side renderer. The difference is in the rendering hints: the full set is read
 * from the shared RenderingHintsCache, the desktop hints are applied for drawing, and the saved
 * set is restored afterwards. getTableCellRendererComponent must run first to choose the cell and
 * hand it font and background. setCellSource must be called before any render.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.OrderEntryState;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SellOrdersCellRenderer extends DefaultTableCellRenderer {

    /**
     * Must be set before rendering; while null, getTableCellRendererComponent throws
     * NullPointerException.
     */
    private CellLookup cellSource;
    private GraphicalOrder currentCell;
    private final OrderEntryState paintContext = new OrderEntryState();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        super.getTableCellRendererComponent(table, "", selected, focused, row, col);
        // Uses footer cells, where the buy side uses header cells.
        currentCell = cellSource.getFooterCell(row, col);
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
        // Checked before the try block, so a row with no footer cell returns without touching the
        // hints cache.
        if (currentCell == null) {
            return;
        }
        try {
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Graphics2D g2d = (Graphics2D) g;
            // The whole hint map is saved, because setHints applies the complete desktop set, not
            // only antialiasing.
            Map oldHints = cache.getHints(g2d);
            cache.setHints(g2d, cache.getDesktopHints());
            Font savedFont = g.getFont();
            Color savedColor = g.getColor();
            currentCell.setModel(paintContext.getItems());
            currentCell.setView(paintContext.getTooltip());
            currentCell.drawAt(g2d, getWidth(), getHeight());
            // The origin is reset after drawAt sizes the cell, so draw paints at the renderer's
            // top-left corner.
            currentCell.setLocation(0, 0);
            currentCell.draw(g2d);
            cache.setHints(g2d, oldHints);
            g.setFont(savedFont);
            g.setColor(savedColor);
        } catch (Throwable ex) {
            // Failures are reported instead of thrown, so the rest of the table still paints.
            ErrorReporter.report(ex, getClass(), "SellordersCellRenderer - paintComponent");
        }
    }
}
