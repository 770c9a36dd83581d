/*
 * Forwards command strings from the dialog's close button to AlarmDialog.handleAction, which acts
 * only on "Close".
 */
package CVS.alarms;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

class CloseActionListener implements StringActionListener {

    CloseActionListener(AlarmDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    final AlarmDialog dialog;

    @Override
    public void actionPerformed(String command) {
        dialog.handleAction(command);
    }

}
