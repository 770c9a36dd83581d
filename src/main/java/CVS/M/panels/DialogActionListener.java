package CVS.M.panels;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Forwards string commands from child panels to PreferencesDialog.onCommand, which dispatches by
 * name.
 */
class DialogActionListener implements StringActionListener {
    final PreferencesDialog dialog;

    DialogActionListener(PreferencesDialog owner) {
        Objects.requireNonNull(owner);
        dialog = owner;
    }

    @Override
    public void actionPerformed(final String cmd) {
        dialog.onCommand(cmd);
    }
}
