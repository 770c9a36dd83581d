package CVS.dom;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetProvider;

/**
 * j.u.observable-like interface onto a depth-of-market dataset.
 */
public interface DomBook extends DataSetProvider {
    /**
     * Return the number of levels in either side.
     */
    int depth();

    /**
     * Return this book's market mode.
     */
    DomQuoteMode mode();

    /**
     * Return this book's bids side
     */
    DomSide bids();

    /**
     * Return this book's asks side
     */
    DomSide offers();

    /**
     * Return the fields changed since the listeners were last told.
     */
    DataSetFields getChange();

    /**
     * Add listener for changes in this book's state.
     */
    void addListener(DomBookListener listener);

    /**
     * Remove listener.
     */
    void removeListener(DomBookListener listener);
}
