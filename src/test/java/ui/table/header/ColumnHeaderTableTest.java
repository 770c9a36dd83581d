package ui.table.header;

import static org.junit.jupiter.api.Assertions.assertNull;

import CVS.ComponentsV2.SortableTable;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class ColumnHeaderTableTest {

    @Test
    void theHeaderRightOfTheLastColumnShowsNoTooltip() throws Exception {
        // as Time & Sales lays it out: columns narrower than the header, which the scroll pane
        // stretches to its width
        String[] tip = {"not asked"};
        SwingUtilities.invokeAndWait(() -> {
            SortableTable table = new SortableTable(new DefaultTableModel(new Object[] {"Time", "Value"}, 1));
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            FilterManager filters = new FilterManager();
            filters.addAttributeType("Value", ValueType.PRICE);
            ColumnHeaderTable header = new ColumnHeaderTable(table, filters);
            table.setTableHeader(header);
            header.setSize(600, 24);
            int x = table.getColumnModel().getTotalColumnWidth() + 60;
            tip[0] = header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, x, 12, 0, false));
        });
        assertNull(tip[0]);
    }
}
