/*
 * Swing action behind the popup's Add Alarm entry: it stores the given name, icon, tooltip,
 * mnemonic, accelerator and command, and on activation asks the owning ContractMenu to open its
 * alarm dialog.
 */
package CVS.blocktrades;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class AddAlarmAction extends AbstractAction {

    final ContractMenu owner;

    public AddAlarmAction(ContractMenu owner
            , String displayName /* Action name */
            , ImageIcon smallIcon /* Action icon */
            , String description /* Tooltip */
            , Integer key /* Mnemonic */
            , String command /* Action key value as a string */
            , KeyStroke shortcut /* Shortcut		  */) {

        super(displayName, smallIcon);

        // The owner must not be null, because actionPerformed calls it without a check.
        this.owner = Objects.requireNonNull(owner);
        putValue(ACTION_COMMAND_KEY, command);
        putValue(SHORT_DESCRIPTION, description);
        putValue(MNEMONIC_KEY, key);
        putValue(ACCELERATOR_KEY, shortcut);

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            // Only the exact command "Add Alarm" reaches addAlarm, which ContractMenu sets as both
            // name and command; any throwable is reported instead of escaping the listener.
            if (e.getActionCommand().equals("Add Alarm")) {
                owner.addAlarm();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }
}
