/*
 * Renders each depth-of-market cell with the style CellStyler computes, then gives the profit and
 * loss columns the model's colour as background when there is one. The style's width becomes the
 * label's horizontal alignment, and its dirty flag decides whether paintComponent draws a size
 * marker on the side opposite the text. The last rendered row and column are kept for the marker
 * position getters.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.SizeMarker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The PriceCellRenderer styles the cells and paints the size marker
 */
public class PriceCellRenderer extends CVS.ladder.view.OrderMarker {

    /**
     * Set on each render call, and at most one is true; painting reads them, so they describe the
     * cell configured most recently.
     */
    private boolean markLeft;
    private boolean markRight;

    private int row;
    private int column;
    private SizeMarker sizeMarker;
    private DepthOfMarketTableModel model;


    /**
     * @param __model
     * @param im
     * @param cellGrid
     */
    PriceCellRenderer(DepthOfMarketTableModel __model, CVS.ladder.view.LadderInteraction im, CVS.text.CellGrid cellGrid) {

        super(im, cellGrid);

        model = __model;

        // -1 until the first cell is rendered.
        row = -1;
        column = -1;
        sizeMarker = new SizeMarker();

    }

    @Override
    public synchronized Component getTableCellRendererComponent(JTable table, Object obj, boolean flag, boolean flag1, int row, int col) {

        DefaultTableCellRenderer __renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, obj, flag, flag1, row, col);

        this.row = row;
        this.column = col;

        // The table must be a DomTable, which supplies the CellStyler; the cast fails for any
        // other JTable.
        CVS.ladder.view.LadderStyle __style = ((DomTable) table).getCellStyler().getCellStyle(row, col);

        __renderer.setFont(__style.getFont());
        __renderer.setBackground(__style.getBackground());
        __renderer.setForeground(__style.getForeground());

        String __colName = table.getColumnName(col);

        if (__colName != null) {

            Color __color;

            if (__colName.equals("bidPL")) {

                // true asks for the bid side's colour and false for the ask side's; a null colour
                // keeps the styled background.
                __color = model.getCellColor(row, true);

                if (__color != null)
                    __renderer.setBackground(__color);

            } else if (__colName.equals("askPL")) {

                __color = model.getCellColor(row, false);

                if (__color != null)
                    __renderer.setBackground(__color);

            }

        }

        int __alignment = __style.getLineWidth();

        __renderer.setHorizontalAlignment(__alignment);

        markRight = false;
        markLeft = false;

        // Example: an askSize cell has width 2 (left aligned), so its marker goes on the right; a
        // bidSize cell has width 4 (right aligned), so its marker goes on the left.
        if (__style.isDirty()) {

            if (__alignment == 2)
                markRight = true;
            else
                markLeft = true;

        }

        return __renderer;

    }


    @Override
    public int getMarkerX() {
        return column;
    }

    @Override
    public int getMarkerY() {
        return row;
    }

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        // The left marker sits 2 pixels from the left edge and is centred vertically; as in the
        // right branch, the horizontal value is passed first.
        if (markLeft) {

            int y = 2;
            int x = (getHeight() - sizeMarker.getMarkerHeight()) / 2;

            sizeMarker.paintMarker(g, y, x);

        } else if (markRight) {

            int x = getWidth() - sizeMarker.getMarkerWidth() - 2;
            int y = (getHeight() - sizeMarker.getMarkerHeight()) / 2;

            sizeMarker.paintMarker(g, x, y);

        }

    }

}
