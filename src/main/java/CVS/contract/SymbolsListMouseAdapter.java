/*
 * Mouse handling for the SymbolCompletion popup's list. A double click hides the popup and fires
 * its selection, the wheel moves the selection, and entering or leaving sets the popup's active
 * flag.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class SymbolsListMouseAdapter extends MouseListenerAdapter {
   final SymbolCompletion popup;

   SymbolsListMouseAdapter(SymbolCompletion popup) {
      Objects.requireNonNull(popup);
      this.popup = popup;
   }

   @Override
   public void handleClicked(MouseEvent event) {
      if (event.getClickCount() == 2) {
         this.popup.requestHide();
         this.popup.fireSelectionPerformed();
      }

   }

   @Override
   public void handleWheel(MouseWheelEvent event) {
      // wraps around at both ends of the list
      int index = this.popup.list.getSelectedIndex() + event.getWheelRotation();
      // The wrap is not modular: any step before the start lands on the last item, and any step
      // past the end lands on the first. With 5 items, index 4 plus 1 gives 0.
      if (index < 0) {
         index = this.popup.listModel.getSize() - 1;
      } else if (index >= this.popup.listModel.getSize()) {
         index = 0;
      }

      this.popup.list.setSelectedIndex(index);
      this.popup.list.ensureIndexIsVisible(index);
   }

   @Override
   public void handleEntered(MouseEvent event) {
      this.popup.active = true;
   }

   @Override
   public void handleExited(MouseEvent event) {
      this.popup.active = false;
   }
}
