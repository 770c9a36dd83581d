package CVS.trades.recap2;

import java.util.Objects;

/**
 * Status value of a {@link TradesRecap}.
 */
class RecapStatus {

    volatile int status;
     
    /**
     * Rejects a null recap; the status always starts at zero.
     */
    RecapStatus ( TradesRecap recap ) {
        Objects.requireNonNull(recap);
        this.status = 0;
    }
}
