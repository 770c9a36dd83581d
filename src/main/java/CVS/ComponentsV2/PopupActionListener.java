package CVS.ComponentsV2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of a chosen menu item to the popup menu's listeners.
 */
class PopupActionListener implements ActionListener
{
  final PopupMenu owner;

  PopupActionListener(PopupMenu owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.fireAction(e.getActionCommand());
  }
}
