/*
 * A Strategy whose legs live in its own series list; the superclass only gets an empty view. The
 * series starts with the single leg given to the constructor. The first getLegs call asks the
 * options cache for this strategy's legs and, if any come back, replaces the list once.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;

public class CadencedSeries extends Strategy {
    private Cadence cadence;
    private boolean pending;
    protected ObjectList series;

    CadencedSeries(Instrument peer, Contract leg, Cadence cadence, StrategyType direction) {
        super(peer, new ObjectList(0).getView(), direction);
        this.cadence = cadence;
        // Cleared by the first getLegs call before the cache lookup, so an empty or null result is
        // never retried and the constructor leg stays in place.
        this.pending = true;
        this.series = new ObjectList(5);
        this.series.add(leg);
    }

    public void release() {
        this.series.release();
        super.release();
    }

    /**
     * Before the first getLegs refresh this is the constructor's leg; after a successful refresh
     * it is the first cached leg.
     */
    public Contract getSeriesValue() {
        return (Contract) this.series.first();
    }

    public ObjectListView getLegs() {
        if (this.pending) {
            this.pending = false;
            // The returned list is copied into series under its lock and then released, so series
            // keeps no reference to it.
            ObjectList result = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getLegsForStrategy(this);
            if (result != null && result.size() > 0) {
                synchronized (this.series) {
                    this.series.clear();
                    this.series.addAll(result.getView());
                    result.release();
                }
            }
        }
        return this.series.getView();
    }

    public Cadence getCadence() {
        return this.cadence;
    }

}
