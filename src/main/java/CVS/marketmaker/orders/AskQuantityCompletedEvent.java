package CVS.marketmaker.orders;

import CVS.trading.orderentry.strategies.marketmaking.SuccessResult;

/**
 * Success result with a fixed message and no payload fields.
 */
public class AskQuantityCompletedEvent extends SuccessResult {
    public AskQuantityCompletedEvent() {
        super("Ask quantity completed");
    }
}
