package CVS.test;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Show the popup with the copy/paste options when right-clicking on the text area.
 */
class PopupMenuListener2 extends MouseAdapter {

  final ServerUpdatesPanel owner;

  PopupMenuListener2(ServerUpdatesPanel owner) {

    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  /**
   * Invoked when a mouse button has been clicked (pressed and released) on a
   * component.
   */
  @Override
  public void mouseClicked(MouseEvent e) {

    // Only right-button clicks on the text area open the menu. Coordinates are relative to the
    // text area, which is what showPopupMenu expects.
    if (e.getButton() == MouseEvent.BUTTON3) {
      if (e.getSource() == owner.textArea) {
        owner.showPopupMenu(e.getX(), e.getY());
      }
    }
  }
}
