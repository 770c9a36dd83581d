/*
 * Key handler for the list panel. Escape, Left and Right hide the popup, and Enter and Space
 * insert the selected entry's text and hide it. Up, Down and non-printable keys are ignored. Any
 * other printable character is typed into the editor through typeCharacter, and the popup then
 * hides.
 */
package CVS.editor.keys.popup;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class PopupKeyListener implements KeyListener
{
final ListPanel panel;
  
  PopupKeyListener(ListPanel panel)
  {
    this.panel = Objects.requireNonNull(panel);
  }
  
  @Override
  public void keyPressed(KeyEvent ke)
  {
    if (ke.getKeyCode() == KeyEvent.VK_ESCAPE || ke.getKeyCode() == KeyEvent.VK_LEFT ||  ke.getKeyCode() == KeyEvent.VK_RIGHT)
    {
      panel.popup.setVisible(false);
    }
    else if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_SPACE)
    {
      Object value = panel.list.getSelectedValue();
      if (value != null)
      {
        // The text is the entry's toString, i.e. String.valueOf of its value.
        panel.popup.insertSelection(value.toString());
      }
      panel.popup.setVisible(false);
    }
    else if ((ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN) || (ke.getKeyChar() < 32 || ke.getKeyChar() > 126))
    {
      return;  
    }
    else
    {
      panel.popup.typeCharacter(ke.getKeyChar());    
      panel.popup.setVisible(false);
    }
  }
  
  @Override
  public void keyReleased(KeyEvent ke)
  {
  }
  
  @Override
  public void keyTyped(KeyEvent ke)
  {
  }  
}
