/*
 * Makes Enter and Escape, pressed in the dialog's content, act like the Apply and Cancel buttons
 * by sending those command strings to the owner's button listener.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PreferencesKeyListener extends KeyListenerAdapter {

    final QuoteBoardPreferences owner;

    PreferencesKeyListener(QuoteBoardPreferences quoteBoardPreferences) {
        this.owner = Objects.requireNonNull(quoteBoardPreferences);
    }

    @Override
    public void handlePressed(KeyEvent e) {
        // The typed character is compared with the key code constants, whose values are the
        // newline and escape characters.
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            owner.buttonListener.actionPerformed("Apply");
        } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            owner.buttonListener.actionPerformed("Cancel");
        }
    }

}
