/*
 * Tracks whether the pointer is over the component the selector is attached to; leaving it clears
 * the hover flag and queues a hide, which is skipped if the popup is locked or hovered again by
 * then.
 */
package CVS.q.j.buysell;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class SelectorMouseListener extends MouseListenerAdapter {

    final BuySellPriceSelector onti;

    SelectorMouseListener(BuySellPriceSelector onti) {
        super();
        Objects.requireNonNull(onti);
        this.onti = onti;
    }

    @Override
    public void handleEntered(final MouseEvent e) {
        this.onti.markHovered();
    }

    @Override
    public void handleExited(final MouseEvent e) {
        this.onti.markUnhovered();
    }
}
