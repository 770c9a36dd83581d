package CVS.order.entry.widgets;

import CVS.order.session.ParkCareListener;

import java.util.Objects;

/**
 * Follows the park and care switches of the preview: parked and care orders cannot use the
 * advanced view, and care orders also lock the contingency editor.
 */
class OptionsPanelListener implements ParkCareListener {

   final ModernPreviewContent owner;

   OptionsPanelListener(ModernPreviewContent owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void onSelectionChanged(boolean parkSelected, boolean careSelected) {
      if (parkSelected || careSelected) {
         owner.disableAdvancedView();
      } else {
         owner.enableAdvancedViewIfAllowed();
      }
      owner.enableContingencyEditor(!careSelected);
   }
}
