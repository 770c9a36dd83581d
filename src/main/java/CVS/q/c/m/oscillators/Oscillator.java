/*
 * Draws a stick oscillator: the fast simple average minus the slow simple average of one bar price
 * chosen by the Price property, with the stick level set to 0. Both averages read prices through
 * sourceAdapter. The difference is cached per position under "VS2", while selectPrice caches
 * prices under "VS1". recalculate has to run with a chart to create the price sources and averages
 * before values are computed.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;

import java.awt.Color;
import java.util.Vector;

public class Oscillator extends AbstractIndicator

{
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidPointSource;
    private TypicalPrice hlcMidPointSource;
    private OhlcAverage hlcoMidPointSource;
    /**
     * Two instances over the same adapter; only the length given to compute sets them apart.
     */
    private SimpleMovingAverage slowMa;
    private SimpleMovingAverage fastMa;

    private OscillatorPriceSource sourceAdapter;


    public Oscillator()
    {
        // Created before recalculate, which passes it to both averages.
        sourceAdapter = new OscillatorPriceSource(this);


        setOverlay(false);
        setGroup(IndicatorGroup.OSCILLATORS);
        this.setType("OSC");
        this.setDescription("Oscillator");
        this.addPlot("OSC", "Sticks");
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
        // Defaults are 5 and 10 bars, each bounded to 1 to 10000 separately.
        this.addProperty(factory.intProperty("Fast Length", 5, 1, 10000));
        this.addProperty(factory.intProperty("Slow Length", 10, 1, 10000));
        this.addNamePart("Price");
        this.addNamePart("Fast Length");
        this.addNamePart("Slow Length");
        this.setComponentProperty("OSC", "Stick Color", Color.white);
        this.setComponentProperty("OSC", "Stick Level", 0.0);
    }


    /**
     * Without a chart this returns early, and computeComponentValue then has no averages to use.
     */
    @Override
    protected void recalculate()
    {
        AbstractChart _c = getChart();
        if (_c == null)
        {
            return;
        }
        // The averages are rebuilt on every recalculate, so a new series gets fresh instances.
        SeriesAccessor _s = _c.getSeries();
        closeSource = new ClosePrice();
        lowSource = new LowPrice();
        highSource = new HighPrice();
        openSource = new BarFirstValue();
        hlMidPointSource = new MedianPrice();
        hlcMidPointSource = new TypicalPrice();
        hlcoMidPointSource = new OhlcAverage();
        slowMa = new SimpleMovingAverage(sourceAdapter, _s);
        fastMa = new SimpleMovingAverage(sourceAdapter, _s);
    }


    @Override
    protected double computeComponentValue(String lineName, Object pos)
    {
        double v = Double.NaN;
        // lineName is ignored, so every component asked for returns the oscillator.
        return computeOscillator(pos);
    }


    /**
     * Package-visible and final; picks the price in the order High, Low, Open, Close, then the
     * midpoints, caching under "VS1". An unmatched choice stores NaN, and NaN entries count as not
     * computed.
     */
    final double selectPrice(Object pos)
    {
        double v = getCachedValue(pos, "VS1");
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
            setCachedValue(pos, "VS1", v);
        }
        return (v);
    }

    private double computeOscillator(Object pos)
    {
        // A NaN entry counts as missing, so a NaN difference is recomputed on each call.
        double v = getCachedValue(pos, "VS2");
        if (Double.isNaN(v))
        {
            Integer fastLength = (Integer)(getProperty("Fast Length").getValue());
            Integer slowLength = (Integer)(getProperty("Slow Length").getValue());
            // Example with the defaults: a 5-bar average of 102 and a 10-bar average of 100 give a
            // stick of 2; at 98 and 100 the stick is -2.
            v = fastMa.compute(pos, sourceAdapter, fastLength) - slowMa.compute(pos,
                    sourceAdapter,
                    slowLength);
            setCachedValue(pos, "VS2", v);
        }
        return (v);
    }
}
