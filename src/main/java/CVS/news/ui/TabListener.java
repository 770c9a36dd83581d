package CVS.news.ui;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys typed in the tabs of a PreferencesDialog: Enter applies and Escape cancels, the same as the
 * buttons.
 */
class TabListener extends KeyListenerAdapter {
    final PreferencesDialog owner;

    TabListener(PreferencesDialog owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handlePressed(KeyEvent e) {
        char keychar = e.getKeyChar();
        if (keychar == '\n')
            owner.handleButton("Apply");
        else if (keychar == 27)
            owner.handleButton("Cancel");
    }
}
