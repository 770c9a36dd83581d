/*
 * Popup menu listener that repaints the owner's center table when a popup is hidden; showing and
 * cancelling do nothing.
 */
package CVS.options.allmonths;

import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupRepaintListener implements PopupMenuListener
{

  final AllMonthsPanel owner;

  PopupRepaintListener(AllMonthsPanel owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
  {
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
  {
    owner.centerTable.repaint();
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent evt)
  {
  }
}
