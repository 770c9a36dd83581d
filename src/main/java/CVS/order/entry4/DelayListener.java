/*
 * Routes events from the delay panel's radios, check box and random-range editors back to the
 * panel, so that a change to either range editor resyncs their limits and anything else refreshes
 * which controls are enabled.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class DelayListener implements StringActionListener, CheckListener {

    final DelayPanel panel;

    DelayListener(DelayPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }


    @Override
    public void actionPerformed(String id) {
        // These ids must match the names DelayPanel gives its min and max random editors; any
        // other id refreshes enabled state.
        if (id.equals("min random delay") || id.equals("max random delay")) {
            panel.syncRandomDelays();
        } else
            panel.updateEnabledState();
    }

    @Override
    public void checkPerformed(String id, boolean value) {
        panel.updateEnabledState();
    }
}
