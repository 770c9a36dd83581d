package CVS.order.entry4;

import java.util.Objects;

/** 
 * Holds a volatile flag for a panel.
 */
final class OrderFlag {

    /**
     * volatile, so a write from one thread is visible to reads on others.
     */
    volatile boolean ready;

    /**
     * The panel is only checked for null and is not kept.
     */
    OrderFlag(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
    }
}
