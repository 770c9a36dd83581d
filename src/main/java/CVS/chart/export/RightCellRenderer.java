/*
 * PipTableCellRenderer built on the given CellGrid that aligns its content to the right of the
 * cell.
 */
package CVS.chart.export;

import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import javax.swing.SwingConstants;

class RightCellRenderer extends PipTableCellRenderer {

    public RightCellRenderer(final CellGrid cellGrid) {
        super(cellGrid);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
