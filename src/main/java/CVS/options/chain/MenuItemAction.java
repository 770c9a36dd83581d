/*
 * Popup menu action that routes its action command to the table: Add Alarm creates a price alarm
 * and Request Quote requests a quote for the selection. Any other command does nothing, and
 * anything thrown is passed to ErrorReporter instead of reaching the Swing event thread.
 */
package CVS.options.chain;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class MenuItemAction extends AbstractAction {

    final OptionChainTable table;

    public MenuItemAction(OptionChainTable outer, String text, ImageIcon icon, String desc, Integer mnemonic, String command, KeyStroke accelerator) {
        super(text, icon);
        table = Objects.requireNonNull(outer);
        putValue(ACTION_COMMAND_KEY, command);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACCELERATOR_KEY, accelerator);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // A null command throws here and is reported by the catch below.
            String command = e.getActionCommand();

            if (command.equals("Add Alarm")) {
                table.createPriceAlarm();
            }
            if (command.equals("Request Quote")) {
                table.requestSelectedQuote();
            }

        } catch (Throwable ep) {
            ErrorReporter.report(ep, getClass());
        }
    }
}
