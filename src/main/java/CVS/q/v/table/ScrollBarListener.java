/*
 * Forwards Swing component and adjustment events from one scroll bar to ScrollBarTracker. Shown,
 * hidden, resized and value events each call the tracker's matching handler, which does its own
 * change check; moves are ignored.
 */
package CVS.q.v.table;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

class ScrollBarListener implements AdjustmentListener, ComponentListener
    {
        final ScrollBarTracker owner;

        ScrollBarListener(ScrollBarTracker owner)
        {
            // The tracker registers this one instance for both event kinds and removes it on
            // release.
            this.owner = Objects.requireNonNull(owner);
        }

        public void componentShown(ComponentEvent evt)
        {
            owner.onShown();
        }

        public void componentResized(ComponentEvent evt)
        {
            owner.onResized();
        }

        public void componentMoved(ComponentEvent evt)
        {
        }

        public void componentHidden(ComponentEvent evt)
        {
            owner.onHidden();
        }

        public void adjustmentValueChanged(AdjustmentEvent evt)
        {
            owner.onAdjusted();
        }
    }
