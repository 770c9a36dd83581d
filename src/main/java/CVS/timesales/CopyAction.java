/*
 * A Swing action tied to one TimeSalesTable. The constructor rejects a null table and stores the
 * command key, tooltip, mnemonic and accelerator as action values. Performing the action asks the
 * table to reload its data-source buffer through buildSortMenu.
 */
package CVS.timesales;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class CopyAction extends AbstractAction {
    final TimeSalesTable table;

    public CopyAction(TimeSalesTable table, String text, ImageIcon icon, String description,
                      Integer mnemonic, String command, KeyStroke keyStroke) {
        super(text, icon);
        this.table = Objects.requireNonNull(table);
        this.putValue(ACTION_COMMAND_KEY, command);
        this.putValue(SHORT_DESCRIPTION, description);
        this.putValue(MNEMONIC_KEY, mnemonic);
        this.putValue(ACCELERATOR_KEY, keyStroke);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        table.buildSortMenu();
    }

}
