package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the dialog's buttons to the dialog.
 */
class AcknowledgeDialogListener implements StringActionListener {
    final AcknowledgeDialog dialog;

    AcknowledgeDialogListener(AcknowledgeDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(String value) {
        dialog.handleAction(value);
    }
}
