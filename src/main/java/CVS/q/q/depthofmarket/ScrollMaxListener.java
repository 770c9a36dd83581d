/*
 * Copies a scroll model's maximum into the panel's refresh count while an update is pending, then
 * always clears the pending flag, so only the first change event after the flag is set is read.
 */
package CVS.q.q.depthofmarket;

import java.util.Objects;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The ScrollMaxListener is the maximum scrolling listener
 */
class ScrollMaxListener implements ChangeListener {
    final DepthOfMarketPanel panel;

    ScrollMaxListener(DepthOfMarketPanel depthOfMarketPanel) {

        Objects.requireNonNull(depthOfMarketPanel);
        panel = depthOfMarketPanel;
        
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {

        if (panel.pendingUpdate) {

            // The event source must be a DefaultBoundedRangeModel, or the cast throws.
            final int k = ((DefaultBoundedRangeModel) changeevent.getSource()).getMaximum();

            if (k != panel.refreshCount) {
                panel.refreshCount = k;
            }

        }

        panel.pendingUpdate = false;
        
    }

}
