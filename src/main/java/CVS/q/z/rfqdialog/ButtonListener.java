/*
 * Forwards start and stop events from the entry fields to PlaceRfqPanel.onCommand as "place_rfq"
 * and "cancel", the same command strings that the panel's Place and Cancel buttons fire.
 */
package CVS.q.z.rfqdialog;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class ButtonListener implements StartStopListener {
    
    final PlaceRfqPanel panel;

    ButtonListener(PlaceRfqPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void onStart() {
        panel.onCommand("place_rfq");
    }

    @Override
    public void onStop() {
        panel.onCommand("cancel");
    }
    
}
