/*
 * Forwards every list selection change to the owning IndicatorBuilderPanel so it can recompute its
 * button states. Intermediate and final selection events are treated the same.
 */
package CVS.indicator.builder;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MessageSelectionListener implements ListSelectionListener {
    //-------------------------------------------------------------------------
    final IndicatorBuilderPanel panel;

    //-------------------------------------------------------------------------
    MessageSelectionListener(IndicatorBuilderPanel owner) {
        panel = Objects.requireNonNull(owner);
    }

    //-------------------------------------------------------------------------
    // implement interface ListSelectionListener

    public void valueChanged(ListSelectionEvent e) {
        panel.updateButtonStates();
    }
}
