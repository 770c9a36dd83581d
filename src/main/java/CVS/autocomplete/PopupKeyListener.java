/*
 * Forwards key presses, releases and typed characters to the popup's matching handlers. It skips
 * any event already consumed by an earlier listener.
 */
package CVS.autocomplete;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class PopupKeyListener implements KeyListener {
  final AutoCompletePopup popup;

  PopupKeyListener(AutoCompletePopup popup) {
    this.popup = Objects.<AutoCompletePopup>requireNonNull(popup);
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.isConsumed())
      return;
    this.popup.onKeyPressed(e);
  }

  @Override
  public void keyReleased(KeyEvent e) {
    if (e.isConsumed())
      return;
    this.popup.onKeyReleased(e);
  }

  @Override
  public void keyTyped(KeyEvent e) {
    if (e.isConsumed())
      return;
    this.popup.onKeyTyped(e);
  }
}
