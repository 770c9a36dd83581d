/*
 * Swing action that carries its label, icon, tooltip, mnemonic, command and accelerator as action
 * values, and on any event asks the table's parent window to refresh its content.
 */
package CVS.options.chain;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class ChainAction extends AbstractAction {

    final OptionChainTable table;

    public ChainAction(OptionChainTable outer, String text, ImageIcon icon, String desc, Integer mnemonic, String command, KeyStroke accelerator) {
        super(text, icon);
        table = Objects.requireNonNull(outer);
        putValue(ACTION_COMMAND_KEY, command);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACCELERATOR_KEY, accelerator);
    }


    /**
     * The event is ignored, so every trigger refreshes; parentWindow must be an OptionsBasicPanel
     * or the cast throws ClassCastException.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ((OptionsBasicPanel)table.parentWindow).refreshContent();
    }
}
