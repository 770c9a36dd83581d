package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * The TradingDaysCache caches, for each instrument, the list of instruments available for trading.
 */
public class TradingDaysCache extends LifecycleObject {

    /**
     * The cache = key-contract, value-instrument's trading days.
     */
    private Hashtable cache = new Hashtable();

    /**
     * Build a new trading days cache.
     */
    public TradingDaysCache() {
        super();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // The cache is locked while the lists are released and cleared.
        synchronized (cache) {
            for (Object o : cache.values()) {
                ((ObjectList) o).release();
            }
            cache.clear();
        }
        super.release();
    }

    /**
     * @param instrument the instrument (without maturity) for which the trading days are found.
     * @return the view of the a list of instruments available for trading.
     */
    public ObjectListView getTradingDays(final Security instrument) {
        // The first lookup takes no lock of its own. Hashtable synchronizes each single call.
        ObjectList list = (ObjectList) cache.get(instrument);
        if (list == null) {
            // The lock is on the instrument object, so different instruments load in parallel and
            // one instrument object loads only once. The cache is checked again under the lock.
            synchronized (instrument) {
                list = (ObjectList) cache.get(instrument);
                if (list == null) {
                    list = loadTradingDays(instrument);
                    cache.put(instrument, list);
                }
            }
        }
        return list.getView();
    }

    /**
     * @param instrument the instrument (without maturity) for which the trading days are found.
     * @return the list containing instruments available for trading.
     */
    private ObjectList loadTradingDays(final Security instrument) {
        ObjectList list = null;
        // After release no request is made, and an empty list is returned.
        if (!isReleased2()) {
            try {
                ObjectListView data = ServerAPI.getInstance().getContractsHandler().getTradingMonths(instrument);
                if (data != null) {
                    list = new ObjectList(data.size());
                    list.addAll(data);
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "EBI - request trading days for: " + instrument);
            }
        }
        // A failed or empty request gives an empty list. It is cached, so that instrument is never
        // requested again.
        if (list == null) list = new ObjectList(0);
        return list;
    }
}
