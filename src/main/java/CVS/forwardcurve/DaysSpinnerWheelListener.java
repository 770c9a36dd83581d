/*
 * Mouse-wheel handler for the start-date panel's days spinner: it reselects and focuses the
 * spinner, then steps its value by one per event according to wheel direction.
 */
package CVS.forwardcurve;

import java.awt.event.MouseWheelEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

class DaysSpinnerWheelListener extends MouseListenerAdapter {

    final StartDatePanel panel;

    DaysSpinnerWheelListener( StartDatePanel panel ) {
        super();

        Objects.requireNonNull( panel );
        this.panel = panel;
    }

    @Override
    public void handleWheel( MouseWheelEvent e ) {

        panel.daysSpinner.reselect();
        panel.daysSpinner.requestFocus();

        // Negative rotation (wheel moved away from the user) increments, positive decrements, and
        // zero leaves the value unchanged.
        int direction = e.getWheelRotation();
        if( direction < 0 ) {
            panel.daysSpinner.increment();

        }
        else if( direction > 0 ) {
            panel.daysSpinner.decrement();
        }
    }
}
