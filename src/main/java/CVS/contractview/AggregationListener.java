package CVS.contractview;

import CVS.quotes.BookMode;

/**
 * listen to aggregation changes
 */
public interface AggregationListener {

    /**
     * Receives the newly selected book mode from AggregationPanel's listeners.
     */
    void onAggregationChanged(BookMode mode);
}
