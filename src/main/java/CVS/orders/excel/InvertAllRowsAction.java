/*
 * Waiting action that flips the selection of every order in the panel, recounts the selected total
 * from zero, and then refreshes the whole table.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class InvertAllRowsAction extends WaitingThread {
   final PlaceOrdersFromExcelPanel owner;

   public InvertAllRowsAction(final PlaceOrdersFromExcelPanel theOwner) {
      super(theOwner, Messages.getMessage("OrderEntry", "id_action_invert_selection"));
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void doWork() {
      // Recounting rather than adjusting keeps the total exact, so 3 of 10 selected becomes 7 of
      // 10.
      owner.importedCount = 0;
      for (int row = 0; row < owner.orders.size(); row++) {
         SelectableItem item = (SelectableItem) owner.orders.get(row);
         item.setSelected(!item.isSelected());
         if (item.isSelected()) {
            owner.importedCount++;
         }
         owner.countLabel.setText(owner.importedCount + " / " + owner.totalCount);
      }

      owner.ordersTableModel.fireTableDataChanged();
   }
}
