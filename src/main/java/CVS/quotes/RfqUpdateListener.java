package CVS.quotes;

import app.reject.Listener;
import CVS.r.order.OrderLeg;
import CVS.util.ErrorReporter;

/**
 * Takes the requests for quote that the bound session announces: each is stored under the
 * session's source and handed to the RFQ listeners.
 */
class RfqUpdateListener implements Listener {

    private RfqApi owner;
    private QuoteStore store;

    RfqUpdateListener(RfqApi owner, QuoteStore store) {
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
        this.store = store;
    }

    @Override
    public void onEvent(OrderLeg ol) {
        RfqApi api = owner;
        if (api == null || ol == null) {
            return;
        }
        try {
            FeedType source = api.getSource();
            Rfq rfq = api.rfqFromMessage(ol);
            store.addEntry(source, rfq);
            api.notifyUpdated(source, rfq);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - session update: " + ol);
        }
    }

    void release() {
        owner = null;
        store = null;
    }
}
