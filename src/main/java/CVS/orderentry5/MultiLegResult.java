/*
 * Holds the outcome of validating a multi-leg ticket: whether the legs resolved as given, the
 * primary order, and an optional rearranged secondary order.
 */
package CVS.orderentry5;

import java.util.Objects;

public class MultiLegResult {

    private boolean valid;
    private MultiLegOrder primary;
    private MultiLegOrder secondary;

    MultiLegResult(MultiLegTicket ticket, boolean valid, MultiLegOrder primary, MultiLegOrder secondary) {
        // The ticket is only checked for null; it is not stored.
        Objects.requireNonNull(ticket);
        this.valid = valid;
        this.primary = primary;
        this.secondary = secondary;
    }

    public boolean isValid() {
        return valid;
    }

    public MultiLegOrder getPrimary() {
        return primary;
    }

    public MultiLegOrder getSecondary() {
        return secondary;
    }

    /**
     * True only when the legs failed as given but a secondary order was found; e.g. valid false
     * with a secondary gives true.
     */
    public boolean isSpreadReady() {
        return !valid && secondary != null;
    }
}
