/*
 * For each item, takes the larger distance from the EMA middle to the highest high or the lowest
 * low over stdDevPeriod, doubles it and divides by the middle. For example, middle 100, high 110
 * and low 95 give 2 × 10 / 100 = 0.2. A zero middle yields an infinite or NaN ratio.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class LowerKeltnerInput implements ValueFunction {
    final LowerKeltnerBand indicator;

    LowerKeltnerInput(LowerKeltnerBand indicator) {
        Objects.requireNonNull(indicator);
        this.indicator = indicator;
    }

    @Override
    public double value(Object item) {
        double middle = this.indicator.ema.compute(item, this.indicator.provider, this.indicator.window);
        double stdDeviation = this.indicator.highest.getHighest(item, this.indicator.stdDevPeriod);
        double low = this.indicator.lowest.getLowest(item, this.indicator.stdDevPeriod);
        return (2 * Math.max(Math.abs(stdDeviation - middle), Math.abs(low - middle))) / middle;
    }
}
