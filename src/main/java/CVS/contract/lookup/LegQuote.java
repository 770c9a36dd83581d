package CVS.contract.lookup;

/**
 * A symbol-bound view that follows its "symbol" attribute and is disposed through a scheduled
 * task.
 */
interface LegQuote {

    /** Called when the "symbol" attribute changed. */
    void symbolChanged();

    /** Releases the view's resources. */
    void dispose();
}
