package CVS.news.ui;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the PreferencesDialog button bar to the dialog.
 */
class ButtonListener implements StringActionListener {
    final PreferencesDialog owner;

    ButtonListener(PreferencesDialog owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleButton(command);
    }
}
