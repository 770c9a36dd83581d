package CVS.H.chart.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BarField;
import CVS.quotes.PriceField2;
import CVS.quotes.TradingStatus2;

import org.junit.jupiter.api.Test;

/**
 * The quote of a stored run, built from the bars of its chart.
 */
class LegQuoteTest {

    @Test
    void theSessionSinceTheLastSettledBarMakesTheQuote() {
        ObjectList bars = new ObjectList();
        bars.add(bar(TradingStatus2.SETTLED, 100, 90, 500));
        bars.add(bar(TradingStatus2.TRADING, 101, 99, 30));
        bars.add(bar(TradingStatus2.TRADING, 104, 100, 20));
        ChartSeries series = new ChartSeries(null, null, 0, bars.getView(), null);
        HistoryEntry entry = new HistoryEntry(null) {
            @Override
            public ChartSeries getPositions() { return series; }
        };

        LegQuote quote = new LegQuote(new Contract() {
            @Override
            protected String buildName() { return "ESH27"; }
        }, entry);

        assertEquals(104, quote.getValueFor("hg"));
        assertEquals(99, quote.getValueFor("lw"));
        assertEquals(50, quote.getRoundedLong("vl"));
    }

    private static BarRecord bar(TradingStatus2 status, double high, double low, long volume) {
        BarRecord bar = new BarRecord();
        bar.setStatus(status);
        bar.setDouble(PriceField2.PRICE_OPEN, low);
        bar.setDouble(PriceField2.PRICE_HIGH, high);
        bar.setDouble(PriceField2.PRICE_LOW, low);
        bar.setDouble(PriceField2.PRICE_CLOSE, high);
        bar.setLong(BarField.VOLUME, volume);
        return bar;
    }
}
