/*
 * Table cell renderer that draws every cell's content horizontally centered within the cell.
 */
package CVS.chart.export;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class CenterCellRenderer extends DefaultTableCellRenderer {
    public CenterCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
