/*
 * Focus listener for a SensibleOrdersColumn that calls the column's clearDrag whenever focus is
 * lost; gaining focus does nothing.
 */
package CVS.chart.orderentry;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class WindowFocusHandler implements FocusListener {

    final SensibleOrdersColumn owner;

    WindowFocusHandler(SensibleOrdersColumn sensibleOrdersColumn) {
        this.owner = Objects.requireNonNull(sensibleOrdersColumn);
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        owner.clearDrag();
    }
}
