package CVS.uds.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A click on the header of the expanded templates pane compresses it.
 */
class ActivationContingency extends MouseAdapter {

    final TemplatesPane owner;

    ActivationContingency(TemplatesPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        owner.handleCommand("compress");
    }
}
