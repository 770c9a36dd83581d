/*
 * A key listener on the history button that passes each unconsumed press and release to the popup
 * while it shows. This lets the popup's keys work while the button, not the list, holds focus.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.KeyListenerAdapter;
import CVS.OperatingSystem;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PopupKeyHandler2 extends KeyListenerAdapter {
    final HistoryPanel owner;

    PopupKeyHandler2(HistoryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handlePressed(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        if (this.owner.popup.isShowing()) {
            this.owner.popup.handleKeyPress(e);
        }
        // On a Mac, Tab and Enter also schedule a hide on press while the popup shows; Enter is
        // the last case, so it needs no break.
        if (OperatingSystem.detect() == OperatingSystem.MAC) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_TAB: {
                    if (!this.owner.popup.isShowing()) break;
                    this.owner.popup.scheduleHide();
                    break;
                }
                case KeyEvent.VK_ENTER: {
                    if (!this.owner.popup.isShowing()) break;
                    this.owner.popup.scheduleHide();
                }
            }
        }
    }

    @Override
    public void handleReleased(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        if (this.owner.popup.isShowing()) {
            this.owner.popup.handleKeyRelease(e);
            if (e.isConsumed()) {
                return;
            }
        }
    }
}
