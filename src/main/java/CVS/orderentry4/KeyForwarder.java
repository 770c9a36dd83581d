/*
 * Hands every typed, pressed and released key event to the margin account panel's processKeyEvent,
 * which the panel makes public for this. The panel attaches this forwarder to the price fields
 * inside its two editors.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class KeyForwarder extends KeyListenerAdapter {

    final MarginAccountPanel panel;

    KeyForwarder(MarginAccountPanel marginaccountpanel) {
        super();
        panel = Objects.requireNonNull(marginaccountpanel);
    }

    @Override
    public void handleTyped(KeyEvent keyevent) {
        panel.processKeyEvent(keyevent);
    }

    @Override
    public void handlePressed(KeyEvent keyevent) {
        panel.processKeyEvent(keyevent);
    }

    @Override
    public void handleReleased(KeyEvent keyevent) {
        panel.processKeyEvent(keyevent);
    }
}
