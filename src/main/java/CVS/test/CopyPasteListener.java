/*
 * Forwards the action command of each popup menu item it listens to, which by default is the
 * item's label, to the owning panel's onCommand.
 */
package CVS.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * A simple listener for the copy/paste actions.
 */
class CopyPasteListener implements ActionListener {

  final ServerUpdatesPanel owner;

  CopyPasteListener(ServerUpdatesPanel owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  /** @inheritDoc */
  @Override
  public void actionPerformed(ActionEvent e) {
    owner.onCommand(e.getActionCommand());
  }
}
