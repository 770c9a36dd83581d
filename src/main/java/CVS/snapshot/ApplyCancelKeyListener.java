/*
 * Turns key presses into dialog commands for a QuotesPreferencesPanel: Enter and Escape go to the
 * owner's onCommand as Apply or Cancel, and other keys are ignored.
 */
package CVS.snapshot;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ApplyCancelKeyListener extends KeyListenerAdapter{

    final QuotesPreferencesPanel owner;

    ApplyCancelKeyListener(QuotesPreferencesPanel owner) {
        super();
        // A null owner fails here instead of on the first key press.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handlePressed(KeyEvent keyevent) {
        // Enter applies, Escape cancels
        if(keyevent.getKeyChar() == '\n')
            owner.onCommand("Apply");
        else
        if(keyevent.getKeyChar() == '\033')
            owner.onCommand("Cancel");
    }
}
