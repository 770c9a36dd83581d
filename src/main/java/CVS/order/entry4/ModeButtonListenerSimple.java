/*
 * Mirrors ModeButtonListener for the simple panel: any radio button action makes it re-run
 * updateEnabled.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ModeButtonListenerSimple implements StringActionListener {
    final PriceOffsetPanelSimple panel;

    ModeButtonListenerSimple(PriceOffsetPanelSimple owner) {
        this.panel = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String s) {
        panel.updateEnabled();
    }
}
