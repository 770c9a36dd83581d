/*
 * Decorates another table renderer so highlighted time alarms show their time and message cells in
 * red. TimeAlarmTable sets the delegate before handing out this renderer, and the highlight list
 * is read through the table field.
 */
package CVS.alarms;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Default renderer decorator
 *
 */
class TimeAlarmCellRenderer extends DefaultTableCellRenderer {

    /**
     * Table renderer.
     */
    private TableCellRenderer delegate;
    /**
     * Owning table
     */
    final TimeAlarmTable table;

    /**
     * Creates the alarm renderer.
     *
     * @param table The alarm table
     */
    TimeAlarmCellRenderer(TimeAlarmTable table) {
        super();
        Objects.requireNonNull(table);
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {
        // With no delegate set it paints like a plain default renderer.
        if (this.delegate == null) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
        Component c = this.delegate.getTableCellRendererComponent(table, value, isSelected,
                hasFocus,
                row, col);
        // The JTable parameter shadows the table field, so the highlight list comes from
        // this.table. Foreground is set both ways because the delegate's component can be reused
        // for other cells.
        if (table.getModel() instanceof TimeZoneTableModel) {
            TimeZoneTableModel model = (TimeZoneTableModel) table.getModel();
            Object o = model.getAlarmAt(row);
            TimeAlarm alarm = (TimeAlarm) o;
            if (alarm != null) {
                String id = model.getColumnId(col);
                boolean isHighlighted = this.table.highlighted.indexOf(alarm) >= 0;
                boolean isMessage = "id_time".equals(id) || "id_message".equals(id);
                if (isHighlighted && isMessage) {
                    c.setForeground(Color.RED);
                } else {
                    c.setForeground(Color.BLACK);
                }
            }
        }
        return c;
    }

    public void setDelegate(TableCellRenderer r) {
        this.delegate = r;
    }

}
