/*
 * Maps start and stop events onto the owning dialog: onStart sends "Ok" and onStop sends "Cancel"
 * to onCommand.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class DialogButtonListener implements StartStopListener {

     final OverlayChartDialog owner;

    /**
     * Creates a new instance of DialogButtonListener
     */
    DialogButtonListener(OverlayChartDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onStart() {
        owner.onCommand("Ok");
    }

    @Override
    public void onStop() {
        owner.onCommand("Cancel");
    }
}
