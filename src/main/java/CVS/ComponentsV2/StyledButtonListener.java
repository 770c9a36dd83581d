/*
 * Mouse handler that StyledButtonUI installs on each button it styles; it swaps background and
 * border as the pointer enters, presses, releases and leaves. Colors come from StyledButtonUI's
 * constants and borders from the owning UI, so the looks follow that UI's style.
 */
package CVS.ComponentsV2;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.plaf.basic.BasicButtonListener;

public class StyledButtonListener extends BasicButtonListener {

   final StyledButtonUI owner;

   public StyledButtonListener(StyledButtonUI owner, AbstractButton b) {
      super(b);
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      super.mouseEntered(e);

      AbstractButton b = (AbstractButton) e.getSource();
      ButtonModel model = b.getModel();
      if(!model.isEnabled()) {
         return;
      }
      // The hover color is skipped while the button is pressed, so coming back in during a drag
      // keeps the pressed look.
      if(!model.isPressed()) {
         b.setBackground(owner.style == ButtonStyle.CONFIRMATION ? StyledButtonUI.CONFIRM_HOVER_BG : StyledButtonUI.REGULAR_HOVER_BG);
      }
   }

   @Override
   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);

      AbstractButton b = (AbstractButton) e.getSource();
      ButtonModel model = b.getModel();
      if(!model.isEnabled()) {
         return;
      }
      b.setBorder(owner.pressedBorder);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      super.mouseReleased(e);

      AbstractButton b = (AbstractButton) e.getSource();
      // This runs even for a disabled button and restores the base color even while the pointer is
      // still over the button.
      b.setBorder(owner.normalBorder);
      b.setBackground(owner.style == ButtonStyle.CONFIRMATION ? StyledButtonUI.CONFIRM_BG : StyledButtonUI.REGULAR_BG);
   }

   @Override
   public void mouseExited(MouseEvent e) {
      super.mouseExited(e);

      AbstractButton b = (AbstractButton) e.getSource();
      ButtonModel model = b.getModel();
      // A press dragged outside the button keeps the pressed border; otherwise the normal border
      // and the base background come back.
      if(!model.isPressed()) {
         b.setBorder(owner.normalBorder);
      }

      if(!model.isEnabled()) {
         return;
      }

      if(model.isPressed()) {
         b.setBorder(owner.pressedBorder);
      } else {
         b.setBackground(owner.style == ButtonStyle.CONFIRMATION ? StyledButtonUI.CONFIRM_BG : StyledButtonUI.REGULAR_BG);
      }
   }

}
