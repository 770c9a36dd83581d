/*
 * Builds, once at construction, a sorted list of every trading-day entry across all exchange
 * products and a list of the products that have at least one. Loading runs as LoadTradingDaysTask
 * jobs under a LoaderTask, each filling the shared TradingDaysCache, so the later pass reads
 * cached lists. release frees the cache and both lists.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.ExchangesData;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.util.Sorter;

public class InstrumentRegistry extends LifecycleObject {

    /**
     * Holds the trading-day entries of all products, not the products themselves.
     */
    private ObjectList allInstruments = new ObjectList();

    private ObjectList tradableInstruments = new ObjectList();

    private TradingDaysCache tradingDays = new TradingDaysCache();

    public InstrumentRegistry() {
        super();
        // Called from the constructor; a failure is reported, not thrown, leaving the lists partly
        // filled or empty.
        populate(allInstruments);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        tradingDays.release();
        tradableInstruments.release();
        allInstruments.release();
        super.release();
    }

    public ObjectListView getTradableInstruments() {
        return tradableInstruments.getView();
    }

    public ObjectListView getTradingDays(final Security instrument) {
        return tradingDays.getTradingDays(instrument);
    }

    /**
     * @return the list of all instruments that can be traded.
     */
    public ObjectListView getAllInstruments() {
        return allInstruments.getView();
    }

    /**
     * Fill the list of instruments with the all-maturity instruments that can be traded.
     *
     * @param instruments the list of instruments to fill with the list of trading days.
     */
    private void populate(final ObjectList instruments) {
        try {
            final ObjectList products = ExchangesData.getInstance().getAllProducts();
            // No products leaves both lists empty.
            if (products == null) return;

            final LoaderTask task = new LoaderTask("EBI", 15);
            for (final Object o : products) {
                final Security item = (Security) o;
                task.add(new LoadTradingDaysTask(this, item, tradingDays));
            }
            // Must finish before the next loop, so each getTradingDays there hits the cache; a
            // product whose load failed gets an empty list and is skipped.
            task.runAll();
            task.release();

            for (final Object o : products) {
                final Security item = (Security) o;
                final ObjectListView days = tradingDays.getTradingDays(item);
                if (days.size() != 0) {
                    tradableInstruments.add(item);
                    instruments.addAll(days);
                }
            }
            Sorter.sort(instruments);
            products.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - populate the list of instruments");
        }
    }
}
