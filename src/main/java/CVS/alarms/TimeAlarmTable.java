/*
 * Table panel listing time alarms, backed by AlarmTableModel3 and kept in step with AlarmManager.
 * Deleting, editing and creating alarms go through the manager's storeAlarm, unstoreAlarm and
 * refreshSchedule, while model rows are changed here directly. A highlighted list marks alarms
 * whose time and message cells are drawn in red: getCellRenderer wraps the base renderer in the
 * shared TimeAlarmCellRenderer for those rows only. Sorting builds a three-key comparator from the
 * sorter's slots.
 */
package CVS.alarms;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.pricing.ValueConverter;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table contents for time alarms.
 *
 */
class TimeAlarmTable extends AlarmTablePanel2 {

    /**
     * Renderer
     */
    private TimeAlarmCellRenderer renderer;
    /**
     * Taken from AlarmManager's instance at construction and cleared by destroy.
     */
    private AlarmManager registry;
    /**
     * Alarms to draw highlighted, each at most once through highlight; editing a highlighted alarm
     * replaces it through the manager rather than updating its row.
     */
    ObjectList highlighted;

    /**
     * Creates the time-alarm table.
     */
    public TimeAlarmTable(AlarmTableModel3 model, boolean intercept, boolean logs, boolean
            snap) {
        super(model, intercept, logs, snap);
        this.renderer = new TimeAlarmCellRenderer(this);
        this.registry = AlarmManager.getInstance();
        this.highlighted = new ObjectList(1);
    }

    @Override
    public void destroy() {
        // Teardown happens only when canClose() returns false; otherwise the method returns with
        // everything kept.
        if (canClose()) {
            return;
        }
        super.destroy();
        registry = null;
        highlighted.release();
    }

    @Override
    public void onRecord(SortableTable sorter) {
        // Reads the column and order of each of the three sort slots into one comparator. When all
        // three are unsorted the filter is reset first, and the comparator is still applied
        // afterwards.
        AlarmTableModel3 model = getModel();
        String colIds[] = new String[3];
        colIds[0] = sorter.getSlotColumn(ColumnSlot.FIRST);
        colIds[1] = sorter.getSlotColumn(ColumnSlot.SECOND);
        colIds[2] = sorter.getSlotColumn(ColumnSlot.THIRD);
        SortOrder3 orders[] = new SortOrder3[3];
        orders[0] = sorter.getSlotOrder(ColumnSlot.FIRST);
        orders[1] = sorter.getSlotOrder(ColumnSlot.SECOND);
        orders[2] = sorter.getSlotOrder(ColumnSlot.THIRD);
        AlarmRowComparator comp = new AlarmRowComparator(colIds[0], colIds[1], colIds[2],
                orders[0], orders[1], orders[2]);
        if (orders[0].equals(SortOrder3.UNSORTED) && orders[1].equals(SortOrder3.UNSORTED)
                && orders[2].equals(SortOrder3.UNSORTED)) {
            model.resetFilter();
        }
        model.applyFilter(comp);
    }

    // ----------------------------------------------
    /**
     * Removes the selected table element
     *
     */
    @Override
    public void onAlarmsChanged() {
        // Deletes the selected alarm from the model, AlarmManager and highlighted, then keeps a
        // selection: index 3 leaves row 2 selected, index 0 selects the new row 0 if rows remain,
        // and with no selection (-1) row 0 is selected when rows exist.
        JTable table = getTable();
        AlarmTableModel3 model = getModel();
        int index = table.getSelectedRow();
        if (index >= 0) {
            TimeAlarm del = (TimeAlarm) model.getAlarmAt(index);
            model.removeAlarm(index);
            registry.unstoreAlarm(del);
            highlighted.removeIdentity(del);
        }
        if (index > 0) {
            table.setRowSelectionInterval(index - 1, index - 1);
        } else if (model.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }

    public void removeAlarm(TimeAlarm delTimeAlarm) {
        JTable table = getTable();
        AlarmTableModel3 model = getModel();
        int index = table.getSelectedRow();
        // Removes the alarm from the model and highlighted only; AlarmManager is not touched here.
        int index2 = model.indexOfAlarm(delTimeAlarm);
        if (index2 >= 0) {
            model.removeAlarm(index2);
            highlighted.removeIdentity(delTimeAlarm);
        }
        // Selection moves only when the removed row was the selected one, by the same rule as
        // onAlarmsChanged.
        if (index == index2) { // If the deleted alarm was selected.
            if (index > 0) {
                table.setRowSelectionInterval(index - 1, index - 1);
            } else if (model.getRowCount() > 0) {
                table.setRowSelectionInterval(0, 0);
            }
        }
    }

    @Override
    protected Object lookupValue(Object alarm, String field) {
        if (!(alarm instanceof TimeAlarm)) {
            return null;
        }
        // Resolves field to a column through the table's column model and uses that column's
        // identifier to choose which alarm property to convert; non-time-alarms and unknown
        // identifiers give null. The time column goes through ValueConverter.toTime, the others
        // through toText.
        TableColumnModel columns = getTable().getColumnModel();
        int index = columns.getColumnIndex(field);
        if (index < 0) {
            return null;
        }
        TableColumn column = columns.getColumn(index);
        if (column == null) {
            return null;
        }
        String key = column.getIdentifier().toString();
        Object result = null;
        TimeAlarm model = (TimeAlarm) alarm;
        if (key.equals("id_enabled")) {
            result = ValueConverter.toText(model.isEnabled());
        } else if (key.equals("id_box")) {
            result = ValueConverter.toText(model.isSent());
        } else if (key.equals("id_mute")) {
            result = ValueConverter.toText(model.isFailed());
        } else if (key.equals("id_message")) {
            result = ValueConverter.toText(model.getBody());
        } else if (key.equals("Trigger Once")) {
            result = ValueConverter.toText(model.isActive());
        } else if (key.equals("id_time")) {
            result = ValueConverter.toTime(model.getSubject());
        } else if (key.equals("id_time_zone")) {
            result = ValueConverter.toText(model.getTimeZone());
        }
        return result;
    }

    // ----------------------------------------------
    /**
     * Open the alarm editor
     *
     * @param alarm The alarm
     */
    protected void editAlarm(TimeAlarm alarm) {
        if (alarm == null) {
            return;
        }
        // This local shadows the field and records whether the alarm was highlighted before
        // editing.
        boolean highlighted = false;
        if (this.highlighted.indexOf(alarm) >= 0) {
            highlighted = true;
        }
        AlarmTableModel3 model = getModel();
        int index = getTable().getSelectedRow();
        AlarmDialog dlg = new AlarmDialog(alarm);

        // An enabled alarm is disabled while the dialog is open, so meanwhile matchesAlarmTime
        // returns false and triggerAlarm does nothing for it.
        boolean enable = alarm.isEnabled();
        if (enable) {
            alarm.setSelected(false);
        }

        dlg.showAtComponent(this, true);
        if (dlg.isAccepted()) {
            TimeAlarm newAlarm = (TimeAlarm) dlg.getAlarm();
            // A highlighted alarm is replaced by removing it from the table and the manager and
            // storing the new one; otherwise the selected row is updated in place, with the old
            // enabled state passed along.
            if (highlighted) {
                this.removeAlarm(alarm);
                this.registry.unstoreAlarm(alarm);
                this.registry.storeAlarm(newAlarm);
            } else {
                model.updateRow(index, newAlarm, enable);
            }
            this.registry.refreshSchedule();
        } else if (enable) {
            alarm.setSelected(true);
        }
        dlg.destroy();
    }

    // ----------------------------------------------
    /**
     * Open GUI to create a new table element
     *
     */
    @Override
    protected void onHitsChanged() {
        AlarmDialog dlg = new AlarmDialog(AlarmType.TIME_ALARM);
        dlg.showAtComponent(this, true);
        if (dlg.isAccepted()) {
            TimeAlarm alarm = (TimeAlarm) dlg.getAlarm();
            // The new alarm is only stored in AlarmManager; the table model is not changed here.
            this.registry.storeAlarm(alarm);
        }
        dlg.destroy();
    }

    @Override
    protected void onAction(String event) {
        // Empty
    }

    @Override
    protected void onMouse(MouseEvent e) {
        try {
            JTable table = getTable();
            // Any click clears the tooltip. Otherwise, over the message, time or time zone column,
            // matched by comparing the header with the model's column titles, the tooltip shows
            // the cell's text; other columns and empty text clear it.
            if (e.getClickCount() > 0) {
                table.setToolTipText(null);
                return;
            }
            TableColumnModel colModel = table.getColumnModel();
            int columnIndex = colModel.getColumnIndexAtX(e.getX());
            int row = table.rowAtPoint(e.getPoint());
            String header = (String) table.getColumnModel().getColumn(columnIndex)
                    .getHeaderValue();
            TimeZoneTableModel tableModel = (TimeZoneTableModel) table.getModel();
            if ((header.equals(tableModel.getColumnTitle("id_message")))
                || (header.equals(tableModel.getColumnTitle("id_time")))
                || (header.equals(tableModel.getColumnTitle("id_time_zone")))) {
                String message = table.getValueAt(row, columnIndex).toString();
                if (message == null || message.isEmpty()) {
                    table.setToolTipText(null);
                } else {
                    table.setToolTipText(message);
                }
            } else {
                table.setToolTipText(null);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "table_mouseMoved()");
        }
    }

    @Override
    protected int getKeyColumn() {
        // The message column serves as the key column.
        return getModel().getColumnIndex("id_message");
    }

    public boolean isHighlighted(TimeAlarm model) {
        if (model == null) {
            return false;
        }
        int index = highlighted.indexOf(model);
        if (index < 0) {
            return false;
        }
        return true;
    }

    public void highlight(TimeAlarm model) {
        if (model == null) {
            return;
        }
        // Adds the alarm once; null and already-listed alarms are ignored.
        int index = this.highlighted.indexOf(model);
        if (index != -1) {
            return;
        }
        this.highlighted.add(model);
    }

    @Override
    protected DefaultTableCellRenderer getCellRenderer(int row, int column) {
        // The single renderer instance has its delegate reset on each call, so it always wraps the
        // base renderer of the cell being drawn.
        Object o = this.getModel().getAlarmAt(row);
        TimeAlarm alarm = (TimeAlarm) o;
        DefaultTableCellRenderer rc = super.getCellRenderer(row, column);
        int index = this.highlighted.indexOf(alarm);
        if (index >= 0) {
            this.renderer.setDelegate(rc);
            rc = this.renderer;
        }
        return rc;
    }

    @Override
    protected void openAlarm(EmailNotification notification) {
        // Assumes the notification is a TimeAlarm.
        this.editAlarm((TimeAlarm) notification);
    }
}
