/*
 * Holds one symbol's cached quote and its load state, and synchronizes every accessor on the
 * entry. setQuote picks LOADED or NOT_AVAILABLE depending on whether the quote is null. getState
 * reports a LOADED entry as EXPIRED once its time has passed, without changing the stored state.
 */
package CVS.A.stock;

import java.util.Objects;

public class QuoteEntry
{
    private String symbol;

    private QuoteState state;

    private QuoteRecord quote;

    private long expiresAt;

    final QuoteCache cache;

    QuoteEntry(QuoteCache cache, String symbol)
    {
        this.cache = Objects.requireNonNull(cache);

        this.symbol = symbol;

        state = QuoteState.NEED_TO_LOAD;
    }

    public synchronized QuoteRecord getQuote()
    {
        return this.quote;
    }

    public synchronized QuoteState getState()
    {
        if (state == QuoteState.LOADED) {
            if (System.currentTimeMillis() >= expiresAt) {
                return QuoteState.EXPIRED;
            }
        }

        return this.state;
    }

    public synchronized void setQuote(QuoteRecord quote)
    {
        this.quote = quote;

        // Every call restarts the expiry window from the owning cache, including a null quote.
        expiresAt = cache.nextExpiryTime();

        state = quote == null ? QuoteState.NOT_AVAILABLE : QuoteState.LOADED;
    }

    public synchronized void markLoading()
    {
        state = QuoteState.LOADING;
    }

    public synchronized void markExpired()
    {
        state = QuoteState.EXPIRED;
    }
}
