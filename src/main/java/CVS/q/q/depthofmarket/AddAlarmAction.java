package CVS.q.q.depthofmarket;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class AddAlarmAction extends AbstractAction {

    final DomTable table;

    final DepthOfMarketPanel owner;


    /**
     * @param domTable the table
     * @param _name name
     * @param icon icon
     * @param descr description
     * @param _mnemonic mnemonic
     * @param _command command
     * @param keyStroke key stroke
     */
    public AddAlarmAction(DomTable domTable, String _name, ImageIcon icon, String descr, Integer _mnemonic, String _command, KeyStroke keyStroke) {

        super(_name, icon);

        Objects.requireNonNull(domTable);
        table = domTable;
        owner = null;
        
        // The command given here is what actionPerformed compares against "Add Alarm".
        putValue(ACTION_COMMAND_KEY, _command);
        putValue(SHORT_DESCRIPTION, descr);
        putValue(MNEMONIC_KEY, _mnemonic);
        putValue(ACCELERATOR_KEY, keyStroke);

    }

    /**
     * The action for the depth of market panel, which creates the alarm itself.
     */
    public AddAlarmAction(DepthOfMarketPanel owner, String text, ImageIcon icon,
                          String desc, Integer mnemonic, String command, KeyStroke keystroke) {
        super(text, icon);
        this.owner = Objects.requireNonNull(owner);
        this.table = null;
        putValue(ACTION_COMMAND_KEY, command);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACCELERATOR_KEY, keystroke);
    }


    /**
     * @param e specify event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            // Only the exact "Add Alarm" command adds an alarm, and any other command is ignored.
            // A null command throws inside the try and is reported.
            if (e.getActionCommand().equals("Add Alarm")) {
                if (owner != null)
                    owner.createPriceAlarm();
                else
                    table.showAddAlarmDialog();
            }

        } catch (Throwable throwable) {
            // Every failure is reported and swallowed, so none reaches the caller.
            ErrorReporter.report(throwable, getClass());
        }
    }

}
