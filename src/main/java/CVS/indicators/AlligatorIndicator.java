/*
 * Draws the three Alligator lines (jaw, teeth and lips). Each is a WildersAverage of one chosen
 * bar price, evaluated at a bar moved back by that line's offset. The constructor registers the
 * components, the price choice and six length and offset properties. recalculate must run before
 * any value is requested, because it builds the price sources and the three averages, all of which
 * read the shared valueCache. computeComponentValue reads the current properties on every call, so
 * changed settings take effect without a rebuild, and selectPrice turns the "Price" setting into
 * one price per bar, cached under "VS1".
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.WildersAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class AlligatorIndicator extends AbstractIndicator {
    private ClosePrice m_closeSource;
    private LowPrice m_lowSource;
    private HighPrice m_highSource;
    private BarFirstValue m_openSource;
    private MedianPrice m_hlMidSource;
    private TypicalPrice m_hlcMidSource;
    private OhlcAverage m_hlcoMidSource;
    private WildersAverage m_jawAverage;
    private WildersAverage m_teethAverage;
    private WildersAverage m_lipsAverage;
    /**
     * This single price source is handed to all three averages and is created with this indicator
     * as its owner. It lives as long as the indicator, while the averages that read it are
     * replaced on each recalculate.
     */
    private AlligatorPriceSource valueCache = new AlligatorPriceSource(this);

    public AlligatorIndicator() {
        setShowAll(true);
        this.setCategory(IndicatorGroup.AVERAGES);
        this.setType("ALGT");
        this.setDescription("Alligator");
        this.addComponent("Alligators Jaw", "Lines");
        this.addComponent("Alligators Teeth", "Lines");
        this.addComponent("Alligators Lips", "Lines");
        this.setIncludeWhenOutside("Alligators Jaw", true);
        this.setIncludeWhenOutside("Alligators Teeth", true);
        this.setIncludeWhenOutside("Alligators Lips", true);
        PropertyFactory factory = PropertyFactory.getInstance();
        // These seven strings must match the branches in selectPrice exactly. A Price value that
        // no branch matches would leave the price NaN.
        Vector vector = new Vector(7);
        vector.addElement("Close");
        vector.addElement("Open");
        vector.addElement("High");
        vector.addElement("Low");
        vector.addElement("HL MidPoint");
        vector.addElement("HLC MidPoint");
        vector.addElement("HLCO MidPoint");
        this.addPropertyListener(factory.stringProperty("Price", "HL MidPoint", vector.elements()));
        // Lengths are bounded to 1..10000 and offsets to 0..10000. An offset of 0 places the
        // average on its own bar.
        this.addPropertyListener(factory.intProperty("Jaw Length", 13, 1, 10000));
        this.addPropertyListener(factory.intProperty("Jaw Offset", 8, 0, 10000));
        this.addPropertyListener(factory.intProperty("Teeth Length", 8, 1, 10000));
        this.addPropertyListener(factory.intProperty("Teeth Offset", 5, 0, 10000));
        this.addPropertyListener(factory.intProperty("Lips Length", 5, 1, 10000));
        this.addPropertyListener(factory.intProperty("Lips Offset", 3, 0, 10000));
        // The six numeric settings are registered through addNamePart; Price is not among them.
        this.addNamePart("Jaw Length");
        this.addNamePart("Jaw Offset");
        this.addNamePart("Teeth Length");
        this.addNamePart("Teeth Offset");
        this.addNamePart("Lips Length");
        this.addNamePart("Lips Offset");
        // Component names used here must match the strings tested in computeComponentValue, or the
        // line only ever gets NaN.
        this.setComponentProperty("Alligators Jaw", "Line Color", Color.BLUE);
        this.setComponentProperty("Alligators Jaw", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("Alligators Jaw", "Line Style", "Continuous");
        this.setComponentProperty("Alligators Teeth", "Line Color", Color.RED);
        this.setComponentProperty("Alligators Teeth", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("Alligators Teeth", "Line Style", "Continuous");
        this.setComponentProperty("Alligators Lips", "Line Color", Color.GREEN);
        this.setComponentProperty("Alligators Lips", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("Alligators Lips", "Line Style", "Continuous");
    }

    /**
     * When there is no chart this returns and leaves the fields untouched, so they stay null until
     * a chart is attached. Otherwise every call replaces all sources and averages, discarding any
     * state they held.
     */
    @Override
    protected void recalculate() {
        AbstractChart chart = this.getChart();
        if (chart == null) {
            return;
        }
        SeriesAccessor data = chart.getStartTime();
        this.m_closeSource = new ClosePrice();
        this.m_lowSource = new LowPrice();
        this.m_highSource = new HighPrice();
        this.m_openSource = new BarFirstValue();
        this.m_hlMidSource = new MedianPrice();
        this.m_hlcMidSource = new TypicalPrice();
        this.m_hlcoMidSource = new OhlcAverage();
        this.m_jawAverage = new WildersAverage(this.valueCache, data);
        this.m_teethAverage = new WildersAverage(this.valueCache, data);
        this.m_lipsAverage = new WildersAverage(this.valueCache, data);
    }

    /**
     * Looks up the lengths and offsets on each call and routes the component name to that line's
     * own average; any other name yields NaN. Example with the defaults: the jaw at bar t is the
     * length-13 average evaluated 8 positions before t, the teeth use 8 and 5, and the lips use 5
     * and 3.
     */
    @Override
    protected double computeComponentValue(String name, Object period) {
        double value = Double.NaN;
        Integer jawLength = (Integer) this.getProperty("Jaw Length").getValue();
        Integer jawOffset = (Integer) this.getProperty("Jaw Offset").getValue();
        Integer teethLength = (Integer) this.getProperty("Teeth Length").getValue();
        Integer teethOffset = (Integer) this.getProperty("Teeth Offset").getValue();
        Integer lipsLength = (Integer) this.getProperty("Lips Length").getValue();
        Integer lipsOffset = (Integer) this.getProperty("Lips Offset").getValue();
        SeriesAccessor data = this.dataSet.getSeries();
        Object shifted;
        // Each line is the average taken at a bar shifted back by its offset
        if (name.equals("Alligators Jaw")) {
            shifted = data.getRawValue(period, -1 * jawOffset.intValue());
            // No bar is found at the shifted position, so the line gets NaN for this period
            // instead of averaging from a missing bar.
            if (shifted == null) {
                return Double.NaN;
            }
            value = this.m_jawAverage.compute(shifted, this.valueCache, jawLength);
        } else if (name.equals("Alligators Teeth")) {
            shifted = data.getRawValue(period, -1 * teethOffset.intValue());
            if (shifted == null) {
                return Double.NaN;
            }
            value = this.m_teethAverage.compute(shifted, this.valueCache, teethLength);
        } else if (name.equals("Alligators Lips")) {
            shifted = data.getRawValue(period, -1 * lipsOffset.intValue());
            if (shifted == null) {
                return Double.NaN;
            }
            value = this.m_lipsAverage.compute(shifted, this.valueCache, lipsLength);
        }
        return value;
    }

    /**
     * Package-visible so classes in this package can ask for the configured price of a bar. A
     * cached "VS1" value is returned as is; only a NaN triggers the lookup, and the result is
     * stored again even when it is NaN. The price sources are only set by recalculate, so this
     * must run after it.
     */
    final double selectPrice(Object period) {
        double price = this.getValue(period, "VS1");
        if (Double.isNaN(price)) {
            String priceType = (String) this.getProperty("Price").getValue();
            if (priceType.equals("High")) {
                price = this.m_highSource.value(period);
            } else if (priceType.equals("Low")) {
                price = this.m_lowSource.value(period);
            } else if (priceType.equals("Open")) {
                price = this.m_openSource.value(period);
            } else if (priceType.equals("Close")) {
                price = this.m_closeSource.value(period);
            } else if (priceType.equals("HL MidPoint")) {
                price = this.m_hlMidSource.value(period);
            } else if (priceType.equals("HLC MidPoint")) {
                price = this.m_hlcMidSource.value(period);
            } else if (priceType.equals("HLCO MidPoint")) {
                price = this.m_hlcoMidSource.value(period);
            }
            this.putValue(period, "VS1", price);
        }
        return price;
    }
}
