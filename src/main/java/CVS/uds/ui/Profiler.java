package CVS.uds.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A click on the header of the compressed templates pane expands it.
 */
class Profiler extends MouseAdapter {

    final TemplatesPane owner;

    Profiler(TemplatesPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        owner.handleCommand("expand");
    }
}
