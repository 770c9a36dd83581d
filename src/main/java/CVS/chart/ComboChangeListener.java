package CVS.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Rebuilds the overlay panel's selected tab when a combo box on it changes.
 */
class ComboChangeListener implements ActionListener {
    final OverlayPanel owner;

    ComboChangeListener(OverlayPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.refreshSelectedTab(e.getSource());
    }
}
