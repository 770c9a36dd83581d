package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.NarrowRangePattern;
import CVS.candle.pattern.RelativeStrengthIndex;
import CVS.candle.pattern.ThresholdBreakoutPattern;
import CVS.indicators2.CumulativeAverage;
import CVS.indicators2.RegressionAngleIndicator;

import org.junit.jupiter.api.Test;

/**
 * Candle patterns, the RSI, the linear regression angle and the smoothed average, read through a
 * chart's cursor over its bars as AbstractChart builds it.
 */
class CandlePatternsTest {

    private final PointStore bars = new PointStore();

    private PriceBar add(double open, double high, double low, double close) {
        PriceBar bar = new PriceBar();
        bar.first = open;
        bar.high = high;
        bar.low = low;
        bar.last = close;
        bars.add(bar);
        return bar;
    }

    @Test
    void aSmallRisingBodyWithLongerWicksIsAWhiteSpinningTop() {
        PriceBar bar = add(10, 13, 8, 11);
        ThresholdBreakoutPattern pattern = new ThresholdBreakoutPattern(new RecordCursor(bars));
        pattern.setMaxDelta(2);
        assertTrue(pattern.matches(bar));
    }

    @Test
    void aSmallFallingBodyWithLongerWicksIsABlackSpinningTop() {
        PriceBar bar = add(11, 13, 8, 10);
        NarrowRangePattern pattern = new NarrowRangePattern(new RecordCursor(bars));
        pattern.setMaxGap(2);
        assertTrue(pattern.matches(bar));
    }

    @Test
    void closesThatOnlyRiseGiveAnRsiOf100() {
        PriceBar last = null;
        for (int i = 1; i <= 10; i++) {
            last = add(i, i, i, i);
        }
        assertEquals(100.0, new RelativeStrengthIndex(new RecordCursor(bars)).computeRsi(last, 3), 1e-9);
    }

    @Test
    void closesThatRiseByOneABarGiveARegressionAngleOf45Degrees() {
        PriceBar last = null;
        for (int i = 1; i <= 10; i++) {
            last = add(i, i, i, i);
        }
        RegressionAngleIndicator angle = new RegressionAngleIndicator(null, new RecordCursor(bars));
        assertEquals(45.0, angle.compute(last, new ClosePrice(), 5), 1e-9);
    }

    @Test
    void theSmoothedAverageReplacesOneAverageOfThePreviousWindowWithTheNewClose() {
        PriceBar sixth = null;
        for (int i = 1; i <= 10; i++) {
            PriceBar bar = add(i, i, i, i);
            if (i == 6) {
                sixth = bar;
            }
        }
        // closes 1 to 5 sum 15, average 3: (15 - 3 + 6) / 5
        CumulativeAverage smma = new CumulativeAverage(null, new RecordCursor(bars));
        assertEquals(3.6, smma.compute(sixth, new ClosePrice(), 5), 1e-9);
    }
}
