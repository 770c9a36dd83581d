/*
 * Reports cancellation as the current enabled state of the TimedFlag given at construction; the
 * owner is only null-checked.
 */
package CVS.quotes;

import java.util.Objects;

/**
 * Reports the state of a {@link TimedFlag}.
 */
class ReadyCheck implements CVS.util.CancelCheck {

    private TimedFlag check;

    public ReadyCheck(QuotesApi owner, TimedFlag check) {
        Objects.requireNonNull(owner);
        this.check = check;
    }

    @Override
    public boolean isCancelled() {
        return check.isEnabled();
    }
}
