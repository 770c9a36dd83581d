/*
 * Computes two lines and a zero line. OSC is a fast simple average minus a slow simple average of
 * the price picked by the Price property, and LOSC is a simple average of OSC over Length bars.
 * priceSource feeds both price averages, and lengthSource feeds the LOSC average by calling
 * computeOscillator, so LOSC rests on OSC values cached under "VS2" and prices cached under "VS1".
 * recalculate must run with a chart before any value is asked for, because it creates all price
 * sources and the three averages.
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

public class LineOscillator extends AbstractIndicator

{
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidPointSource;
    private TypicalPrice hlcMidPointSource;
    private OhlcAverage hlcoMidPointSource;

    /**
     * Averages the oscillator, not the price, through lengthSource.
     */
    private SimpleMovingAverage lengthMa;
    private SimpleMovingAverage slowMa;
    private SimpleMovingAverage fastMa;

    private LineOscillatorPriceSource priceSource;
    private LineOscillatorLengthSource lengthSource;


    /**
     * Both adapters exist before recalculate so the averages made there can take them.
     */
    public LineOscillator()
    {
        priceSource = new LineOscillatorPriceSource(this);
        lengthSource = new LineOscillatorLengthSource(this);
        setOverlay(false);
        setGroup(IndicatorGroup.OSCILLATORS);
        this.setType("LOSC");
        this.setDescription("Line Oscillator");
        this.addPlot("LOSC", "Lines");
        this.addPlot("OSC", "Lines");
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
        // Defaults are 6, 21 and 6; each runs from 1 to 10000 on its own.
        this.addProperty(factory.intProperty("Fast Length", 6, 1, 10000));
        this.addProperty(factory.intProperty("Slow Length", 21, 1, 10000));
        this.addProperty(factory.intProperty("Length", 6, 1, 10000));
        this.addNamePart("Price");
        this.addNamePart("Fast Length");
        this.addNamePart("Slow Length");
        this.addNamePart("Length");
        this.setComponentProperty("LOSC", "Line Color", Color.white);
        this.setComponentProperty("LOSC", "Line Width", 1);
        this.setComponentProperty("LOSC", "Line Style", "Continuous");
        this.setComponentProperty("OSC", "Line Color", Color.red);
        this.setComponentProperty("OSC", "Line Width", 1);
        this.setComponentProperty("OSC", "Line Style", "Continuous");
        this.setComponentProperty("Zero Line", "Line Color", Color.gray);
        this.setComponentProperty("Zero Line", "Line Width", 1);
        this.setComponentProperty("Zero Line", "Line Style", "Interrupted");
    }


    @Override
    protected void recalculate()
    {
        AbstractChart _c = getChart();
        // No chart means no sources or averages, so values are available only after a recalculate
        // with one.
        if (_c == null)
        {
            return;
        }
        SeriesAccessor _s = _c.getSeries();
        closeSource = new ClosePrice();
        lowSource = new LowPrice();
        highSource = new HighPrice();
        openSource = new BarFirstValue();
        hlMidPointSource = new MedianPrice();
        hlcMidPointSource = new TypicalPrice();
        hlcoMidPointSource = new OhlcAverage();
        // All three averages are rebuilt on each recalculate against the current series.
        lengthMa = new SimpleMovingAverage(lengthSource, _s);
        slowMa = new SimpleMovingAverage(priceSource, _s);
        fastMa = new SimpleMovingAverage(priceSource, _s);
    }


    @Override
    protected double computeComponentValue(String lineName, Object pos)
    {
        double v = Double.NaN;
        double result;
        // Only "OSC" is matched; LOSC, and any other name, falls through to the average of OSC.
        if (lineName.equals("OSC"))
        {
            result = computeOscillator(pos);
        }
        else
        {
            // the signal line averages the oscillator itself
            Integer length = (Integer)(getProperty("Length").getValue());
            // Example with Length 6: OSC values 0.2, 0.3, 0.4, 0.5, 0.6 and 0.4 give 2.4 / 6 =
            // 0.4; this result is not cached here.
            result = lengthMa.compute(pos, lengthSource, length);
        }
        return (result);
    }


    /**
     * Package-visible price picker cached under "VS1"; an unmatched choice leaves NaN, and a
     * cached NaN is recomputed on each call.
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
            }
            else
            if (price.equals("Low"))
            {
                v = lowSource.value(pos);
            }
            else
            if (price.equals("Open"))
            {
                v = openSource.value(pos);
            }
            else
            if (price.equals("Close"))
            {
                v = closeSource.value(pos);
            }
            else
            if (price.equals("HL MidPoint"))
            {
                v = hlMidPointSource.value(pos);
            }
            else
            if (price.equals("HLC MidPoint"))
            {
                v = hlcMidPointSource.value(pos);
            }
            else
            if (price.equals("HLCO MidPoint"))
            {
                v = hlcoMidPointSource.value(pos);
            }
            setCachedValue(pos, "VS1", v);
        }
        return (v);
    }


    /**
     * Package-visible so LineOscillatorLengthSource can read it for each bar in the LOSC window.
     */
    final double computeOscillator(Object pos)
    {
        double v = getCachedValue(pos, "VS2");
        if (Double.isNaN(v))
        {
            Integer fastLength = (Integer)(getProperty("Fast Length").getValue());
            Integer slowLength = (Integer)(getProperty("Slow Length").getValue());
            // Example with the defaults: a 6-bar average of 50.3 and a 21-bar average of 49.8 give
            // 0.5.
            v = fastMa.compute(pos, priceSource, fastLength) - slowMa.compute(pos,
                priceSource,
                slowLength);
            setCachedValue(pos, "VS2", v);
        }
        return (v);
    }
}
