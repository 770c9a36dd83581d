/*
 * Enables the panel's trading weight and maximum spinners and their three labels while the firing
 * check box is selected, and disables them otherwise.
 */
package CVS.quotes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;

class ThirdGroupToggleListener implements ActionListener {
    final UpdatesSimulatorPanel panel;

    ThirdGroupToggleListener(UpdatesSimulatorPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes a JCheckBox source. Both branches must list the same two spinners and
        // three labels, or a control stops following the box.
        JCheckBox cb = (JCheckBox)e.getSource();
        if (cb.isSelected()) {
            this.panel.tradingWeightSpinner.setEnabled(true);
            this.panel.tradingMaximumSpinner.setEnabled(true);
            this.panel.tradingOrdersLabel.setEnabled(true);
            this.panel.tradingWeightLabel.setEnabled(true);
            this.panel.tradingMaximumLabel.setEnabled(true);
        } else {
            this.panel.tradingWeightSpinner.setEnabled(false);
            this.panel.tradingMaximumSpinner.setEnabled(false);
            this.panel.tradingOrdersLabel.setEnabled(false);
            this.panel.tradingWeightLabel.setEnabled(false);
            this.panel.tradingMaximumLabel.setEnabled(false);
        }

    }
}
