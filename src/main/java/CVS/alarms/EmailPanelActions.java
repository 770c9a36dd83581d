/*
 * Dispatches the email settings panel's commands by exact string match: Close commits any edit in
 * progress, Add takes one address from a dialog, Remove drops the selected address, and Import
 * adds several. Each added address is registered through the notifier's start call, and each
 * removed one through its stop call. After Add, Remove and Import, the remove button is enabled
 * only while a row stays selected. The check handler forwards one named check box to the alarm
 * manager.
 */
package CVS.alarms;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.emailimport.ImportPanel;

import java.util.Objects;

/**
 * Handles the actions of the email alerts settings panel.
 *  
 */
class EmailPanelActions implements StringActionListener, CheckListener
{

   final EmailPanel panel;

   EmailPanelActions(EmailPanel panel)
   {
      super();
      Objects.requireNonNull(panel);
      
      this.panel = panel;
   }

   /**
    * All actions funnel into this method to be dispatched.
    * 
    * @param cmd
    */
   @Override
   public void actionPerformed(final String cmd)
   {
      if (cmd.equals("Close"))
      {
         // ensure stored
         if (panel.table.getCellEditor() != null)
         {
            panel.table.getCellEditor().stopCellEditing();
            // The rows are refreshed after the edit is committed so the table shows the stored
            // value.
            panel.tableModel.fireTableDataChanged();
         }
         panel.close();
      }

      if (cmd.equals("Add"))
      {
         AddEmailDialog dlg = new AddEmailDialog(panel);
         dlg.showPopupOnTop(panel, true);
         // A cancelled dialog adds nothing, and the dialog is disposed only when it is confirmed.
         if (dlg.isConfirmed())
         {
            panel.tableModel.addEmail(dlg.getEmail());
            // register the new address with the notifier
            EmailNotifier.getInstance().notifyStart(dlg.getEmail());
            
            dlg.dispose();
            
         }
         int row = panel.table.getSelectedRow();
         panel.removeButton.setEnabled(row >= 0 ? true : false);
      }
      if (cmd.equals("Remove"))
      {
         if (panel.emails.size() > 0)
         {
            if (panel.table.getCellEditor() != null)
               panel.table.getCellEditor().stopCellEditing();
            // The address is read through the table, which maps the selected view cell to the
            // model, so sorting does not pick the wrong address.
            String email = panel.table.getValueAt(panel.table.getSelectedRow(), panel.table.getSelectedColumn()).toString();
            EmailNotifier.getInstance().notifyStop(email);
            // The stop call is made while the address is still listed. The model notifies its
            // listeners only when the list becomes empty, so the table is refreshed explicitly on
            // the next line.
            panel.tableModel.removeEmail(email);
            panel.tableModel.fireTableDataChanged();
         }
         int row = panel.table.getSelectedRow();
         panel.removeButton.setEnabled(row >= 0 ? true : false);
      }
      if (cmd.equals("Import"))
      {
         ImportPanel dlg = new ImportPanel(panel.emails);
         dlg.showPopupOnTop(panel, true);
         if (dlg.isConfirmed())
         {
            ObjectList emails = dlg.getNewEmails();
            for (int i=0; i<emails.size(); i++)
            {
               // Each imported address goes through addEmail, so the table refreshes and listeners
               // are notified once per address.
               panel.tableModel.addEmail((String) emails.get(i));
               // register the new address with the notifier
               EmailNotifier.getInstance().notifyStart((String) emails.get(i));
            }
            dlg.destroy();
         }
         int row = panel.table.getSelectedRow();
         panel.removeButton.setEnabled(row >= 0 ? true : false);
      }
   }
   @Override
   public void checkPerformed(String text, boolean checked)
   {
      if (text.equals("Enable Send Emails"))
      {
         // The checked state is passed on unchanged.
         AlarmManager.getInstance().setCloseOnHit(checked);
      }
   }
}
