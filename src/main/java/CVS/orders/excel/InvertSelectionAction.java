/*
 * Waiting action that flips the checkbox in column 0 for every row of the export dialog's table,
 * writing through the model so its own setValueAt handles each change.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class InvertSelectionAction extends WaitingThread {
   final OrderExportDialog owner;

   public InvertSelectionAction(final OrderExportDialog theOwner) {
      super(theOwner, Messages.getMessage("OrderEntry", "id_action_invert_selection"));
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void doWork() {
      for (int row = 0; row < owner.orderTable.getModel().getRowCount(); row++) {
         // Read through toString, so any value other than a true Boolean counts as unselected.
         boolean isSelected = Boolean.parseBoolean(owner.orderTable.getModel().getValueAt(row, 0).toString());
         owner.orderTable.getModel().setValueAt(!isSelected, row, 0);
      }
   }
}
