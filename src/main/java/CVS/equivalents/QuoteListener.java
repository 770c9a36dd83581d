package CVS.equivalents;

/**
 * Told by QuoteSubscriptions when quote values of a board changed.
 */
public interface QuoteListener {

    void onQuote(QuoteField field);
}
