/*
 * Volatile yes/no answer shared between threads; it starts false, and ConfirmationTask writes the
 * user's approval into it.
 */
package CVS.conditionalorders;

import java.util.Objects;

class TriggerFlag {
    TriggerFlag(ConditionalOrder order) {
        Objects.requireNonNull(order);
        this.triggered = false;
    }
    volatile boolean triggered;
}
