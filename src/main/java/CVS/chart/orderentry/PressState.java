/*
 * Mutable record of one press in an orders column: whether it is active, whether it was precise,
 * its target label and coordinates. The constructor only null-checks its argument.
 */
package CVS.chart.orderentry;

import java.util.Objects;

class PressState {
    OrderLabel target;
    boolean active;
    boolean pressed;
    int pressX;
    int pressY;

    PressState(SensibleOrdersColumn orderColumn) {
        Objects.requireNonNull(orderColumn);
    }

    final void press(boolean precisePress) {
        this.active = true;
        this.pressed = precisePress;
    }

    final void reset() {
        this.active = false;
        this.pressed = false;
    }
}
