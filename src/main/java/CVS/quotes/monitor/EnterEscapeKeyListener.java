/*
 * Maps key presses in the preferences dialog to commands: Enter acts as Apply and Escape as
 * Cancel, and every other key is ignored.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterEscapeKeyListener extends KeyListenerAdapter {

    final QuotesMonitorPreferences dialog;

    EnterEscapeKeyListener(QuotesMonitorPreferences dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void handlePressed(KeyEvent e) {
        // The key character is compared against key-code constants, whose values equal the Enter
        // and Escape characters.
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            dialog.onCommand("Apply");
        } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            dialog.onCommand("Cancel");
        }
    }


}
