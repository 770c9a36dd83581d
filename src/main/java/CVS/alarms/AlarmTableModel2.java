/*
 * Table model for alarm rows that serves three columns itself and delegates every other column to
 * AlarmTableModel3. Reads map id_contract to the recipient, id_value to the sender and
 * id_condition to the label; writes map id_condition to setSubject, id_value to setBody and
 * id_message to setRecipient, firing a cell update only for those. initColumns and setSelectable
 * refresh the values of PriceAlarm rows and then signal a full data change.
 */
package CVS.alarms;

import CVS.G.condition.FilterManager;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

@SuppressWarnings("serial")
class AlarmTableModel2 extends AlarmTableModel3 {

    public AlarmTableModel2(FilterManager rmodel) {
        super(rmodel);
    }

    
    /**
     * Returns value at [row,column].
     */
    @Override
    public synchronized Object getValueAt(int row, int column) {
        // Out-of-range rows or columns yield null rather than an exception.
        if ((row < 0) || (row >= getRowCount())) {
            return null;
        }

        if ((column < 0) || (column >= getColumnCount())) {
            return null;
        }

        // paranoia
        EmailNotification a = getAlarmAt(row);
        if (a == null) {
            return null;
        }

        // obtain key
        String fValue = getColumnId(column);

        if (fValue.equals("id_contract")) {
            return getAlarmAt(row).getRecipient();
        } else if (fValue.equals("id_value")) {
            return a.getSender();
        } else if (fValue.equals("id_condition")) {
            return a.getLabel();
        } 

        // delegate to super
        return super.getValueAt(row, column);
    }

    /**
     * Sets value at [row,column].
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if ((row < 0) || (row >= getRowCount())) {
            return;
        }

        if ((column < 0) || (column >= getColumnCount())) {
            return;
        }

        // paranoia
        EmailNotification a = getAlarmAt(row);
        if (a == null) {
            return;
        }

        // obtain key
        String fValue = getColumnId(column);

        // Each handled id casts the value to String, so a non-String value throws
        // ClassCastException.
        if (fValue.equals("id_condition")) {
            a.setSubject((String) value);
        } else if (fValue.equals("id_value")) {
            a.setBody((String) value);
        } else if (fValue.equals("id_message")) {
            a.setRecipient((String) value);
        } else {
            // delegate to super
            super.setValueAt(value, row, column);
            // Delegated ids return early, so no cell update is fired here for them.
            return;
        }

        // updated
        fireTableCellUpdated(row, column);
    }

    /**
     * The three columns are added in the order contract, condition, value, each with a localized
     * header from the TableHeaders bundle.
     */
    @Override
    protected void addExtraColumns() {
        // contract column
        addColumn("id_contract", Messages.getMessage("TableHeaders", "id_contract"), 75);
        addColumn("id_condition", Messages.getMessage("TableHeaders", "id_condition"), 70);
        addColumn("id_value", Messages.getMessage("TableHeaders", "id_value"), 60);
    }

    @Override
    public void updateRow(int row, EmailNotification a, boolean locked) {
        if ((a == null) || (row < 0) || (row >= getRowCount())) {
            return;
        }

        // Goes through setValueAt so each cell fires its own update before super.updateRow runs;
        // with the mapping above the label reaches setSubject and the sender reaches setBody.
        setValueAt(a.getLabel(), row, getColumnIndex("id_condition"));
        setValueAt(a.getSender(), row, getColumnIndex("id_value"));
        super.updateRow(row, a, locked);
    }

    /**
     * Refreshes the price representation of all price alarms.
     */
    void initColumns() {

        // One try covers the whole loop, so an exception in refreshValue stops the remaining rows
        // and is only reported.
        try {
         
            int rCount = getRowCount();
            for (int index = 0; index < (rCount); index++) {

                // only PriceAlarms yet...
                EmailNotification v = getAlarmAt(index);
                // Other alarm types have no value to refresh here and are skipped.
                if (v instanceof PriceAlarm) {
                    ((PriceAlarm) v).refreshValue();

                }
            }
        } catch (Throwable ex) {

            ErrorReporter.report(ex, this.getClass(), "update price representation for alarms");
        }

    }

    
    
    
    @Override
    public void setSelectable(boolean flag) {
        // After the values are refreshed, a full data change makes the table re-read every cell.
        initColumns();
        // let table update ..

        fireTableDataChanged();

    }

}
