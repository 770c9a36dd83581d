package CVS.algo.install;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Internal use only. Launches the selected algo when the user double-clicks
 * on an item of the list
 */
class AlgoMouseHandler extends MouseListenerAdapter {

    final AlgoInstallPanel owner;

    AlgoMouseHandler(AlgoInstallPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            // locationToIndex returns the nearest row, or -1 only when the list is empty. A
            // double-click below the last row therefore still launches.
            int i = owner.algoList.locationToIndex(e.getPoint());
            if (i < 0) {
                return;
            }
            owner.launchSelected();
        }
    }
}
