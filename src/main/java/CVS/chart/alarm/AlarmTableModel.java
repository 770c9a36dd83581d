/*
 * Table model for chart alarms. It appends description, condition and hits columns to those of
 * AlarmTableModel3, serves and edits their cells, and passes every other column to the superclass.
 */
package CVS.chart.alarm;

import CVS.alarms.AlarmTableModel3;
import CVS.alarms.EmailNotification;
import CVS.i18n.Messages;
import CVS.G.condition.FilterManager;

import java.awt.FontMetrics;

class AlarmTableModel extends AlarmTableModel3 {
    public AlarmTableModel(FilterManager manager) {
        super(manager);
    }

    @Override
    protected void addExtraColumns() {
        // Each width is the header text width plus padding, or 100 when no metrics exist. A
        // 60-pixel header gives 150 for the description and 105 for condition or hits.
        FontMetrics metrics = getFontMetrics();
        String descrHeader =
                Messages.getMessage("TableHeaders", "id_chart_description");
        String conditionHeader =
                Messages.getMessage("TableHeaders", "id_condition");
        String hitsHeader = Messages.getMessage("TableHeaders", "id_hits");
        int descrLen =
                metrics == null ? 100 : metrics.stringWidth(descrHeader) + 90;
        int conditionLen =
                metrics == null ? 100 : metrics.stringWidth(conditionHeader) +
                        45;
        int hitsLen =
                metrics == null ? 100 : metrics.stringWidth(hitsHeader) + 45;
        addColumn("id_chart_description", descrHeader, descrLen);
        addColumn("id_condition", conditionHeader, conditionLen);
        addColumn("id_hits", hitsHeader, hitsLen);
    }

    @Override
    public synchronized Object getValueAt(int row, int column) {
        // Every row is cast to ChartAlarm here, unlike setValueAt, which skips rows of other
        // types.
        ChartAlarm alarm = (ChartAlarm) getAlarmAt(row);
        if (alarm == null)
            return null;
        String id = getColumnId(column).toString();
        if (id.equals("id_chart_description")) {

            // The description column shows the alarm's recipient.
            return alarm.getRecipient();

        } else {
            if (id.equals("id_condition")) {
                return alarm.getRuleText();
            } else {
                // Hits are the current size of the alarm's queue.
                if (id.equals("id_hits"))
                    return alarm.getQueue().size();
            }

        }
        return super.getValueAt(row, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        EmailNotification base = getAlarmAt(row);
        if (base == null || !(base instanceof ChartAlarm))
            return;
        ChartAlarm alarm = (ChartAlarm) base;
        String id = getColumnId(column);
        // Condition edits replace the rule text; edits in the message column set the recipient.
        if (id.equals("id_condition")) {
            alarm.setRuleText((String) value);
        } else {
            if (id.equals("id_message")) {
                alarm.setRecipient((String) value);
            }
            else {
                // Other columns are left to the superclass, returning before the cell-updated
                // event below.
                super.setValueAt(value, row, column);
                return;
            }
        }
        // Fired only for the two columns handled here.
        fireTableCellUpdated(row, column);
    }
}
