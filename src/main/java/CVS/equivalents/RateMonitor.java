/*
 * Tracks the server's equivalent rates. It keeps the handler's snapshot, registers itself for
 * result callbacks, forwards results to its TradeListeners, and answers mid-rate lookups by symbol
 * from that snapshot. dispose unregisters it from the handler.
 */
package CVS.equivalents;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.Bar;
import CVS.quotes.EqvApi;
import CVS.quotes.ResultListener;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

class RateMonitor implements ResultListener {
    private ObjectList listeners = new ObjectList(1);
    private Hashtable cache = new Hashtable();
    private ObjectListView rates;
    private EqvApi model;

    RateMonitor() {
        this.model = ServerAPI.getInstance().getEquivalentHandler();
        this.rates = this.model.getSnapshot();
        this.model.addListener(this);
        // Pushes the current snapshot once during construction instead of waiting for the first
        // callback.
        this.onResult(this.model.getSnapshot());
    }

    public void dispose() {
        this.cache.clear();
        this.model.removeListener(this);
    }

    public void notifyListeners(ObjectListView res) {
        // Each listener is called in its own try block, so a listener that throws is reported and
        // the rest still get the update.
        for(int i = 0; i < this.listeners.size(); ++i) {
            TradeListener l = (TradeListener)this.listeners.get(i);

            try {
                l.onTrade(res);
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "notify listeners");
            }
        }

    }

    @Override
    public void onResult(ObjectListView res) {
        this.notifyListeners(this.rates);
    }

    /**
     * Scans the snapshot in order and uses only the first bar whose instrument symbol matches; it
     * returns 0.0 when nothing matches or the snapshot is empty.
     */
    public double getMidRate(String symbol) {
        double res = 0.0D;

        for(int i = 0; i < this.rates.size(); ++i) {
            Bar b = (Bar)this.rates.get(i);
            if (((Bar)this.rates.get(i)).getInstrument().getSymbol().equals(symbol)) {
                res = -1.0D * (b.getClose() + b.getOpen()) / 2.0D;
                break;
            }
        }

        return res;
    }
}
