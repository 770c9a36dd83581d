package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Callback interface for quote modification events.
 */
public interface QuoteListener {

    /**
     * Both callbacks pass the list that changed and the quote level affected.
     */
    void onQuoteAdded(ObjectListView list, BidAskMode level);

    void onQuoteRemoved(ObjectListView list, BidAskMode level);
}
