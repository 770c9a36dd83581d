package CVS.autocomplete;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

/**
 * Key listener on the keyboard manager's target: pressed and released keys go to the manager,
 * which hands them to its key handlers.
 */
class KeyEventForwarder implements KeyListener {
  final KeyboardManager manager;

  KeyEventForwarder(KeyboardManager manager) {
    this.manager = Objects.requireNonNull(manager);
  }

  @Override
  public void keyPressed(KeyEvent e) {
    this.manager.dispatchKeyPressed(e);
  }

  @Override
  public void keyReleased(KeyEvent e) {
    this.manager.dispatchKeyReleased(e);
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }
}
