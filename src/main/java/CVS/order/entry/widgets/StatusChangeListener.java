package CVS.order.entry.widgets;

import CVS.order.session.ParkCareListener;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;

import java.util.Objects;

class StatusChangeListener implements ParkCareListener {

   final OrderPreviewPanel owner;

   StatusChangeListener(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   /**
    * Handle a selection or deselection event.
    *
    * @param selected This event has been selected.
    * @param wasManual last time it was selected/deselected was it manual.
    */
   @Override
   public void onSelectionChanged(boolean selected, boolean wasManual) {

      // Both checkboxes are read again instead of using the event flags, so the order mirrors
      // their current state. Nothing happens without an order.
      boolean parked = owner.parkCareEditor.isParkSelected();
      boolean manual = owner.parkCareEditor.isCareSelected();

      // update the order.
      if (owner.order != null) {

         if (parked) {
            owner.order.addFeature(OrderFeature.PARKED);
         } else {
            owner.order.removeFeature(OrderFeature.PARKED);
         }

         // update the manual order flag.
         if (manual) {
            owner.order.setExecutionMode(ExecutionMode.MANUAL_ORDER);
         } else {
            // Unchecking manual clears the execution mode. The cast fixes the parameter type of
            // the null argument.
            owner.order.setExecutionMode((ExecutionMode) null);
         }

      }

   }
}
