/*
 * Menu action for a PriceTable. The constructor stores command, tooltip, mnemonic and accelerator,
 * and actionPerformed sends "Add Alarm" to addPriceAlarm and "Request Quote" to openChart,
 * reporting any Throwable.
 */
package CVS.options.chain;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class QuoteMenuAction extends AbstractAction {
    final PriceTable handler;

    public QuoteMenuAction(PriceTable handler, String label, ImageIcon icon, String desc, Integer mnemonic, String command, KeyStroke accelerator) {
        super(label, icon);

        this.handler = Objects.requireNonNull(handler);
        // These keys are the string values of Action's standard command, description, mnemonic and
        // accelerator keys.
        this.putValue("ActionCommandKey", command);
        this.putValue("ShortDescription", desc);
        this.putValue("MnemonicKey", mnemonic);
        this.putValue("AcceleratorKey", accelerator);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            String command = event.getActionCommand();

            // Any other command does nothing.
            if (command.equals("Add Alarm")) {
                this.handler.addPriceAlarm();
            }

            if (command.equals("Request Quote")) {
                this.handler.openChart();
            }

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass());
        }

    }
}
