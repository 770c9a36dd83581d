/*
 * Success result with a fixed message and no data, for the ask side.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.SuccessResult;

public class AskQuantityCompletedEvent extends SuccessResult {
    public AskQuantityCompletedEvent() {
        super("Ask quantity completed");
    }
}
