/*
 * Change listener that keeps the dialog's import-orders option disabled while the fields-as-text
 * option is selected and enabled otherwise; events from any other source are ignored.
 */
package CVS.orders.excel;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DependentEnableListener implements ChangeListener {
   final OrderExportDialog owner;

   DependentEnableListener(final OrderExportDialog owningIn) {
      owner = Objects.requireNonNull(owningIn);
   }

   @Override
   public void stateChanged(final ChangeEvent e) {
      if (owner.fieldsAsTextOption == e.getSource()) {
         owner.importOrdersOption.setEnabled(!owner.fieldsAsTextOption.isSelected());
      }
   }
}
