/*
 * Turns start and stop events into the owner dialog's Ok and Cancel commands, so a start/stop
 * control can confirm or dismiss the dialog.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class OkCancelListener implements StartStopListener {
    OkCancelListener(final NewOverlayChartDialog parent) {
        Objects.requireNonNull(parent);
        this.owner = parent;
    }

    @Override
    public void onStart() {
        owner.onCommand("Ok");
    }

    @Override
    public void onStop() {
        owner.onCommand("Cancel");
    }

    final NewOverlayChartDialog owner;
}
