package CVS.eventbased.strikes;

import CVS.contract.Security;
import CVS.util.Executable;

import java.util.Objects;

/**
 * Task that loads the trading days of an instrument into the cache.
 */
class LoadTradingDaysTask implements Executable {

    private Security instrument;

    private TradingDaysCache cache;

    public LoadTradingDaysTask(final InstrumentRegistry owner, final Security instrument, final TradingDaysCache cache) {
        super();
        // The owner only has to be non-null and is not kept.
        Objects.requireNonNull(owner);
        this.instrument = instrument;
        this.cache = cache;
    }

    @Override
    public void execute() {
        // Only the side effect matters: the lookup fills the cache, and the returned view is
        // discarded.
        cache.getTradingDays(instrument);
    }
}
