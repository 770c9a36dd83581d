/*
 * Swaps a label's icon to the hover icon when the pointer enters and back to the normal icon when
 * it leaves. Both handlers do nothing when no hover icon was given, so a label built with only a
 * normal icon keeps it.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class LabelIconHoverListener extends MouseListenerAdapter {
   private JLabel label;
   private ImageIcon normalIcon;
   private ImageIcon hoverIcon;

   public LabelIconHoverListener(InfoPanel2 panel, JLabel label, ImageIcon normalIcon, ImageIcon hoverIcon) {
      super();
      this.label = label;
      this.normalIcon = normalIcon;
      this.hoverIcon = hoverIcon;
   }

   @Override
   public void handleEntered(MouseEvent e) {
      if (this.hoverIcon != null) {
         this.label.setIcon(this.hoverIcon);
      }
   }

   @Override
   public void handleExited(MouseEvent e) {
      if (this.hoverIcon != null) {
         this.label.setIcon(this.normalIcon);
      }
   }
}
