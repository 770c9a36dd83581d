/*
 * Turns Enter and Escape key presses into the panel's "Apply" and "Cancel" commands, so the keys
 * act like those buttons.
 */
package CVS.equity.derivatives.settings;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Maps Enter to "Apply" and Escape to "Cancel" in the preferences panel.
 */
class PreferencesKeyHandler extends KeyListenerAdapter {
    final PreferencesPanel preferences;
    PreferencesKeyHandler( PreferencesPanel ob ) {
        Objects.requireNonNull( ob );
        preferences = ob;
    }
    @Override
    public void handlePressed( KeyEvent e )
    {
        // The typed character is compared with the key codes; other keys are ignored.
        if( e.getKeyChar() == KeyEvent.VK_ENTER ) {
            preferences.onCommand( "Apply" );
        } else if( e.getKeyChar() == KeyEvent.VK_ESCAPE ) {
            preferences.onCommand( "Cancel" );
        }
    }
}
