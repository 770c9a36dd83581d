/*
 * Shows chart alarms in a sortable table and turns user actions on it into calls on the shared
 * ChartAlarmsManager singleton. Adding, editing, removing and hits-rate changes all go through the
 * manager, which then notifies its registered alarm listeners. When the table is built with
 * trackAllAlarms, its own TableAlarmListener is one of those listeners and updates the rows. The
 * constructor registers the table's subscription for hits-rate changes. dispose removes that
 * subscription and the listener, then clears the manager field, so methods that use the field fail
 * afterwards.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.alarms.AlarmTableModel3;
import CVS.alarms.AlarmTablePanel2;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.pricing.ValueConverter;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class AlarmTable
extends AlarmTablePanel2 {
    /**
     * Shared singleton that every alarm change goes through; dispose sets it to null.
     */
    private ChartAlarmsManager manager = ChartAlarmsManager.getInstance();
    /**
     * Non-null only when the table was built to track all alarms; dispose uses it to know what to
     * unregister.
     */
    private TableAlarmListener tableListener;

    /**
     * Defaults to not tracking all alarms, so rows change only when the owner inserts, removes or
     * replaces them itself.
     */
    public AlarmTable(boolean firstFlag, boolean secondFlag) {
        this(firstFlag, secondFlag, false);
    }

    public AlarmTable(boolean firstFlag, boolean secondFlag, boolean trackAllAlarms) {
        // Each table gets a fresh model with its own FilterManager.
        super(new AlarmTableModel(new FilterManager()), firstFlag, secondFlag, true);
        this.manager.addHitsRateListener(this.getSubscription());
        // With tracking on, every alarm the manager adds, removes or replaces is mirrored here,
        // whatever chart it belongs to.
        if (trackAllAlarms) {
            this.tableListener = new TableAlarmListener(this);
            this.manager.addAlarmListener(this.tableListener);
        }
    }

    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true; otherwise the parent is
        // disposed first, then both manager registrations are removed.
        if (this.canClose()) {
            return;
        }
        super.dispose();
        if (this.tableListener != null) {
            this.manager.removeAlarmListener(this.tableListener);
            this.tableListener = null;
        }
        this.manager.removeHitsRateListener(this.getSubscription());
        this.manager = null;
    }

    @Override
    protected void onMouse(MouseEvent mouseEvent) {
        JTable jTable = this.getTable();
        // Any click clears the tooltip; only events with a click count of zero, such as plain
        // mouse movement, go on to set one.
        if (mouseEvent.getClickCount() > 0) {
            jTable.setToolTipText(null);
            return;
        }
        // The column under the pointer is found by its x position, and its header text decides
        // whether a tooltip is shown.
        int column = jTable.getColumnModel().getColumnIndexAtX(mouseEvent.getX());
        int row = jTable.rowAtPoint(mouseEvent.getPoint());
        String header = (String)jTable.getColumnModel().getColumn(column).getHeaderValue();
        // Only the text columns show their full value as a tooltip.
        if (header.equals("id_chart_description") || header.equals("id_condition") || header.equals("id_message")) {
            if (jTable.getValueAt(row, column) != null) {
                jTable.setToolTipText(jTable.getValueAt(row, column).toString());
            }
        } else {
            jTable.setToolTipText(null);
        }
    }

    @Override
    public void onRecord(SortableTable sortableTable) {
        // Builds a comparator from the column and direction in each of the table's three sort
        // slots. If all three are UNSORTED, for example after the user clears every sort column,
        // the model filter is reset before the comparator is applied.
        AlarmTableModel3 model = this.getModel();
        String firstColumn = sortableTable.getSlotColumn(ColumnSlot.FIRST);
        String secondColumn = sortableTable.getSlotColumn(ColumnSlot.SECOND);
        String thirdColumn = sortableTable.getSlotColumn(ColumnSlot.THIRD);
        SortOrder3 firstOrder = sortableTable.getSlotOrder(ColumnSlot.FIRST);
        SortOrder3 secondOrder = sortableTable.getSlotOrder(ColumnSlot.SECOND);
        SortOrder3 thirdOrder = sortableTable.getSlotOrder(ColumnSlot.THIRD);
        AlarmComparator alarmComparator = new AlarmComparator(firstColumn, secondColumn, thirdColumn, firstOrder, secondOrder, thirdOrder);
        if (firstOrder.equals(SortOrder3.UNSORTED) && secondOrder.equals(SortOrder3.UNSORTED) && thirdOrder.equals(SortOrder3.UNSORTED)) {
            model.resetFilter();
        }
        model.applyFilter(alarmComparator);
    }

    @Override
    public void onAlarmsChanged() {
        // Asks the manager to remove the alarm in the selected row and leaves the model untouched,
        // so the row disappears only when a listener reacts. With no selection (-1), nothing is
        // removed.
        JTable jTable = this.getTable();
        AlarmTableModel3 model = this.getModel();
        int selectedRow = jTable.getSelectedRow();
        if (selectedRow >= 0) {
            ChartAlarm chartAlarm = (ChartAlarm)model.getAlarmAt(selectedRow);
            this.manager.removeAlarm2(chartAlarm);
        }
    }

    /**
     * Removes the alarm's row if present, then moves the selection up one row. For example,
     * removing index 3 selects row 2, and removing index 0 selects the new first row. When the
     * alarm is not found (-1), row 0 is selected if any rows remain; an empty table keeps no
     * selection.
     */
    public void removeAlarmRow(ChartAlarm chartAlarm) {
        JTable jTable = this.getTable();
        AlarmTableModel3 model = this.getModel();
        int index = model.indexOfAlarm(chartAlarm);
        if (index >= 0) {
            model.removeAlarm(index);
        }
        if (index > 0) {
            jTable.setRowSelectionInterval(index - 1, index - 1);
        } else if (model.getRowCount() > 0) {
            jTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Only informs the manager; the table's row changes when listeners receive replaceAlarm.
     */
    public void updateAlarm(ChartAlarm chartAlarm, ChartAlarm replacement) {
        this.manager.replaceAlarm(chartAlarm, replacement);
    }

    /**
     * Returns a blank when the description is null, has no '~', or the lookup fails. For example,
     * "ABC ~ daily" yields the price symbol of contract "ABC".
     */
    private char pfiForChart(String description) {
        char pfi = ' ';
        if (description == null) {
            return pfi;
        }
        // The contract symbol is the part of the description before the '~'.
        int separatorIndex = description.indexOf(126);
        if (separatorIndex == -1) {
            return pfi;
        }
        try {
            String symbol = description.substring(0, separatorIndex).trim();
            pfi = ContractFactory.getInstance().findContract(symbol).getPriceSymbol();
        }
        catch (Throwable throwable) {
            // Any throwable from the lookup is reported, and the blank default is returned.
            ErrorReporter.report(throwable, this.getClass(), "Get PFI for chart " + description);
        }
        return pfi;
    }

    @Override
    protected Object lookupValue(Object object, String columnName) {
        int columnIndex = this.getTable().getColumnModel().getColumnIndex(columnName);
        if (columnIndex < 0) {
            return null;
        }
        AlarmTableModel3 model = this.getModel();
        ChartAlarm chartAlarm = (ChartAlarm)object;
        if (model.getColumnId(columnIndex).equals("id_enabled")) {
            return ValueConverter.toText(Boolean.toString(chartAlarm.isEnabled()));
        }
        if (model.getColumnId(columnIndex).equals("id_chart_description")) {
            return ValueConverter.toText(chartAlarm.getDescription());
        }
        if (model.getColumnId(columnIndex).equals("id_condition")) {
            return ValueConverter.toText(chartAlarm.getRuleText());
        }
        if (model.getColumnId(columnIndex).equals("id_message")) {
            return ValueConverter.toText(chartAlarm.getBody());
        }
        if (model.getColumnId(columnIndex).equals("id_box")) {
            return ValueConverter.toText(Boolean.toString(chartAlarm.isSent()));
        }
        if (model.getColumnId(columnIndex).equals("id_mute")) {
            return ValueConverter.toText(Boolean.toString(chartAlarm.isFailed()));
        }
        if (model.getColumnId(columnIndex).equals("Trigger Once")) {
            return ValueConverter.toText(Boolean.toString(chartAlarm.isActive()));
        }
        return null;
    }

    /**
     * Opens the alarm dialog on an existing alarm with its contract's price symbol. An enabled
     * alarm is deselected while the dialog is open. It is reselected only on cancel, because on
     * accept the manager replaces it with the edited copy.
     */
    protected void editAlarmRow(ChartAlarm chartAlarm) {
        if (chartAlarm == null || !(chartAlarm instanceof ChartAlarm)) {
            return;
        }
        String description = chartAlarm.getDescription();
        AlarmDialog alarmDialog = new AlarmDialog(chartAlarm, AlarmType.CHART_ALARM, this.pfiForChart(description), description, null);
        boolean wasEnabled = chartAlarm.isEnabled();
        if (wasEnabled) {
            chartAlarm.setSelected(false);
        }
        alarmDialog.showPopupFlags(this, true);
        if (alarmDialog.isAccepted()) {
            ChartAlarm editedAlarm = (ChartAlarm)alarmDialog.getAlarm();
            this.updateAlarm(chartAlarm, editedAlarm);
        } else if (wasEnabled) {
            chartAlarm.setSelected(true);
        }
        alarmDialog.dispose();
    }

    @Override
    protected void onAction(String command) {
        if (command.equals("Change")) {
            MaxHitsRatePanel maxHitsRatePanel = new MaxHitsRatePanel(this.getHitsRateLimit());
            maxHitsRatePanel.showPopupFlags(this, true);
            if (maxHitsRatePanel.isOk()) {
                int rate = maxHitsRatePanel.getRate();
                this.manager.setHitsRate(rate);
            }
            maxHitsRatePanel.dispose();
        } else if (command.equals("Hits Log")) {
            int selectedRow = this.getTable().getSelectedRow();
            if (selectedRow >= 0) {
                ChartAlarm chartAlarm = (ChartAlarm)this.getModel().getAlarmAt(selectedRow);
                HitsHistoryDialog hitsHistoryDialog = new HitsHistoryDialog(chartAlarm);
                hitsHistoryDialog.showPopupFlags(this.getTopLevelAncestor(), true);
            }
        }
    }

    @Override
    protected int getHitsRateLimit() {
        return ChartAlarmsManager.getInstance().getHitsRate();
    }

    @Override
    protected int getKeyColumn() {
        return this.getModel().getColumnIndex("id_message");
    }

    @Override
    protected void onHitsChanged() {
        AlarmDialog alarmDialog = new AlarmDialog(AlarmType.CHART_ALARM);
        alarmDialog.showPopupFlags(this, true);
        if (alarmDialog.isAccepted()) {
            ChartAlarm chartAlarm = (ChartAlarm)alarmDialog.getAlarm();
            this.manager.addAlarm2(chartAlarm);
        }
        alarmDialog.dispose();
    }

    @Override
    protected void openAlarm(EmailNotification emailNotification) {
        this.editAlarmRow((ChartAlarm)emailNotification);
    }
}
