package CVS.orderentry2;

import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * One contract's quote in the order entry quote cache, with the number of users holding it. The
 * cache's listener is told about the quote's updates until the subscription is closed.
 */
class QuoteSubscription2 {
    final OrderEntryQuoteCache owner;
    final QuoteModel quote;
    private int refCount;

    QuoteSubscription2(OrderEntryQuoteCache owner, QuoteModel quote) {
        this.owner = Objects.requireNonNull(owner);
        this.quote = Objects.requireNonNull(quote);
        quote.addListener(owner.quoteListener);
    }

    synchronized void acquire() {
        refCount++;
    }

    synchronized void release() {
        refCount--;
    }

    synchronized int getRefCount() {
        return refCount;
    }

    void close() {
        quote.removeListener(owner.quoteListener);
    }
}
