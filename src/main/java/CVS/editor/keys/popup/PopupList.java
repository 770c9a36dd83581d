package CVS.editor.keys.popup;

import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.text.Position;

/**
 * List that handles keys itself, so typing filters the items while the editor text is updated.
 */
class PopupList extends JList {

final ListPanel panel;
  
  PopupList(ListPanel panel)
  {
    super();
    this.panel = Objects.requireNonNull(panel);
  }
  
  @Override
  public void processKeyEvent(KeyEvent ke)
  {
    // Only key presses are handled; typed and released events are dropped entirely.
    if(ke.getID()!=ke.KEY_PRESSED) 
      return;
    
    if (ke.getKeyCode() == KeyEvent.VK_ESCAPE || ke.getKeyCode() == KeyEvent.VK_LEFT ||  ke.getKeyCode() == KeyEvent.VK_RIGHT)
    {
      panel.popup.setVisible(false);
    }
    else if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_SPACE)
    {
      Object value = panel.list.getSelectedValue();
      if (value != null)
      {
        panel.popup.insertSelection(value.toString());
      }
      // Consumed so the Enter or Space is not handled again elsewhere.
      ke.consume();
      panel.popup.setVisible(false);
    }
    else if (ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN)
    {
      // Only Up and Down get the default JList navigation.
      super.processKeyEvent(ke);
    }
    else if (ke.getKeyChar() >= 32 && ke.getKeyChar() <= 126)
    {
      //Pass character to the popup and get the current word.
      String search = panel.popup.typeCharacter(ke.getKeyChar()).trim();
      
      //Find next item with specified text and select it.
      int nextEntry = panel.list.getNextMatch(search, 0, Position.Bias.Forward);
      // getNextMatch matches an item prefix, searching from the first item.
      if (nextEntry >= 0)
      {
        panel.list.setSelectedIndex(nextEntry);
        
        //Scroll list down to see item.
        int visibleRows = panel.list.getVisibleRowCount();
        // Items from the match to the end. For example, 8 visible rows, a match at 5 and 30 items
        // mean row 12 is scrolled into view, which puts the match near the top.
        int remainingRows = panel.list.getModel().getSize() - nextEntry;
        if (remainingRows > visibleRows)
          panel.list.ensureIndexIsVisible(nextEntry + visibleRows - 1);
        else
          panel.list.ensureIndexIsVisible(nextEntry);
      }
      else
      {
        //Hide completions if there is no item to select.
        panel.popup.setVisible(false);
      }      
    }
    else if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE)
    {
      // Backspace only filters while the popup is showing.
      if (panel.popup.isVisible())
      {
        //Delete a character in the popup and get the current word.
        String search = panel.popup.deleteCharacter().trim();
        
        //Find next item with specified text and select it.
        int nextEntry = panel.list.getNextMatch(search, 0, Position.Bias.Forward);
        
        //If there is text and there is a match.
        if (search.trim().length() > 0  && nextEntry >= 0)
        {
          panel.list.setSelectedIndex(nextEntry);
          
          //Scroll list down to see item.
          int visibleRows = panel.list.getVisibleRowCount();
          int remainingRows = panel.list.getModel().getSize() - nextEntry;
          int firstVisible = panel.list.getFirstVisibleIndex();
          // The scroll to keep the match near the top applies only when the match is below the
          // first visible row.
          if ((firstVisible < nextEntry) && (remainingRows > visibleRows))
            panel.list.ensureIndexIsVisible(nextEntry + visibleRows - 1);
          else
            panel.list.ensureIndexIsVisible(nextEntry);
        }
        else
        {
          // An empty word resets the list to its first item instead of hiding it.
          if ((search.trim().length() == 0))
          {
            panel.list.setSelectedIndex(0);
            panel.list.ensureIndexIsVisible(0);
          }
          else
          {
            //Hide completions if there is no item to select.
            panel.popup.setVisible(false);
          }
        }           
      }
    }
  }
}
