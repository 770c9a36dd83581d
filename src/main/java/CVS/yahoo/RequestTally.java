package CVS.yahoo;

import CVS.LifecycleObject;

import java.util.Hashtable;

/**
 * Request tallies per ticker symbol.
 */
class RequestTally extends LifecycleObject {

    /**
     * Maps each ticker symbol to its Tally. The raw Hashtable needs a cast on every read.
     */
    private Hashtable	tallies = new Hashtable();

    /**
     * Creates and initializes the request tallies.
     */
    public RequestTally() {
        super();
    }

    /** Releases all managed resources. */
    @Override
    public synchronized void release() {

        // Later release calls return early, so the map is cleared once.
        if (isReleased2()) {
            return;
        }

        tallies.clear();

        super.release();
    }

    /**
     * The first call for a symbol creates its entry, so counts start at 1. Synchronized so
     * concurrent counts for one symbol are not lost.
     */
    public synchronized void tally(String tickerSymbol) {
        Tally	result = (Tally) tallies.get(tickerSymbol);

        if (result == null) {
            result = new Tally(this);
            tallies.put(tickerSymbol, result);
        }
        result.count++;
    }
}
