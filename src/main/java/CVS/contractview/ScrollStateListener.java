/*
 * Forwards every change of the scroll bar's model to the owning StripScrollPane, which then moves
 * its viewport to the new row.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ScrollStateListener implements ChangeListener {
    final StripScrollPane owner;

    ScrollStateListener(StripScrollPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        owner.syncViewFromScroll();
    }
}
