package CVS.quotes.ui;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Handles keyboard events on the Settings dialog.
 *
 */
class SettingsKeyHandler extends KeyListenerAdapter {
    /**
     * Creates a new SettingsKeyHandler for a given QuotesPreferencesPanel.
     *
     * @param p the QuotesPreferencesPanel
     */
    SettingsKeyHandler(QuotesPreferencesPanel p) {
        super();
        Objects.requireNonNull(p);
        owner = p;
    }

    final QuotesPreferencesPanel owner;

    @Override
    public void handlePressed(KeyEvent e) {
        // Both keys go through the button listener, so they behave exactly like the Apply and
        // Cancel buttons. 27 is the Escape character.
        if (e.getKeyChar() == '\n') {         // ENTER --> "Apply"
            owner.buttonListener.actionPerformed("Apply");
        } else if (e.getKeyChar() == 27) {   // ESCAPE --> "Cancel"
            owner.buttonListener.actionPerformed("Cancel");
        }

    }
}
