/*
 * Popup-menu action that forwards three overlay commands to the owning navigator's overlayHost,
 * choosing the call from the menu item's action command.
 */
package CVS.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OverlayMenuAction extends AbstractAction {
   final OverlayNavigator owner;

   /**
    * A null owner is rejected at construction, because every handled command dereferences it
    * later.
    */
   OverlayMenuAction(OverlayNavigator owner, String name) {
      super(name);
      if (owner == null) {
         throw new NullPointerException();
      } else {
         this.owner = owner;
      }
   }

   /**
    * Any command other than the three known ones is ignored.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getActionCommand() == "Edit Overlay Synchronization") {
         this.owner.overlayHost.editOverlaySync(null);
      } else if (event.getActionCommand() == "Remove Main Overlay") {
         this.owner.overlayHost.removeMainOverlay();
      } else if (event.getActionCommand() == "Remove All Overlay Charts") {
         this.owner.overlayHost.removeAllOverlays();
      }

   }
}
