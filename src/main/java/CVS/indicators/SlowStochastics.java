/*
 * Computes slow stochastics. %K comes from a shifted stochastic evaluator called with fixed
 * arguments 14 and 3. %D is a 3-period simple moving average of %K, read back through SlowKSource.
 * The Up and Down reference lines sit at fixed values of 80 and 20. %K is cached per point under
 * "K", and again under "VS1" when read through smoothedK. recalculate must have run with a chart
 * before any value is computed.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.ShiftedEvaluator;

import java.awt.Color;

public class SlowStochastics extends AbstractIndicator implements ValueStore {
    private ShiftedEvaluator stochasticCalc;
    private SimpleMovingAverage dSmoother;

    private SlowKSource kSource = new SlowKSource(this);

    public SlowStochastics() {
        super();
        setCategory(IndicatorGroup.OSCILLATORS);

        setType("ITISTO");
        setDescription("ITI - Slow Stochastics");

        addComponent("%K", "Lines");
        addComponent("%D", "Lines");
        addDerivedComponent("Up Level", "Lines");
        addDerivedComponent("Down Level", "Lines");

        setComponentValue("Up Level", 80.0);
        setComponentValue("Down Level", 20.0);

        setComponentProperty("%K", "Line Color", Color.BLUE);
        setComponentProperty("%K", "Line Width", Integer.valueOf(1));
        setComponentProperty("%K", "Line Style", "Continuous");

        setComponentProperty("%D", "Line Color", Color.RED);
        setComponentProperty("%D", "Line Width", Integer.valueOf(1));
        setComponentProperty("%D", "Line Style", "Continuous");

        setComponentProperty("Up Level", "Line Color", Color.GRAY);
        setComponentProperty("Up Level", "Line Width", Integer.valueOf(1));
        setComponentProperty("Up Level", "Line Style", "Interrupted");

        setComponentProperty("Down Level", "Line Color", Color.GRAY);
        setComponentProperty("Down Level", "Line Width", Integer.valueOf(1));
        setComponentProperty("Down Level", "Line Style", "Interrupted");
    }

    @Override
    protected void recalculate() {
        AbstractChart d = getDataSet();
        if (d == null) {
            return;
        }
        SeriesAccessor p = d.getStartTime();
        // The evaluator gets this indicator as its ValueStore, so it works with the same per-point
        // cache.
        stochasticCalc = new ShiftedEvaluator(p, this);
        dSmoother = new SimpleMovingAverage(kSource, p);
    }

    @Override
    protected double computeComponentValue(String id, Object point) {

        double rv = Double.NaN;
        // Any other component name, including the reference lines, yields NaN here.
        if (id.equals("%K")) {
            rv = computeK(point);
        } else if (id.equals("%D")) {
            rv = computeD(point);
        }

        return rv;
    }

    private double computeK(Object point) {
        double nRet = getValue(point, "K");
        if (Double.isNaN(nRet)) {
            nRet = stochasticCalc.evaluateAtShift(point, 14, 3);
            putValue(point, "K", nRet);
        }

        return nRet;
    }

    private double computeD(Object point) {
        double rv = Double.NaN;
        // A 3-period average over kSource, which reads %K through smoothedK.
        rv = dSmoother.compute(point, kSource, 3);

        return rv;
    }

    /**
     * Holds the same number as "K" under a second key, so repeated reads skip computeK's lookup.
     */
    final double smoothedK(Object point) {
        double k = getValue(point, "VS1");
        if (Double.isNaN(k)) {
            k = computeK(point);
            putValue(point, "VS1", k);
        }
        return k;
    }

    /**
     * Both overrides implement ValueStore by delegating straight to the inherited store.
     */
    @Override
    public void putValue(Object point, String className, double value) {
        super.putValue(point, className, value);
    }

    @Override
    public double getValue(Object point, String className) {
        return super.getValue(point, className);
    }
}
