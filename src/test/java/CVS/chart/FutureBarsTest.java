package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The future bars a chart lays out past its last bar, as many as its Scroll Forward setting
 * asks (AbstractChart.setBarIndex sets the count on the chart's series).
 */
class FutureBarsTest {

    /** A chart's series with one bar, at the given time; only size and getFirst are read. */
    private static SeriesAccessor oneBar(long time) {
        PriceBar bar = new PriceBar();
        bar.openInterest = time;
        bar.index = 7;
        return (SeriesAccessor) Proxy.newProxyInstance(SeriesAccessor.class.getClassLoader(),
                new Class[] {SeriesAccessor.class},
                (proxy, method, args) -> method.getName().equals("size") ? (Object) 1
                        : method.getName().equals("getFirst") ? bar : null);
    }

    @Test
    void loweringScrollForwardDropsTheExtraFutureBars() {
        ChartView daily = ChartSeriesFactory.getInstance()
                .createDataSeries(oneBar(1_700_000_000_000L), (byte) 0, "day", 0, 10);
        daily.setLimit(3);
        assertEquals(3, daily.getPoints().size());

        SeriesUpdater2 intraday = (SeriesUpdater2) ChartSeriesFactory.getInstance()
                .createDataSeries(oneBar(1_700_000_000_000L), (byte) 0, "intraday", 5, 10);
        intraday.setRange(1_700_000_000_000L, 1_700_020_000_000L, (byte) 0);
        intraday.setLimit(3);
        assertEquals(3, intraday.getPoints().size());
    }
}
