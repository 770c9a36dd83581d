/*
 * Paints table cells through per-cell painter objects instead of text. For each cell,
 * getTableCellRendererComponent looks up a GraphicalPosition from the CellLookup by row and
 * column, stores it in cellPainter, and hands it the renderer's font and background. The
 * paintComponent call that follows then draws that painter. Because one renderer instance serves
 * every cell, cellPainter only holds the right painter between those two calls, and setDataModel
 * must be called before the table first renders.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.GraphicalPosition;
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

/**
 *  This class renders the data for a given cell of the table
 * 
 */
public class ChartCellRenderer extends DefaultTableCellRenderer {
    private CellLookup dataModel;
    private GraphicalPosition cellPainter;
    private OrderEntryState paintStyle = new OrderEntryState();

    /**
     * prepares the painter for the given cell
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Passes an empty string as the value so the inherited label shows no text. The call still
        // applies the selection and focus colours, which are then copied to the painter.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        cellPainter = dataModel.getSummaryCell(row, column);
        if (cellPainter != null) {
            cellPainter.setFont(getFont());
            cellPainter.setColor(getBackground());
        }

        return this;
    }

    /**
     * sets the data source for the renderer
     * @param dataModel the data source
     */
    public void setDataModel(CellLookup dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // A cell with no painter shows only the background painted by the superclass.
        if (cellPainter == null) {
            return;
        }
        try {
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Graphics2D g2 = (Graphics2D) g;
            Map originalHints = cache.getHints(g2);
            // Rendering hints, font and colour are saved before drawing and restored afterwards,
            // so changes made while drawing this cell do not carry over into later painting on the
            // same Graphics.
            cache.setHints(g2, cache.getDesktopHints());
            Font font = g.getFont();
            Color fontColor = g.getColor();        
            

            cellPainter.setModel(paintStyle.getItems());
            cellPainter.setView(paintStyle.getTooltip());            
            cellPainter.drawAt(g2, getWidth(), getHeight());
    
            int padding = 5 + (g2.getFontMetrics().getHeight() >> 1);
            int x = 0;
    
            cellPainter.setLocation(x, 0);
            x += cellPainter.getWidth() + padding;
    
                cellPainter.draw(g2);
    
            cache.setHints(g2, originalHints);
    
            g.setFont(font);
            g.setColor(fontColor);        
        } catch (Throwable t) {
            // Any error is reported here instead of propagating out of the paint call.
            ErrorReporter.report(t, getClass(), "paintComponent");
        }

    }

}
