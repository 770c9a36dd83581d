/*
 * Paints DataSourceTable cells. A null value is replaced by the table's default value and drawn in
 * the disabled color with a plain font. A set value is drawn bold: in the normal color if the
 * cell's allowed list contains it, otherwise in the error color.
 */
package CVS.quotes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import CVS.collections.ObjectListView;

class DataSourceCellRenderer2 extends DefaultTableCellRenderer {

    final DataSourcePanel owner;

    public DataSourceCellRenderer2(DataSourcePanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast requires that this renderer is installed only on DataSourceTable instances.
        DataSourceTable t = (DataSourceTable) table;
        boolean disabled = false;
        boolean valid = true;
        if (value == null) {
            value = t.getDefaultValue(row, column);
            disabled = true;
        } else {
            ObjectListView list = t.getCellValues(row, column);

            // When the cell has no list of allowed values, any set value counts as valid.
            if (list != null) {
                valid = list.indexOf((DataSource2) value) >= 0;
            }
        }
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Color bareBackground = t.getRowColor(row, column);
        Color bareForeground = disabled ? t.getDisabledColor(row, column) : (valid ? t.getNormalColor(row, column) : t.getErrorColor(row,
                column));
        Font bareFont = disabled ? t.getPlainFont(row, column) : t.getBoldFont(row, column);
        c.setBackground(bareBackground);
        c.setForeground(bareForeground);
        c.setFont(bareFont);
        return c;
    }
}
