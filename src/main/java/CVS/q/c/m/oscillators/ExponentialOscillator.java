/*
 * Plots an exponential oscillator: a fast EMA minus a slow EMA of one bar price chosen by the
 * Price property, above a constant zero line. Both EMAs read the price through sourceAdapter,
 * which calls getCachedPrice, which in turn calls selectPrice. A bar's price therefore passes
 * through two caches, "V" and "VS1", before averaging, and the difference is cached under "VS2".
 * recalculate must have run with a chart first, as it creates every price source and both EMAs.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;

import java.awt.Color;
import java.util.Vector;

public class ExponentialOscillator extends AbstractIndicator

{
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidPointSource;
    private TypicalPrice hlcMidPointSource;
    private OhlcAverage hlcoMidPointSource;
    /**
     * Both EMAs read the same adapter; they differ only in the length passed to compute.
     */
    private EmaIndicator slowMa;
    private EmaIndicator fastMa;


    private ExponentialOscillatorSource sourceAdapter;


    public ExponentialOscillator()
    {
        // Built before recalculate so that the EMAs created there can be handed this adapter.
        sourceAdapter = new ExponentialOscillatorSource(this);


        setOverlay(false);
        setGroup(IndicatorGroup.OSCILLATORS);
        this.setType("EOSC");
        this.setDescription("Exponential Oscillator");
        this.addPlot("EOSC", "Lines");
        // The zero line is a derived component fixed at 0.0, drawn as a grey interrupted line for
        // reading the sign of EOSC.
        this.addDerivedComponent("Zero Line", "Lines");
        this.setComponentValue("Zero Line", 0.0);
        CVS.properties.PropertyFactory factory = CVS.properties.PropertyFactory.getInstance();
        Vector v = new Vector(7);
        v.addElement("Close");
        v.addElement("Open");
        v.addElement("High");
        v.addElement("Low");
        v.addElement("HL MidPoint");
        v.addElement("HLC MidPoint");
        v.addElement("HLCO MidPoint");
        this.addProperty(factory.stringProperty("Price", "Close", v.elements()));
        // Defaults are 5 and 10 bars; each length may be 1 to 10000, and nothing here keeps Fast
        // below Slow.
        this.addProperty(factory.intProperty("Fast Length", 5, 1, 10000));
        this.addProperty(factory.intProperty("Slow Length", 10, 1, 10000));
        this.addNamePart("Price");
        this.addNamePart("Fast Length");
        this.addNamePart("Slow Length");
        this.setComponentProperty("EOSC", "Line Color", Color.white);
        this.setComponentProperty("EOSC", "Line Width", 1);
        this.setComponentProperty("EOSC", "Line Style", "Continuous");
        this.setComponentProperty("Zero Line", "Line Color", Color.gray);
        this.setComponentProperty("Zero Line", "Line Width", 1);
        this.setComponentProperty("Zero Line", "Line Style", "Interrupted");
    }


    /**
     * Without a chart this returns early and every source stays null; computeComponentValue relies on them
     * being set.
     */
    @Override
    protected void recalculate()
    {
        AbstractChart _c = getChart();
        if (_c == null)
        {
            return;
        }
        SeriesAccessor _s = _c.getSeries();
        highSource = new HighPrice();
        lowSource = new LowPrice();
        closeSource = new ClosePrice();
        openSource = new BarFirstValue();
        hlMidPointSource = new MedianPrice();
        hlcMidPointSource = new TypicalPrice();
        hlcoMidPointSource = new OhlcAverage();
        slowMa = new EmaIndicator(sourceAdapter, _s);
        fastMa = new EmaIndicator(sourceAdapter, _s);
    }


    @Override
    protected double computeComponentValue(String lineName, Object pos)
    {
        double v = Double.NaN;
        // lineName is not consulted, so every component name asked for gets the oscillator value.
        return computeOscillator(pos);
    }


    /**
     * Checks the Price choice in the order High, Low, Open, Close, then the three midpoints; an
     * unknown choice leaves NaN, which is cached under "V" like any other result.
     */
    private double selectPrice(Object pos)
    {
        double v = getCachedValue(pos, "V");
        if (Double.isNaN(v))
        {
            String price = (String)(getProperty("Price").getValue());
            if (price.equals("High"))
            {
                v = highSource.value(pos);
            } else if (price.equals("Low"))
            {
                v = lowSource.value(pos);
            } else if (price.equals("Open"))
            {
                v = openSource.value(pos);
            } else if (price.equals("Close"))
            {
                v = closeSource.value(pos);
            } else if (price.equals("HL MidPoint"))
            {
                v = hlMidPointSource.value(pos);
            } else if (price.equals("HLC MidPoint"))
            {
                v = hlcMidPointSource.value(pos);
            } else if (price.equals("HLCO MidPoint"))
            {
                v = hlcoMidPointSource.value(pos);
            }
            setCachedValue(pos, "V", v);
        }
        return (v);
    }

    /**
     * Entry point for sourceAdapter: wraps selectPrice in a second per-position cache, "VS1",
     * which holds the same number.
     */
    final double getCachedPrice(Object pos)
    {
        double v = getCachedValue(pos, "VS1");
        if (Double.isNaN(v))
        {
            v = selectPrice(pos);
            setCachedValue(pos, "VS1", v);
        }
        return (v);
    }

    private double computeOscillator(Object pos)
    {
        // NaN in the cache means not computed, so a NaN difference is worked out again on each
        // call.
        double v = getCachedValue(pos, "VS2");
        if (Double.isNaN(v))
        {
            Integer fastLength = (Integer)(getProperty("Fast Length").getValue());
            Integer slowLength = (Integer)(getProperty("Slow Length").getValue());
            // Example with the defaults: a 5-bar EMA of 101.2 and a 10-bar EMA of 100.7 give 0.5.
            v = fastMa.compute(pos, sourceAdapter, fastLength) - slowMa.compute(pos,
                    sourceAdapter,
                    slowLength);
            setCachedValue(pos, "VS2", v);
        }
        return (v);
    }
}
