package CVS.M.panels;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Forwards string commands from child panels to PreferencesDialog.onCommand, which dispatches by
 * name. As a key handler, Enter confirms the dialog and Escape cancels it.
 */
class DialogActionListener implements StringActionListener, StartStopListener {
    final PreferencesDialog dialog;

    DialogActionListener(PreferencesDialog owner) {
        Objects.requireNonNull(owner);
        dialog = owner;
    }

    @Override
    public void actionPerformed(final String cmd) {
        dialog.onCommand(cmd);
    }

    @Override
    public void onStart() {
        dialog.onCommand("Ok");
    }

    @Override
    public void onStop() {
        dialog.onCommand("Cancel");
    }
}
