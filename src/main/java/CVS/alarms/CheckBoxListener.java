/*
 * Writes the dialog's checkbox states back into its alarm: the disable box sets the sent flag to
 * the inverse of its selection, and the mute box sets the failed flag to its selection.
 */
package CVS.alarms;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import CVS.util.ErrorReporter;

class CheckBoxListener implements ItemListener {

    CheckBoxListener(AlarmDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    final AlarmDialog dialog;
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {

            // enabling/disabling output box?
            if (e.getSource() == dialog.disableBox) {
                dialog.alarm.setSent(!dialog.disableBox.isSelected());
            }
        } catch (Throwable ex) {

            ErrorReporter.report(ex, this.getClass());
        }

        // A separate try, so a failure while handling one box does not skip the check for the
        // other.
        try {

            // muting this alarm, or unmuted?
            if (e.getSource() == dialog.muteBox) {
                dialog.alarm.setFailed(dialog.muteBox.isSelected());
            }
        } catch (Throwable ex) {

            ErrorReporter.report(ex, this.getClass());
        }
    }

}
