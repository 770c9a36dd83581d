package CVS.alarms;

import CVS.timezonepanel.TimeZoneRegistry;
import CVS.G.condition.FilterManager;
import CVS.i18n.Messages;

import java.util.TimeZone;

/**
 * Implement a model for the alarm table
 *
 */
public class TimeZoneTableModel extends AlarmTableModel3
{
   public TimeZoneTableModel(FilterManager manager)
   {
      super(manager);
   }
   /**
    * Return the data for the cell at the specified <i>row</i> index and <i>column</i> position.
    * @param row
    * @param column
    * @return 
    */
   @Override
   public synchronized Object getValueAt(int row, int column)   
   {
      // Out-of-range rows and columns give null instead of throwing, so a stale index from the
      // view shows as an empty cell.
      if (row < 0 || row >= getRowCount())
         return null;
      if (column < 0 || column >= getColumnCount())
         return null;

      // Every alarm in this model is expected to be a TimeAlarm; any other type makes this cast
      // throw.
      TimeAlarm alarm = (TimeAlarm) getAlarmAt(row);
      if (alarm == null)
         return null;
      String columnId = getColumnId(column);
      // The time column shows the subject followed by the trimmed date. For example, subject
      // "09:30" and date " Mon " give "09:30 Mon". A null or blank date leaves the subject alone.
      if (columnId.equals("id_time"))
      {
         String subject = alarm.getSubject();
         String date = alarm.getDate();
         if (date != null)
            date = date.trim();
         if (date != null && date.length() != 0)
            subject += " " + date;
         return subject;
      }
      else if (columnId.equals("id_time_zone"))
      {
         // The zone column shows the offset label, not the TimeZone object.
         return TimeZoneRegistry.getUtcOffsetLabel(alarm.getTimeZone());
      }
      // Columns not added by this class are passed to the base model.
      return super.getValueAt(row, column);
   }
   /**
    * Update data for the cell at the specified <i>row</i> index and <i>column</i> position.
    * @param value
    * @param row
    * @param column
    */
   @Override
   public void setValueAt(Object value, int row, int column)
   {
      if (row < 0 || row >= getRowCount())
         return;
      if (column < 0 || column >= getColumnCount())
         return;

      TimeAlarm alarm = (TimeAlarm) getAlarmAt(row);
      if (alarm == null)
         return;

      String columnId = getColumnId(column);
      if (columnId.equals("id_time"))
      {
         alarm.setTime((String) value);
      }
      else if (columnId.equals("id_time_zone"))
      {
         // A value that is not a TimeZone is ignored, but the cell update event below still fires.
         if (value instanceof TimeZone)
            alarm.setTimeZone((TimeZone) value);
      }
      else
      {
         // This returns before the event below, which fires only for the two columns handled here.
         super.setValueAt(value, row, column);
         return;
      }

      fireTableCellUpdated(row, column);
   }
   /**
    * Adds the extra columns (additional columns to this table model).
    */
   @Override
   protected void addExtraColumns()
   {
      addColumn("id_time", Messages.getMessage("TableHeaders", "id_time"), 75);
      addColumn("id_time_zone", Messages.getMessage("TableHeaders", "id_time_zone"), 75);
   }
   /**
    * Update the item at the given row with the values of the given alarm.       
    * @param rowIndex The index of the item to update.
    * @param alarm The object holding the new values.
    * @param isSelected The selection flag passed to the base model.
    */
   public void insertRow(int rowIndex, TimeAlarm alarm, boolean isSelected)
   {
      if (alarm == null)
         return;
      // Despite its name, this method only updates an existing row, so any index outside the
      // current rows is ignored.
      if (rowIndex < 0 || rowIndex >= this.getRowCount())
         return;

      /* update extra columns */
      this.setValueAt(alarm.getSubject(), rowIndex, getColumnIndex("id_time"));
      // The stored alarm at this row takes the date settings of the given alarm. The given alarm
      // itself is then passed to the base update.
      TimeAlarm updateAlarm = (TimeAlarm) getAlarmAt(rowIndex);
      updateAlarm.setAnyDate(alarm.isAnyDate());
      updateAlarm.setDate(alarm.getDate());
      updateAlarm.setTimeZone(alarm.getTimeZone());
      
      super.updateRow(rowIndex, alarm, isSelected);
   }

   /**
    * Every update goes through insertRow, so an alarm that is not a TimeAlarm throws
    * ClassCastException.
    */
   @Override
   public void updateRow(int rowIndex, EmailNotification alarm, boolean isSelected)
   {
      insertRow(rowIndex, (TimeAlarm) alarm, isSelected);
   }
}
