package CVS.dom;

import CVS.quotes.DataSetFields;

/**
 * Callback interface for callers interested in updates to a DomBook's state.
 */
public interface DomBookListener {
    /**
     * Callback when the book changes.
     *
     * @param fields  the book's metadata
     * @param bids    the bids side
     * @param offers  the asks side
     */
    void onBookChanged(DomBook book, DataSetFields fields, DomSide bids, DomSide offers);
}
