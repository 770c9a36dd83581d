/*
 * Computes a slow stochastic: %K comes from a shifted evaluator over the chart series using the %K
 * Length and %D Length settings, and %D is a simple moving average of %K over Smooth Length
 * points. recalculate must run with a chart attached before values are read, since it creates both
 * calculators. The moving average reads %K through KLineSource, which calls kLine, so computing %D
 * pulls and caches %K for the points it reads. %K is cached per point under K, and kLine stores
 * the same value again under VS1.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.ShiftedEvaluator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class SlowStochastics2 extends AbstractIndicator implements ValueStore
{
    private ShiftedEvaluator kCalc;
    private SimpleMovingAverage dSmoother;
    private KLineSource kSource;

    public SlowStochastics2()
    {
        // Created before recalculate so it can be handed to the moving average; it calls back into
        // kLine.
        kSource = new KLineSource(this);

        setCategory(IndicatorGroup.OSCILLATORS);
        setType("SLWSTO");
        setDescription("Slow Stochastics");

        addComponent("%K", "Lines");
        addComponent("%D", "Lines");

        addDerivedComponent("Up Level", "Lines");
        addDerivedComponent("Down Level", "Lines");

        // Seeds the level lines with the same defaults as the level properties below.
        setComponentValue("Up Level", 80.0);
        setComponentValue("Down Level", 20.0);

        PropertyFactory pf = PropertyFactory.getInstance();
        // All three lengths are int properties; computeK and computeD cast their values to
        // Integer.
        addPropertyListener(pf.intProperty("%K Length", 14, 1, 10000));
        addPropertyListener(pf.intProperty("%D Length", 3, 1, 10000));
        addPropertyListener(pf.intProperty("Smooth Length", 5, 1, 10000));

        addPropertyListener(pf.intProperty("Up Level", 80, 0, 100));
        addPropertyListener(pf.intProperty("Down Level", 20, 0, 100));

        addNamePart("%K Length");
        addNamePart("%D Length");
        addNamePart("Smooth Length");

        setComponentProperty("%K", "Line Color", Color.YELLOW);
        setComponentProperty("%K", "Line Width", Integer.valueOf(1));
        setComponentProperty("%K", "Line Style", "Continuous");

        setComponentProperty("%D", "Line Color", new Color(204, 0, 0));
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
    protected void recalculate()
    {
        AbstractChart chart = getChart();
        // With no chart the calculators keep their previous objects, which are null until the
        // first call that has a chart.
        if (chart == null)
            return;
        SeriesAccessor dataSet = chart.getStartTime();
        kCalc = new ShiftedEvaluator(dataSet, this);
        dSmoother = new SimpleMovingAverage(kSource, dataSet);
    }

    @Override
    protected double computeComponentValue(String componentName, Object pointer)
    {
        // Only %K and %D are computed; the level lines return NaN here and keep the values set
        // through setComponentValue.
        double ret = Double.NaN;
        if (componentName.equals("%K"))
            ret = computeK(pointer);
        else if (componentName.equals("%D"))
            ret = computeD(pointer);
        return ret;
    }

    private double computeK(Object pointer)
    {
        // NaN marks an uncached point, so a result that is itself NaN is recomputed on each call.
        double ret = getValue(pointer, "K");

        if (Double.isNaN(ret))
        {
            Integer pKK = (Integer) getProperty("%K Length").getValue();
            Integer pDD = (Integer) getProperty("%D Length").getValue();

            // The %D Length setting feeds this %K calculation, not the %D line, which is smoothed
            // over Smooth Length instead.
            ret = kCalc.evaluateAtShift(pointer, pKK.intValue(), pDD.intValue());

            setValue(pointer, "K", ret);
        }

        return ret;
    }

    private double computeD(Object pointer)
    {
        double ret = Double.NaN;

        // With the default Smooth Length this passes 5, and the average reads %K through kSource.
        Integer pN = (Integer) getProperty("Smooth Length").getValue();
        ret = dSmoother.compute(pointer, kSource, pN);

        return ret;
    }

    final double kLine(Object pointer)
    {
        // Returns %K through a second cache key, VS1; this is the value KLineSource feeds to the
        // moving average.
        double ret = getValue(pointer, "VS1");

        if (Double.isNaN(ret))
        {
            ret = computeK(pointer);
            setValue(pointer, "VS1", ret);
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
