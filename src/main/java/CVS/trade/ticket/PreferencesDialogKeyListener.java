/*
 * Maps keys pressed in the preferences editor to dialog commands: Enter applies and Escape
 * cancels. Both go through the same onCommand path as the dialog's buttons, and other keys are
 * ignored.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PreferencesDialogKeyListener extends KeyListenerAdapter {
    final TradeTicketPreferencesDialog dialog;
    
    PreferencesDialogKeyListener(TradeTicketPreferencesDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override // KeyListenerAdapter
    public void handlePressed(KeyEvent event) {
        char key = event.getKeyChar();
        if (key == '\n') {
            dialog.onCommand("Apply");
        } else if (key == (char)KeyEvent.VK_ESCAPE){
            dialog.onCommand("Cancel");
        }
    }
}
