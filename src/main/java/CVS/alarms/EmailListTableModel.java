package CVS.alarms;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The table model listing the email addresses of the panel.
 */
class EmailListTableModel extends BaseTableModel
{
   /** Configure the columns in this table. */
   final DefaultTableColumnModel columnModel;
   
   /**
    * Rows are read straight from panel.emails, so this model holds no copy of the list.
    */
   final EmailPanel panel;

   private final ObjectList listeners;

   /**
    * Create this model for the given panel.
    */
   public EmailListTableModel(EmailPanel panel)
   {
      super();
      Objects.requireNonNull(panel);
      this.panel = panel;

      // A single column bound to model index 0, at least 250 pixels wide.
      TableColumn tc = new TableColumn(0);
      tc.setHeaderValue(Messages.getMessage("General", "id_props_email_border"));
      tc.setMinWidth(250);
      columnModel = new DefaultTableColumnModel();
      columnModel.addColumn(tc);
      listeners = new ObjectList();

      fireTableStructureChanged();
   }
   @Override
   public int getRowCount()
   {
      return panel.emails.size();
   }
   @Override
   public int getColumnCount()
   {
      return 1;
   }
   /**
    * Edits are not stored here; the method only fires the update event.
    */
   public void setValueAt(Object value, int row, int column)
   {
      fireTableCellUpdated(row, column);
   }
   public Object getValueAt(int row, int column)
   {
      return panel.emails.get(row); 
   }
   /**
    * Add an email address to the table model.
    */
   public void addEmail(String email)
   {
      panel.emails.add(email);
      fireTableDataChanged();
      // Listeners get AlarmId 1 on every add, and AlarmId 0 only when the list becomes empty.
      notifyListeners(new AlarmId(1));
   }
   public void removeRow(int row)
   {
      // removeRow fires no table event.
      String email = (String) panel.emails.get(row);
      // removes one occurence by identity of the item
      panel.emails.removeIdentity(email);
      if (panel.emails.size() == 0)
      {
         notifyListeners(new AlarmId(0));
      }
   }
   /**
    * Remove the specified email.
    */
   public void removeEmail(String email)
   {
      // removes one occurence by identity of the item
      panel.emails.removeIdentity(email);
      if (panel.emails.size() == 0)
      {
         notifyListeners(new AlarmId(0));
      }
   }
   public boolean containsEmail(String email)
   {
      // Lookup is by equality, unlike removal, which goes by identity.
      if (panel.emails.indexOfEqual(email) > -1)
         return true;
      return false;
   }
   /**
    * Add the specified listener.
    */
   public void addListener(EmailChangeListener e)
   {
      listeners.add(e);
   }
   /**
    * Remove the specified listener by identity if registered.
    */
   public void removeListener(EmailChangeListener e)
   {
      listeners.removeIdentity(e);
   }
   private void notifyListeners(AlarmId alarmEvent)
   {
      for (EmailChangeListener alarmListener : (Iterable<EmailChangeListener>) listeners)
      {
         alarmListener.onChanged(alarmEvent);
      }
   }

}
