/*
 * Turns button commands from a ConfirmDialog's button pane into the dialog's result: "Ok" marks it
 * confirmed and closes it, "Cancel" only closes it, and any other command is ignored.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ConfirmDialogListener implements StringActionListener {
    final ConfirmDialog owner;

    ConfirmDialogListener(ConfirmDialog dialog) {
        Objects.requireNonNull(dialog);
        this.owner = dialog;
    }

    @Override
    public void actionPerformed(String value) {
        // Cancel closes the dialog without touching okPressed.
        if (value.equals("Ok") || value.equals("Cancel")) {
            if (value.equals("Ok")) {
                owner.okPressed = true;
            }
            owner.requestClose();
        }
    }
}
