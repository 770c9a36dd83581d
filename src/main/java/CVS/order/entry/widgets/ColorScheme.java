package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * Follows the account pane of the preview between its combo and list views: the advanced toggle
 * is offered only with the combo, so the north pane is rebuilt and the window refitted.
 */
class ColorScheme implements ViewTypeListener {

   final ModernPreviewContent owner;

   ColorScheme(ModernPreviewContent owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void onViewTypeChanged(ViewType type) {
      if (type == ViewType.LIST) {
         owner.disableAdvancedView();
      }
      owner.rebuildNorthPane(owner.sessionField.getSessionType());
      owner.assureWindowDimension();
      owner.notifyHostResized();
   }
}
