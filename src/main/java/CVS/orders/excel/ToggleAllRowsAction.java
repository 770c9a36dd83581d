/*
 * Waiting action that selects or unselects every order in the owning panel, then refreshes the
 * whole table.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class ToggleAllRowsAction extends WaitingThread {
   final PlaceOrdersFromExcelPanel owner;

   private final boolean selectAll;

   public ToggleAllRowsAction(final PlaceOrdersFromExcelPanel theOwner, final boolean selectAll) {
      super(theOwner);
      owner = Objects.requireNonNull(theOwner);
      this.selectAll = selectAll;

      // The count and label are set here, before doWork runs, so they already show the final
      // total, such as 10 / 10 or 0 / 10, while the rows are still being changed.
      if (selectAll) {
         owner.importedCount = owner.totalCount;
         super.setMessage(Messages.getMessage("OrderEntry", "ACTION_SELECTING_ALL"));
         owner.countLabel.setText(owner.importedCount + " / " + owner.totalCount);
      }
      else {
         owner.importedCount = 0;
         super.setMessage(Messages.getMessage("OrderEntry", "ACTION_UNSELECTING_ALL"));
         owner.countLabel.setText(owner.importedCount + " / " + owner.totalCount);
      }
   }

   @Override
   public void doWork() {
      // Only the selection flags change in the loop; the single data-changed event afterwards
      // redraws all rows at once.
      for (int row = 0; row < owner.orders.size(); row++) {
         SelectableItem item = (SelectableItem) owner.orders.get(row);
         item.setSelected(selectAll);
      }

      owner.ordersTableModel.fireTableDataChanged();
   }
}
