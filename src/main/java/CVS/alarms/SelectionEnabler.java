/*
 * Keeps the email panel's remove button enabled only while a table row is selected.
 */
package CVS.alarms;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler implements ListSelectionListener
{

   final EmailPanel panel;

   SelectionEnabler(EmailPanel panel)
   {
      super();
      Objects.requireNonNull(panel);
      
      this.panel = panel;
   }

   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      // Events that arrive while the selection is still changing are ignored, so the button reacts
      // once the selection settles.
      if (e.getValueIsAdjusting() == false)
      {
         int row = panel.table.getSelectedRow();
         // Tolerates a panel whose remove button has not been set yet.
         if (panel.removeButton != null)
            panel.removeButton.setEnabled(row >= 0 ? true : false);
      }
   }
}
