/*
 * Reacts to finished selection changes in the algo list by refreshing the owner's button states
 * and showing the newly selected algo's description in the details panel.
 */
package CVS.algo.install;

import CVS.algo.AlgoDescriptor;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Internal use only. Listens for changes in the algo list selection
 *
 */
class AlgoSelectionListener implements ListSelectionListener {

    final AlgoInstallPanel owner;

    AlgoSelectionListener(AlgoInstallPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events are skipped, so the update runs once per completed change.
        if (e.getValueIsAdjusting()) {
            return;
        }
        AlgoDescriptor d = (AlgoDescriptor) owner.algoList.getSelectedValue();
        owner.updateButtonStates();
        // An empty selection leaves the old description in place; removeAlgo clears it explicitly.
        if (d != null) {
            owner.detailsPanel.setDescription(d.getDescription());
        }
    }
}
