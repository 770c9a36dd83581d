/*
 * Wraps a quote with a counter that starts at zero; acquire and release simply add or subtract
 * one, with no bounds check.
 */
package CVS.deviation;

import CVS.quotes.QuoteModel;

class RefCountedSubscription {
    private QuoteModel subscription;
    private int refCount;


    public RefCountedSubscription(final PriceRegistry target, QuoteModel subscription) {
        this.subscription = subscription;
        refCount = 0;
    }

    public QuoteModel getSubscription() {
        return subscription;
    }

    public int getRefCount() {
        return refCount;
    }

    public void acquire() {
        ++refCount;
    }

    public void release() {
        --refCount;
    }
}
