package CVS.quotes;

import java.util.Objects;

/**
 * Container for a quote and the time it was last used.
 * 
 */
class QuoteEntry {

    /*
     * The timestamp.
     */
    private long timestamp;
    /*
     * The quote.
     */
    QuoteModel quote;

    /**
     * Creates a new <code>QuoteEntry</code> instance.
     * 
     * @param provider              the owner
     * @param model                 the quote
     */
    public QuoteEntry(QuoteSession provider, QuoteModel model) {
        super();
        Objects.requireNonNull(provider);
        // The last-use time starts at creation. Purging compares it against one hour.
        this.timestamp = System.currentTimeMillis();
        this.quote = model;
    }

    /**
     * Returns the quote and updates the timestamp.
     * 
     * @return   the quote
     */
    public QuoteModel getQuote() {
        // Every read counts as a use and postpones purging.
        timestamp = System.currentTimeMillis();
        return quote;
    }

    /**
     * Returns the timestamp.
     * 
     * @return   the timestamp
     */
    public long getTimestamp() {
        // Reading the time does not count as a use.
        return timestamp;
    }
}
