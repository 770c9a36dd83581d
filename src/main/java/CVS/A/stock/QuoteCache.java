/*
 * Hands out one QuoteEntry per symbol, creating it on first request and keeping it in a shared
 * table until release clears it. It also computes the randomized expiry time that an entry takes
 * on each time a quote is set.
 */
package CVS.A.stock;

import CVS.LifecycleObject;

import java.util.Hashtable;
import java.util.Random;

/**
 * A cache of quotes for the asset temporarily stored for the operative access.
 */
class QuoteCache extends LifecycleObject
{
    private Hashtable quoteTable = new Hashtable();

    private Random random = new Random();

    public QuoteCache()
    {
        super();
    }

    @Override
    public void release()
    {
        if (isReleased2()) {
            return;
        }

        quoteTable.clear();

        super.release();
    }

    public QuoteEntry getEntry(String symbol)
    {
        QuoteEntry entry = (QuoteEntry) quoteTable.get(symbol);

        if (entry == null) {
            // Checking again while holding the table lock stops two callers racing on a new symbol
            // from each creating an entry and overwriting the other's.
            synchronized (quoteTable) {
                entry = (QuoteEntry) quoteTable.get(symbol);

                if (entry == null) {
                    entry = new QuoteEntry(this, symbol);

                    quoteTable.put(symbol, entry);
                }
            }
        }

        return entry;
    }

    final long nextExpiryTime()
    {
        long delay = random.nextLong();

        delay = delay < 0 ? -delay : delay;

        final long minute = 60 * 1000L;

        delay = delay % minute;
        // The delay is a full minute plus the remainder. For example, a remainder of 15000 gives
        // an expiry of now + 75000 ms.
        delay = minute + delay;

        return System.currentTimeMillis() + delay;
    }
}
