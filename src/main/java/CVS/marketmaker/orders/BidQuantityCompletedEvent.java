/*
 * Success result with a fixed message and no data, for the bid side.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.SuccessResult;

public class BidQuantityCompletedEvent extends SuccessResult {
    public BidQuantityCompletedEvent() {
        super("Bid quantity completed");
    }
}
