/*
 * Enables or disables the panel's tom spinners and labels together, so they follow the check box
 * that fired the event.
 */
package CVS.quotes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;

class FirstGroupToggleListener implements ActionListener {
    final UpdatesSimulatorPanel panel;

    FirstGroupToggleListener(UpdatesSimulatorPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBox; any other source fails with a ClassCastException
        // before anything changes.
        JCheckBox cb = (JCheckBox)e.getSource();
        // Both branches touch the same four spinners and six labels. A control added to one list
        // must also be added to the other, or it stays stuck in one state.
        if (cb.isSelected()) {
            this.panel.tomBdSpinner.setEnabled(true);
            this.panel.tomAkSpinner.setEnabled(true);
            this.panel.tomLsSpinner.setEnabled(true);
            this.panel.tomChangesSpinner.setEnabled(true);
            this.panel.tomBdLabel.setEnabled(true);
            this.panel.tomAkLabel.setEnabled(true);
            this.panel.tomLsLabel.setEnabled(true);
            this.panel.tomWeightLabel.setEnabled(true);
            this.panel.tomTicksLabel.setEnabled(true);
            this.panel.tomChangesLabel.setEnabled(true);
        } else {
            this.panel.tomBdSpinner.setEnabled(false);
            this.panel.tomAkSpinner.setEnabled(false);
            this.panel.tomLsSpinner.setEnabled(false);
            this.panel.tomChangesSpinner.setEnabled(false);
            this.panel.tomBdLabel.setEnabled(false);
            this.panel.tomAkLabel.setEnabled(false);
            this.panel.tomLsLabel.setEnabled(false);
            this.panel.tomWeightLabel.setEnabled(false);
            this.panel.tomTicksLabel.setEnabled(false);
            this.panel.tomChangesLabel.setEnabled(false);
        }

    }
}
