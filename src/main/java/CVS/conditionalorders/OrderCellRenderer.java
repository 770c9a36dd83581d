/*
 * Cell renderer for the conditional order table that returns the standard DefaultTableCellRenderer
 * component unchanged, with calls serialized by a synchronized override.
 */
package CVS.conditionalorders;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class OrderCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

    final ConditionalOrderPanel panel;

    OrderCellRenderer(ConditionalOrderPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public synchronized Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus, int rowIndex, int columnIndex) {
        // The cast holds because DefaultTableCellRenderer returns itself as the component.
        return (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
    }
}
