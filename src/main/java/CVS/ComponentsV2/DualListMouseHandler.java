package CVS.ComponentsV2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A click on an item of either list selects it; a double click moves it to the other list.
 */
class DualListMouseHandler extends MouseAdapter {
   final DualListPanel owner;

   DualListMouseHandler(DualListPanel owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      boolean twice = e.getClickCount() >= 2;
      if (e.getSource() == owner.availableList) {
         owner.handleAction(twice ? "right" : "available list item selected");
      } else if (e.getSource() == owner.displayedList) {
         owner.handleAction(twice ? "left" : "displayed list item selected");
      }
   }
}
