/*
 * Renders Long values, showing zero as an empty cell and any other value through setValue. A null
 * or non-Long value throws here, and BaseCellRenderer reports it and falls back to default
 * rendering.
 */
package CVS.table.renderers;

import java.awt.Component;

import javax.swing.JTable;

public class LongCellRenderer extends BaseCellRenderer {

    protected Component prepareLongRenderer(JTable table, Long value, boolean selected, boolean hasFocus, int row, int column) {
        super.prepareRenderer(table, value, selected, hasFocus, row, column);
        boolean isTextEmpty = (value.equals(0L));
        setValue(isTextEmpty ? "" : value);

        return this;
    }

    @Override protected Component prepareRenderer(JTable table, Object newValue, boolean selected, boolean hasFocus, int row, int column) {
        return prepareLongRenderer(table, (Long) newValue, selected, hasFocus, row, column);
    }
}
