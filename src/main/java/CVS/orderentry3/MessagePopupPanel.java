package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

/**
 * Content pane of a MessagePopup: sized to the popup's text, and painted by the popup.
 */
class MessagePopupPanel extends ComponentPanel {
   final MessagePopup owner;

   MessagePopupPanel(MessagePopup owner) {
      super();
      this.owner = Objects.requireNonNull(owner);
   }

   void updateSize(int width, int height) {
      Dimension size = new Dimension(width, height);
      setPreferredSize(size);
      setSize(size);
   }

   @Override
   protected void paintComponent(Graphics graphics) {
      owner.paintText(graphics);
   }
}
