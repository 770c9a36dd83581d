/*
 * Scores how far an item's HlcSum value lies from its simple moving average, in units of 0.015
 * times the mean absolute deviation around that average. Both helpers read HlcSum values through
 * NormalizedDeviationInput, so the clazz argument is ignored.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.candle.pattern.HlcSum;

public class NormalizedDeviation extends WindowIndicator {

    public NormalizedDeviation(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.hlcSum = new HlcSum();
        this.average = new SimpleMovingAverage(this.input, accessor);
        this.deviation = new MeanAbsoluteDeviation(this.input, accessor);
    }

    @Override
    public double compute(Object input, ValueFunction clazz, int interval) {
        double result = Double.NaN;
        double avg = average.compute(input, this.input, interval);
        double dev = deviation.deviationAround(input, this.input, interval, avg);
        // A zero deviation returns 0 instead of dividing, and a NaN deviation fails the compare
        // and yields NaN. Example: value 110, average 100 and deviation 5 give 10 / 0.075 ≈ 133.3.
        if (Double.compare(dev, 0.0) == 0) {
            result = 0;
        } else {
            result = (hlcSum.value(input) - avg) / (0.015 * dev);
        }
        return result;
    }

    HlcSum hlcSum;

    private SimpleMovingAverage average;

    private MeanAbsoluteDeviation deviation;

    private NormalizedDeviationInput input = new NormalizedDeviationInput(this);
}
