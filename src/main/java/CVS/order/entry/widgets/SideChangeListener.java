package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Follows the side combos of the advanced view: a new side is written into the order, and the
 * leg labels take the new side's colour.
 */
class SideChangeListener implements ValueListener {

   final ModernPreviewContent owner;

   SideChangeListener(ModernPreviewContent owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   /**
    * Selections made while the preview loads an order into its fields are ignored.
    */
   @Override
   public void putObject(String name, Object value) {
      if (owner.updating) {
         return;
      }
      owner.refreshFromFields();
      owner.refreshMetrics();
   }

   // Edits of the combo text and popup visibility do not change the side.
   @Override
   public void putString(String name, String value) {
   }

   @Override
   public void putBoolean(String name, boolean value) {
   }
}
