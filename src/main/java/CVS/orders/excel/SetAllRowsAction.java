/*
 * Waiting action that checks or unchecks column 0 of every row in the export dialog's table,
 * showing a matching select-all or unselect-all message.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class SetAllRowsAction extends WaitingThread {
   final OrderExportDialog owner;

   private final boolean selectAll;

   public SetAllRowsAction(final OrderExportDialog theOwner, final boolean selectAll) {
      super(theOwner);
      owner = Objects.requireNonNull(theOwner);
      this.selectAll = selectAll;

      if (selectAll) {
         setMessage(Messages.getMessage("Charts", "SELECT_ALL_ACTION"));
      }
      else {
         setMessage(Messages.getMessage("Charts", "UNSELECT_ALL_ACTION"));
      }
   }

   @Override
   public void doWork() {
      // The export button is disabled while rows change and re-enabled only if it was enabled
      // before, so a button that started disabled stays disabled.
      boolean wasEnabled = owner.exportButton.isEnabled();
      owner.exportButton.setEnabled(false);
      for (int row = 0; row < owner.orderTable.getModel().getRowCount(); row++) {
         owner.orderTable.getModel().setValueAt(selectAll, row, 0);
      }
      if (wasEnabled) {
         owner.exportButton.setEnabled(true);
      }
   }
}
