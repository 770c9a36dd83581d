package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * Keeps the trade signals of an SpHourlyAdvisory, oldest first. Signals are placed on demand after
 * a change; a changed bar drops the signals from that bar on so they are placed again.
 */
class SignalStore
{
    final SpHourlyAdvisory owner;
    private ObjectList signals = new ObjectList();
    private boolean pending = true;

    SignalStore(SpHourlyAdvisory owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Places the signals of the bars after the last signal, once per change.
     */
    void prepare()
    {
        if (!pending)
            return;
        pending = false;
        owner.placeSignals(signals);
    }

    /**
     * The signal on that bar, compared by reference, or null.
     */
    TradeSignal signalAt(Object bar)
    {
        for (int i = signals.size() - 1; i >= 0; i--)
        {
            TradeSignal signal = (TradeSignal) signals.get(i);
            if (signal.bar == bar)
                return signal;
        }
        return null;
    }

    /**
     * Drops the signals at or after that bar; the next prepare places them again.
     */
    void update(Object bar)
    {
        pending = true;
        AbstractChart chart = owner.getChart();
        if (bar == null || chart == null)
            return;
        int from = chart.getBars().indexOf((PriceBar) bar);
        if (from < 0)
            return;
        while (signals.size() > 0)
        {
            TradeSignal last = (TradeSignal) signals.last();
            if (chart.getBars().indexOf((PriceBar) last.bar) < from)
                break;
            signals.removeRange(signals.size() - 1, 1);
        }
    }

    void reset()
    {
        signals.clear();
        pending = true;
    }

    void release()
    {
        signals.release();
    }
}
