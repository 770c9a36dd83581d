package CVS.rfq;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of a clicked menu item to the menu's listeners.
 */
class ActionRouter implements ActionListener {
  final RfqMenu owner;

  ActionRouter(RfqMenu owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.notifyListeners(e.getActionCommand());
  }
}
