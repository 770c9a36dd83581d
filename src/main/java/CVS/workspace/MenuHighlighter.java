package CVS.workspace;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenu;
import javax.swing.UIManager;

/**
 * Recolours a JMenu under the mouse with the look-and-feel selection colours and restores it when
 * the mouse leaves; events from any other source are ignored.
 */
class MenuHighlighter extends MouseAdapter
{
   MenuHighlighter( AbstractContentPane owner)
   {
      super();
      // The owner is only checked for null, not kept.
      Objects.requireNonNull(owner);
   }

   @Override
   public void mouseEntered(MouseEvent context)
   {
      if(context.getSource() instanceof JMenu)
      {
         JMenu tempMenu = (JMenu)context.getSource();

         tempMenu.setForeground(selectedForeground);
         tempMenu.setBackground(selectedBackground);
      }
   }

   @Override
   public void mouseExited(MouseEvent context)
   {
      if(context.getSource() instanceof JMenu)
      {
         JMenu tempMenu = (JMenu)context.getSource();

         tempMenu.setForeground(normalForeground);
         // The background goes back to the menu bar colour, not the menu's own colour.
         tempMenu.setBackground(barBackground);
      }
   }

   /**
    * Colours are read from UIManager once, when this listener is built, so a later look-and-feel
    * change is not picked up.
    */
   private final Color selectedForeground = UIManager.getColor("Menu.selectionForeground");
   private final Color selectedBackground = UIManager.getColor("Menu.selectionBackground");
   private final Color normalForeground   = UIManager.getColor("Menu.foreground");
   private final Color barBackground      = UIManager.getColor("MenuBar.background");
}
