/*
 * Mouse handling for the popup list: hovering selects the row under the pointer. A single click
 * either deletes a removable entry or inserts the entry's text, then hides the popup.
 */
package CVS.editor.keys.popup;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class PopupMouseListener extends MouseAdapter {

final ListPanel panel;
  
  PopupMouseListener(ListPanel panel)
  {
    super();
    this.panel = Objects.requireNonNull(panel);
  }
  
  @Override
  public void mouseMoved(MouseEvent me)
  {
    panel.list.setSelectedIndex(panel.list.locationToIndex(me.getPoint()));
  }
  
  @Override
  public void mouseClicked(MouseEvent me)
  {
    // The remove icon is square and as tall as a row, so the row height also serves as its width.
    int iconSize = panel.list.getFixedCellHeight();
    // Double and later clicks are ignored; the first click already hides the popup.
    if (me.getClickCount() == 1)
    {
      Object value = panel.list.getSelectedValue();
      boolean isDeleting = false;
      if (value instanceof CompletionItem)
      {
        CompletionItem item = (CompletionItem) value;
        // Example: with 17-pixel rows, a click at x=10 deletes the entry, while a click at x=40
        // inserts it.
        if (item.removable)
        {
          // A click on the remove icon deletes the entry
          if (me.getPoint().x <= iconSize)
              isDeleting = true;
          else
              isDeleting = false;
        }
      }
      if (value != null)
      {
        if (isDeleting)
          panel.popup.deleteFilter(value.toString());
        else
          panel.popup.insertSelection(value.toString());
      }
      // Hides the popup even when no row was selected.
      panel.popup.setVisible(false);
      me.consume();
    }
  }
  
}
