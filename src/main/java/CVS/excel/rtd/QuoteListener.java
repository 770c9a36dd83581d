/*
 * Callback that QuoteEvent.setValue invokes synchronously after storing a value.
 */
package CVS.excel.rtd;

public interface QuoteListener {
    public void onQuoteUpdate(QuoteEvent quoteEvent);
}
