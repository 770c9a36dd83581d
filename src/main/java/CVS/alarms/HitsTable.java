/*
 * Sortable table for the alarm model that takes each cell's renderer from the owning panel and
 * sizes its rows from the font. The constructor registers the panel as a listener, and dispose
 * removes it only on the first call.
 */
package CVS.alarms;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.FallbackFont;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class HitsTable
extends SortableTable {
    
    final AlarmTablePanel2 panel;
    
    public HitsTable(AlarmTablePanel2 panel,
                     AlarmTableModel3 model) {
        super(model);
        this.panel = Objects.requireNonNull(panel);
        getTableHeader().setReorderingAllowed(false);
        applyFont2(panel.tableFont);
        addListener(panel);
    }
    
    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        removeListener(panel);
        super.dispose();
    }
    
    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        return panel.getCellRenderer(row, col);
    }
    
    /**
     * Row height is the font height plus 5, but at least 20: a 12-pixel font gives 20 and a
     * 19-pixel font gives 24.
     */
    public void applyFont2(Font f) {
        setFont(f);
        getTableHeader().setFont(f);
        FontMetrics metrics = FallbackFont.getMetrics(f);
        setRowHeight(Math.max(20, metrics.getHeight()+5));
    }
    
}
