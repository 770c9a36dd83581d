package CVS.quoteboard;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;
import java.util.Vector;

/**
 * Listener to the hovered cell's quote: each update is passed on to the controller's listeners,
 * so the board and its tooltip show it at once.
 */
class HoverTrackerListener implements SyntheticQuoteListener {

    final ContractsController controller;
    final HoverTracker tracker;

    HoverTrackerListener(ContractsController controller, HoverTracker tracker) {
        this.controller = Objects.requireNonNull(controller);
        this.tracker = Objects.requireNonNull(tracker);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
        if (tracker.isActive() && underlying != null && underlying.getUnderlying() != null) {
            Vector contracts = new Vector(1);
            contracts.add(underlying.getUnderlying());
            controller.fireUpdates(contracts);
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel symbol, String fieldName, double fieldValue, long timestamp, int vendor) {
    }

    @Override
    public void onFieldInserted(QuoteModel symbol, String fieldName, double newFieldValue, long timestamp, int vendor) {
    }

    @Override
    public void onFieldReplaced(QuoteModel symbol, String fieldName, double oldFieldValue, double newFieldValue,
                                long timestamp, int vendor) {
    }
}
