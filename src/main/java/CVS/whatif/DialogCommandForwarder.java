package CVS.whatif;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the commands of the order entry dialog's contract field to the dialog.
 */
class DialogCommandForwarder implements StringActionListener {

    final OrderEntryDialog dialog;

    DialogCommandForwarder(OrderEntryDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(String command) {
        dialog.onCommand(command);
    }
}
