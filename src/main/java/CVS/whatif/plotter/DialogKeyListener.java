package CVS.whatif.plotter;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Key event listener used to react to keystroke events from the parameter dialog.
 */
class DialogKeyListener extends KeyListenerAdapter {
    /**
     * The dialog on which the listener should act.
     */
    DeviationOptionsPanel owner;

    /**
     * Triggers the apply or cancel action on the base dialog whenever the ENTER or ESCAPE respectively is pressed.
     *
     * @param event The event object triggering this action.
     */
    @Override
    public void handlePressed(KeyEvent event) {
        // Compares key characters, not key codes: '\n' is what Enter produces and the second
        // branch matches the Escape control character. Other keys do nothing.
        if(event.getKeyChar() == '\n') {
            owner.onCommand("Apply");
        }
        else if(event.getKeyChar() == '\u001b') {
            owner.onCommand("Cancel");
        }
    }
}
