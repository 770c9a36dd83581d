/*
 * Maps the page scroll bar position to a page of the owner's tab pane, with each block increment
 * counting as one page. Example: a block increment of 100 and a value of 250 give 250 / 100 = 2,
 * so page 2. The tab and the page label change only when the index actually differs.
 */
package CVS.themes;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

class ScrollBarListener implements AdjustmentListener
{
  final ThemesManagerDialog owner;

  ScrollBarListener(ThemesManagerDialog _owner)
  {
    owner = _owner;
  }


  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    JScrollBar scrollBar = (JScrollBar)e.getSource();
    int newSelectedIndex = scrollBar.getValue() / scrollBar.getBlockIncrement();
    if(owner.tabPane.getSelectedIndex() != newSelectedIndex)
    {
      owner.tabPane.setSelectedIndex(newSelectedIndex);
      owner.updatePageLabel(newSelectedIndex);
    }
  }
}
