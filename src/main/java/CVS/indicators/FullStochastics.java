/*
 * Computes a stochastic oscillator with %K and %D lines plus two horizontal levels, 80 and 20 by
 * default. recalculate must run with a chart attached before any value is computed, since it
 * builds the stochastic calculator and the exponential smoother that computeK and computeD call.
 * Per-point results are cached in the indicator's value store under string keys: K holds %K, VS1
 * the raw stochastic over Length bars, VS2 a second copy of %K. %K is the exponential average of
 * kSource over KLength points, and %D is the exponential average of dSource over DLength points,
 * both through the one smoother.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.ExponentialMovingAverage;
import CVS.candle.pattern.StochasticOscillator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class FullStochastics extends AbstractIndicator implements ValueStore
{
    private StochasticOscillator kCalc;
    private ExponentialMovingAverage dSmoother;
    /**
     * Both adapters get this indicator and exist before recalculate builds the smoother that reads
     * kSource.
     */
    private RawStrengthAdapter kSource;
    private SmoothedValueAdapter dSource;

    public FullStochastics()
    {
        kSource = new RawStrengthAdapter(this);
        dSource = new SmoothedValueAdapter(this);

        setCategory(IndicatorGroup.OSCILLATORS);
        setType("SSTO");
        setDescription("Slow Stochastics");

        addComponent("%K", "Lines");
        addComponent("%D", "Lines");

        addDerivedComponent("Up Level", "Lines");
        addDerivedComponent("Down Level", "Lines");

        // Seeds the level lines with the same defaults as the Up Level and Down Level properties,
        // so they have values before any property change.
        setComponentValue("Up Level", 80.0);
        setComponentValue("Down Level", 20.0);

        PropertyFactory pf = PropertyFactory.getInstance();

        // Length is an int property but KLength and DLength are doubles; computeK, computeD and
        // kLine cast each value to the matching wrapper type, so changing a property's kind breaks
        // those casts.
        addPropertyListener(pf.intProperty("Length", 14, 1, 10000));
        addPropertyListener(pf.doubleProperty("KLength", 3.0, 1.0, 10000.0));
        addPropertyListener(pf.doubleProperty("DLength", 5.0, 1.0, 10000.0));

        addPropertyListener(pf.intProperty("Up Level", 80, 0, 100));
        addPropertyListener(pf.intProperty("Down Level", 20, 0, 100));

        // The three length settings become part of the indicator's displayed name.
        addNamePart("Length");
        addNamePart("KLength");
        addNamePart("DLength");

        setComponentProperty("%K", "Line Color", new Color(204, 0, 0));
        setComponentProperty("%K", "Line Width", Integer.valueOf(1));
        setComponentProperty("%K", "Line Style", "Continuous");

        setComponentProperty("%D", "Line Color", Color.YELLOW);
        setComponentProperty("%D", "Line Width", Integer.valueOf(1));
        setComponentProperty("%D", "Line Style", "Continuous");

        setComponentProperty("Up Level", "Line Color", Color.GREEN);
        setComponentProperty("Up Level", "Line Width", Integer.valueOf(1));
        setComponentProperty("Up Level", "Line Style", "Interrupted");

        setComponentProperty("Down Level", "Line Color", Color.RED);
        setComponentProperty("Down Level", "Line Width", Integer.valueOf(1));
        setComponentProperty("Down Level", "Line Style", "Interrupted");
    }

    @Override
    protected void recalculate()
    {
        AbstractChart chart = getChart();
        // With no chart the calculators keep their previous objects, which are null until the
        // first call that has a chart.
        if (chart == null)
            return;
        SeriesAccessor dataSet = chart.getStartTime();
        kCalc = new StochasticOscillator(dataSet, this);
        dSmoother = new ExponentialMovingAverage(kSource, dataSet);
    }

    @Override
    protected double computeComponentValue(String componentName, Object pointer)
    {
        // Any other component, the two level lines included, yields NaN here; the levels take
        // their values from setComponentValue.
        double ret = Double.NaN;

        if (componentName.equals("%K"))
            ret = computeK(pointer);
        else if (componentName.equals("%D"))
            ret = computeD(pointer);

        return ret;
    }

    private double computeK(Object pointer)
    {
        // NaN means the point is not yet cached, so a result that is itself NaN is stored but
        // recomputed on every call.
        double ret = getValue(pointer, "K");

        if (Double.isNaN(ret))
        {
            Double pK = (Double) getProperty("KLength").getValue();

            // The double length is truncated by intValue, so a KLength of 3.9 averages over 3
            // points.
            ret = dSmoother.exponentialAverage(pointer, kSource, pK.intValue());

            setValue(pointer, "K", ret);
        }

        return ret;
    }

    private double computeD(Object pointer)
    {
        double ret = Double.NaN;

        // Unlike %K, %D is not cached and goes through the smoother on every call.
        Double pD = (Double) getProperty("DLength").getValue();
        ret = dSmoother.exponentialAverage(pointer, dSource, pD.intValue());

        return ret;
    }

    final double kLine(Object pointer)
    {
        // Raw stochastic over Length bars, computed once per point and then read back from VS1.
        double ret = getValue(pointer, "VS1");

        if (Double.isNaN(ret))
        {
            Integer pN = (Integer) getProperty("Length").getValue();
            ret = kCalc.getStochastic(pointer, pN.intValue());
            setValue(pointer, "VS1", ret);
        }

        return ret;
    }

    final double dLine(Object pointer)
    {
        double ret = getValue(pointer, "VS2");

        if (Double.isNaN(ret))
        {
            // dLine returns %K itself, cached a second time under VS2.
            ret = computeK(pointer);
            setValue(pointer, "VS2", ret);
        }

        return ret;
    }

    @Override
    protected void onPropertyChanged(Property property)
    {
        // Level property changes set the matching line's value directly; every other property goes
        // to the superclass handler.
        if (property.getName().equals("Up Level"))
        {
            setComponentValue("Up Level", ((Integer) getProperty("Up Level").getValue()).intValue());
        }
        else if (property.getName().equals("Down Level"))
        {
            setComponentValue("Down Level", ((Integer) getProperty("Down Level").getValue()).intValue());
        }
        else
            super.onPropertyChanged(property);
    }

    @Override
    public void setValue(Object pointer, String key, double value)
    {
        super.setValue(pointer, key, value);
    }

    @Override
    public double getValue(Object pointer, String key)
    {
        return super.getValue(pointer, key);
    }
}
