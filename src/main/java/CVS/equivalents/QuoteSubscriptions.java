package CVS.equivalents;

import java.util.Objects;

/**
 * Relays quote changes to one listener until released. Callers that change the quote snapshot
 * hold getLock() while subscribing, so the listener sees a complete snapshot.
 */
class QuoteSubscriptions {

    private final Object lock = new Object();
    private QuoteListener listener;

    QuoteSubscriptions(QuoteListener listener) {
        this.listener = Objects.requireNonNull(listener);
    }

    Object getLock() {
        return lock;
    }

    /**
     * Tells the listener that the given field changed; nothing happens once released.
     */
    void subscribe(QuoteField field) {
        QuoteListener l;
        synchronized (lock) {
            l = listener;
        }
        if (l != null) {
            l.onQuote(field);
        }
    }

    void release() {
        synchronized (lock) {
            listener = null;
        }
    }
}
