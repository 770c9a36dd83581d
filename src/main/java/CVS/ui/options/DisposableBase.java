/*
 * Swing action for table commands; its constructor stores the action command, tooltip text,
 * mnemonic and accelerator under the standard Action keys, next to the label and icon. When fired,
 * it runs a table operation chosen by the command string.
 */
package CVS.ui.options;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class DisposableBase extends AbstractAction {
    final FuturesTable table;

    public DisposableBase(FuturesTable futurestable, String s, ImageIcon imageicon, String s1, Integer integer, String s2, KeyStroke keystroke) {
        super(s, imageicon);
        table = futurestable;
        putValue("ActionCommandKey", s2);
        putValue("ShortDescription", s1);
        putValue("MnemonicKey", integer);
        putValue("AcceleratorKey", keystroke);
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // Any failure is reported instead of being thrown back to the event thread; this includes
        // a null command, where equals throws.
        try {
            String s = actionevent.getActionCommand();

            // "id_add_alarm" adds a price alert and "id_place_rfq" shows contract details; any
            // other command does nothing.
            if (s.equals("id_add_alarm"))
            {
                table.addPriceAlert();
            }
            if(s.equals("id_place_rfq"))
            {
                table.showContractDetails();
            }
        } catch(Throwable throwable) {
            ErrorReporter.report(throwable, getClass());
        }
    }
}
