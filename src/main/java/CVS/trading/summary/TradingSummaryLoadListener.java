/*
 * Turns the end of a data load for an account into a throttled reload request on the owning model.
 */
package CVS.trading.summary;

import CVS.orderentry2.AccountDescription;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

class TradingSummaryLoadListener extends NoOpParkCareListener {
    
    final TradingSummaryModel owner;

    TradingSummaryLoadListener(TradingSummaryModel owner) {
        this.owner = owner;
    }
    
    @Override
    public void fireActionEnded(EventType event, Object param) {
        // Only ended LOADING_DATA events whose parameter is an account trigger a reload; all
        // others are ignored.
        if (event != EventType.LOADING_DATA) {
            return;
        }
        if (!(param instanceof AccountDescription)) {
            return;
        }
        owner.refresher.requestReload();
    }
}
