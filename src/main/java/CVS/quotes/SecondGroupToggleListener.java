/*
 * Keeps the panel's dom spinners and labels enabled exactly while the check box that fired the
 * event is selected.
 */
package CVS.quotes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;

class SecondGroupToggleListener implements ActionListener {
    final UpdatesSimulatorPanel panel;

    SecondGroupToggleListener(UpdatesSimulatorPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBox; anything else throws a ClassCastException before
        // any control changes.
        JCheckBox cb = (JCheckBox)e.getSource();
        // Each branch sets the same five spinners and seven labels; domChangesLabel has no
        // matching spinner here. A control added to one branch must also be added to the other, or
        // it stays fixed in one state.
        if (cb.isSelected()) {
            this.panel.domCyclesSpinner.setEnabled(true);
            this.panel.domSizesSpinner.setEnabled(true);
            this.panel.domTicksSpinner.setEnabled(true);
            this.panel.domImpliedWeightSpinner.setEnabled(true);
            this.panel.domOutrightWeightSpinner.setEnabled(true);
            this.panel.domImpliedLabel.setEnabled(true);
            this.panel.domOutrightLabel.setEnabled(true);
            this.panel.domWeightLabel.setEnabled(true);
            this.panel.domTicksLabel.setEnabled(true);
            this.panel.domSizesLabel.setEnabled(true);
            this.panel.domCyclesLabel.setEnabled(true);
            this.panel.domChangesLabel.setEnabled(true);
        } else {
            this.panel.domCyclesSpinner.setEnabled(false);
            this.panel.domSizesSpinner.setEnabled(false);
            this.panel.domTicksSpinner.setEnabled(false);
            this.panel.domImpliedWeightSpinner.setEnabled(false);
            this.panel.domOutrightWeightSpinner.setEnabled(false);
            this.panel.domImpliedLabel.setEnabled(false);
            this.panel.domOutrightLabel.setEnabled(false);
            this.panel.domWeightLabel.setEnabled(false);
            this.panel.domTicksLabel.setEnabled(false);
            this.panel.domSizesLabel.setEnabled(false);
            this.panel.domCyclesLabel.setEnabled(false);
            this.panel.domChangesLabel.setEnabled(false);
        }

    }
}
