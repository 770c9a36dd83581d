/*
 * Maps key presses in the preferences popup to its commands: Enter acts as Apply and Escape as
 * Cancel, and other keys do nothing.
 */
package CVS.news.look;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PreferencesKeyListener extends KeyListenerAdapter {

    final NewsPreferences owner;

    PreferencesKeyListener(NewsPreferences owner) {
        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void handlePressed(KeyEvent e) {

        if (e.getKeyChar() == KeyEvent.VK_ENTER)
            owner.onCommand("Apply");
        else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            owner.onCommand("Cancel");
        }
    }
}
