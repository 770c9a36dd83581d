/*
 * Averages stochastic values over a period: a SimpleMovingAverage reads its inputs through a
 * ShiftAdapter, which calls back into valueAt on this object.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators.ValueStore;

public class ShiftedEvaluator extends SeriesBase {

    private StochasticOscillator valueFn;

    private ShiftAdapter adapter;

    private SimpleMovingAverage evaluator;

    private int shift;

    public ShiftedEvaluator(SeriesAccessor ss, ValueStore h) {
        super(ss);
        adapter = new ShiftAdapter(this);
        valueFn = new StochasticOscillator(ss, h);
        evaluator = new SimpleMovingAverage(adapter, ss);
        shift = 1;
    }

    public double evaluateAtShift(Object pt, int s, int period) {
        // The shift is stored in a field before computing and stays set afterwards, because
        // valueAt reads it during compute.
        shift = s;
        return evaluator.compute(pt, adapter, period);
    }

    final double valueAt(Object pt) {
        return valueFn.getStochastic(pt, shift);
    }

}
