/*
 * Maps start and stop signals onto the owner's "Ok" and "Cancel" commands, so a start confirms the
 * dialog and a stop cancels it.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class DialogButtonHandler implements StartStopListener {
    final NewChartDialog owner;

    DialogButtonHandler(final NewChartDialog owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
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
