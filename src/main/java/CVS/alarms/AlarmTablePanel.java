package CVS.alarms;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.pricing.ValueConverter;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Alarm table that listens to price mode changes. The listener is registered in the constructor
 * and removed in release.
 */
@SuppressWarnings("serial")
public class AlarmTablePanel extends AlarmTablePanel2 implements PriceModeListener {

    // our global alarm list...
    private AlarmManager store;

    public AlarmTablePanel(AlarmTableModel2 tmodel, boolean alphaBetGroup, boolean selectableRows, boolean adjustSize) {
        super(tmodel, alphaBetGroup, selectableRows, adjustSize);
        this.store = AlarmManager.getInstance();
        // register price mode listener
        PriceConverter.getState().addListener(this);
    }

    @Override
    public void destroy() {
        // When canClose() is true, release returns at once: the listener stays registered, store
        // is kept and super.release is not called.
        if ( canClose() ) return;        
        PriceConverter.getState().removeListener(this);
        store = null;
        super.destroy();
    }

    /**
     * Applies the sort slots of the given table to the model.
     */
    @Override
    public void onRecord(SortableTable stp) {
        // get model
        AlarmTableModel3 amodel = getModel();

        String first = stp.getSlotColumn(ColumnSlot.FIRST);
        String second = stp.getSlotColumn(ColumnSlot.SECOND);
        String third = stp.getSlotColumn(ColumnSlot.THIRD);

        SortOrder3 rank1 = stp.getSlotOrder(ColumnSlot.FIRST);
        SortOrder3 rank2 = stp.getSlotOrder(ColumnSlot.SECOND);
        SortOrder3 rank3 = stp.getSlotOrder(ColumnSlot.THIRD);

        AlarmRowComparator cmp = new AlarmRowComparator(first, second, third, rank1, rank2, rank3);

        // no sort requested: reset the filter
        if (rank1.equals(SortOrder3.UNSORTED) && rank2.equals(SortOrder3.UNSORTED) && rank3.equals(SortOrder3.UNSORTED)) {
            amodel.resetFilter();
        }

        
        // filter according to sort columns
        amodel.applyFilter(cmp);
    }

    /**
     * Removes the currently selected alarm.
     */
    @Override
    public void onAlarmsChanged() {
        JTable jtProcessed = getTable();
        AlarmTableModel3 amodel = getModel();

        // obtain current selection
        int current = jtProcessed.getSelectedRow();
        if (current >= 0) {

            // the alarm to delete
            EmailNotification alarm = amodel.getAlarmAt(current);
            removeAlarm(alarm);
        }
    }

    public void removeAlarm(EmailNotification alarm) {

        if (alarm == null) {
            return;
        }
        JTable jtProcessed = getTable();
        AlarmTableModel3 amodel = getModel();
        // The selection is read before removal, because removing a row shifts the rows below it.
        int current = jtProcessed.getSelectedRow();

        int index = amodel.indexOfAlarm(alarm);

        // need to update?
        if (index >= 0) {

            // remove from model
            amodel.removeAlarm(index);

            // unregister
            store.unstoreAlarm(alarm);
        }

        // preceding row
        if (current == index) {
            if (current > 0) {
                jtProcessed.setRowSelectionInterval(current - 1, current - 1);
            } else if (amodel.getRowCount() > 0) {
                jtProcessed.setRowSelectionInterval(0, 0);
            }

        }

    }

    /**
     * Returns value at representation. Here the alarm price needs to get (re-)translated
     * into the given price representation.
     */
    @Override
    protected Object lookupValue(Object value, String key) {
        TableColumnModel colmod = getTable().getColumnModel();
        int index = colmod.getColumnIndex(key);
        if (index < 0) {
            return null;
        }

        // obtain column
        TableColumn column = colmod.getColumn(index);
        if (column == null) {
            return null;
        }

        // obtain identifier of column
        String test0 = column.getIdentifier().toString();

        Object rs = null;

        // a price alarm?
        if (value instanceof PriceAlarm) {

            // we need to cast
            PriceAlarm d = (PriceAlarm) value;

            // ENABLED column?
            if(test0.equals("id_enabled")) {
                rs = ValueConverter.toText(Boolean.toString(d.isEnabled()));
            }
            
            // PRICE column?
            if (test0.equals("id_value")) {

                // obtain alarm value
                String txt = d.getSender();

                // The stored text is parsed with the instrument's format character and formatted
                // again, so the cell follows the current price mode.
                char ch = PriceConverter.getPriceFormatChar(d.getInstrument());

                // but with format character
                double value2 = PriceConverter.parsePrice(txt, ch);

                rs = PriceConverter.formatPrice(d.getInstrument(), value2);
            }

            // CONDITION column?
            if (test0.equals("id_condition")) {
                rs = ValueConverter.toText(d.getLabel());
            }

            // BOX column?
            if (test0.equals("id_box")) {
                rs = ValueConverter.toText(Boolean.toString(d.isSent()));
            }

            // MUTE column?
            if (test0.equals("id_mute")) {
                rs = ValueConverter.toText(Boolean.toString(d.isFailed()));
            }

            // MESSAGE column?
            if("id_message".equals(test0)) {
                rs = ValueConverter.toText(d.getBody());
            }

            // CONTRACT column?
            if(test0.equals("id_contract")) {
                // Unlike the other alarm types, this returns the instrument object itself rather
                // than a text value.
                rs = d.getInstrument();
            }

            if(test0.equals("Trigger Once")) {
                rs = ValueConverter.toText(Boolean.toString(d.isActive()));
            }
        }

        if (value instanceof TradeSizeAlarm) {

            // we need to cast first
            TradeSizeAlarm d = (TradeSizeAlarm) value;

            if(test0.equals("id_enabled")) {
                rs = ValueConverter.toText(Boolean.toString(d.isEnabled()));
            }
            // PRICE column?
            if (test0.equals("id_value")) {

                // obtain alarm value
                long txt = d.getValue();

                rs = ValueConverter.toNumber(txt);
            }

            // CONDITION column?
            if (test0.equals("id_condition")) {
                rs = ValueConverter.toText(d.getLabel());
            }

            // BOX column?
            if (test0.equals("id_box")) {
                rs = ValueConverter.toText(Boolean.toString(d.isSent()));
            }

            // MUTE column?
            if (test0.equals("id_mute")) {
                rs = ValueConverter.toText(Boolean.toString(d.isFailed()));
            }

            // MESSAGE column?
            if("id_message".equals(test0)) {
                rs = ValueConverter.toText(d.getBody());
            }

            // CONTRACT column?
            if(test0.equals("id_contract")) {
                rs = ValueConverter.toText(d.getContract().getName());
            }

            // TRIGGER ONCE column?
            if(test0.equals("Trigger Once")) {
                rs = ValueConverter.toText(Boolean.toString(d.isActive()));
            }
        }
        
        if (value instanceof VolumeAlarm) {

            // we need to cast first
            VolumeAlarm d = (VolumeAlarm) value;

            // ENABLED column?
            if(test0.equals("id_enabled")) {
                rs = ValueConverter.toText(Boolean.toString(d.isEnabled()));
            }

            // PRICE column?
            if (test0.equals("id_value")) {

                // obtain alarm value
                long txt = d.getVolume();

                rs = ValueConverter.toNumber(txt);
            }

            // CONDITION column?
            if (test0.equals("id_condition")) {
                rs = ValueConverter.toText(d.getLabel());
            }

            // BOX column?
            if (test0.equals("id_box")) {
                rs = ValueConverter.toText(Boolean.toString(d.isSent()));
            }

            // MUTE column?
            if (test0.equals("id_mute")) {
                rs = ValueConverter.toText(Boolean.toString(d.isFailed()));
            }

            // MESSAGE column?
            if("id_message".equals(test0)) {
                rs = ValueConverter.toText(d.getBody());
            }

            // CONTRACT column?
            if(test0.equals("id_contract")) {
                rs = ValueConverter.toText(d.getContract().getName());
            }
    
            // TRIGGER ONCE column?
            if(test0.equals("Trigger Once")) {
                rs = ValueConverter.toText(Boolean.toString(d.isActive()));
            }

        }

        return rs;
    }

    /**
     * Opens the alarm editor dialog for the given alarm.
     */
    @Override
    protected void openAlarm(EmailNotification a) {

        // paranoia
        if (a == null) {
            return;
        }

        AlarmTableModel3 amodel = getModel();
        JTable jtProcessed = getTable();

        // obtain selection row
        int tSelect = jtProcessed.getSelectedRow();

        // open new dialog with the given Alarm
        AlarmDialog contentPane = new AlarmDialog(a);

        // save and restore if enabled
        boolean enabled = a.isEnabled();

        // inhibit alarm while editing
        if (enabled) {
            a.setSelected(false);
        }

        // show in dialog context
        contentPane.showAtComponent(this, true);

        // update only in case of confirmation
        if (contentPane.isAccepted()) {

            amodel.updateRow(tSelect, contentPane.getAlarm(), enabled);

            // Runs after the row update, so the schedule sees the edited alarm.
            store.refreshSchedule();
        } else if (enabled) {

            // restore old state
            a.setSelected(true);
        }

        // release dialog
        contentPane.release();
    }

    @Override
    protected void onAction(String command) {
    }

    /**
     * Redraws the table, so prices show in the new price mode.
     */
    @Override
    public void modeChanged(boolean decimal) {
        getTable().repaint();
    }

    /**
     * Mouse movement over cell area.
     */
    @Override
    protected void onMouse(MouseEvent e) {      
        try {
        JTable table = getTable();
        // Any click clears the tooltip and skips the lookup.
        if (e.getClickCount() > 0) {
            table.setToolTipText(null);
            return;
        }
      
        // setting tooltip for instrument, value, condition or message
        int column = table.getColumnModel().getColumnIndexAtX(e.getX());
        int row = table.rowAtPoint(e.getPoint());
        // Columns are matched by their displayed header title, so those titles must differ from
        // each other.
        String colName = (String) table.getColumnModel().getColumn(column).getHeaderValue();
        AlarmTableModel2 amodel = (AlarmTableModel2) table.getModel();

        // test and set text to Tooltip
        if (colName.equals(amodel.getColumnTitle("id_contract"))
                || colName.equals(amodel.getColumnTitle("id_message"))
                || colName.equals(amodel.getColumnTitle("id_value"))
                || colName.equals(amodel.getColumnTitle("id_condition"))) {
            String test0 = table.getValueAt(row, column).toString();
            if (test0 != null && !test0.isEmpty()) {
                table.setToolTipText(test0);
            } else {
                table.setToolTipText(null);
            }
        } else {
            table.setToolTipText(null);
        }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "table_mouseMoved()");        
        }
    }

    // returns the key column
    @Override
    protected int getKeyColumn() {
        // The contract column serves as the key column.
        return getModel().getColumnIndex("id_contract");
    }

    @Override
    protected void onHitsChanged() {

        // create a de-novo alarm
        AlarmDialog contentPane = new AlarmDialog(AlarmType.QUOTES_ALARM);

        // show dialog in our context
        contentPane.showAtComponent(this, true);

        // confirmed ?
        if (contentPane.isAccepted()) {

            // get alarm
            EmailNotification alarm = contentPane.getAlarm();

            alarm.setSent(true);
            // register alarm
            store.storeAlarm(alarm);

        }
        contentPane.release();
    }

    @Override
    public void setAlarmsEnabled(boolean enabled) {
        getModel().setSelectable(enabled);
    }
}
