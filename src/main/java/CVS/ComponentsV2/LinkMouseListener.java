/*
 * Makes a component behave like a link. Entering sets the hover color and a hand cursor, and
 * leaving restores the normal color and the default cursor. A click passes the stored action
 * command to the StringActionListener.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class LinkMouseListener extends MouseListenerAdapter {
   private JComponent component;
   private Color normalColor;
   private Color hoverColor;
   private String actionCommand;
   private StringActionListener action;

   public LinkMouseListener(InfoPanel2 panel, JComponent component, Color normalColor, Color hoverColor, String actionCommand, StringActionListener action) {
      super();
      this.component = component;
      this.normalColor = normalColor;
      this.hoverColor = hoverColor;
      this.actionCommand = actionCommand;
      this.action = action;
   }

   @Override
   public void handleClicked(MouseEvent e) {
      // Every click sends the same fixed command string; nothing from the MouseEvent is passed on.
      this.action.actionPerformed(this.actionCommand);
   }

   @Override
   public void handleEntered(MouseEvent e) {
      this.component.setForeground(this.hoverColor);
      this.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   }

   @Override
   public void handleExited(MouseEvent e) {
      this.component.setForeground(this.normalColor);
      this.component.setCursor(Cursor.getDefaultCursor());
   }
}
