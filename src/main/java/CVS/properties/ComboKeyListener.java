/*
 * Commits a ComboProperty's text when Enter is pressed in its editor field; other keys do nothing,
 * which leaves the commit to focus loss.
 */
package CVS.properties;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ComboKeyListener
    extends KeyListenerAdapter {
  final ComboProperty owner;
  ComboKeyListener(ComboProperty owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void handlePressed(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_ENTER)
      owner.fireChanged();
  }

}
