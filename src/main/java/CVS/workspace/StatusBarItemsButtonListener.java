package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the Ok and Cancel buttons of the status bar items dialog to the dialog.
 */
class StatusBarItemsButtonListener implements StringActionListener {

    final StatusBarItemsDialog dialog;

    StatusBarItemsButtonListener(StatusBarItemsDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String command) {
        dialog.handleButton(command);
    }
}
