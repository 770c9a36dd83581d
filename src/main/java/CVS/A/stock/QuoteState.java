package CVS.A.stock;

/**
 * Indicates the state of quote(s) for an entry
 */
public enum QuoteState
{
    /**
     * Does not contain a quote
     */
    NEED_TO_LOAD,

    /**
     * The quote is being loaded from the data source.
     */
    LOADING,

    /**
     * Contains a quote (not EXPIRED)
     */
    LOADED,

    /**
     * The relevant quote is not available for the instrument.
     */
    NOT_AVAILABLE,

    /**
     * An expired quote
     */
    EXPIRED;
}
