/*
 * Keeps a counter and one QuoteModel subscription for a ContractsController. increment and
 * decrement adjust the counter, and isActive is true only while it is above zero; decrement has no
 * floor, so unbalanced calls can push the counter negative. setSubscription moves the single
 * HoverTrackerListener from the old model to the new one, and passing null detaches it.
 */
package CVS.quoteboard;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class HoverTracker {
    private final HoverTrackerListener listener;
    private QuoteModel subscription;
    private int count;

    public HoverTracker(ContractsController quoteBoard) {
        Objects.requireNonNull(quoteBoard);
        this.subscription = null;
        this.listener = new HoverTrackerListener(quoteBoard, this);
        reset();
    }

    public void reset() {
        this.count = 0;
    }

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    public boolean isActive() {
        return (this.count > 0);
    }

    public void setSubscription(QuoteModel q) {
        if (this.subscription != null)
            this.subscription.removeListener(this.listener);
        this.subscription = q;
        if (this.subscription != null)
            this.subscription.addListener(this.listener);
    }

    public QuoteModel getSubscription() {
        return this.subscription;
    }
}
