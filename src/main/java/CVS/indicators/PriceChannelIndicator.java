package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowestLow;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * A channel around price action with upper and lower bands
 */
public class PriceChannelIndicator extends AbstractIndicator {

    // channel levels
    private HighestHigh upperBandSource;
    private LowestLow lowerBandSource;


    /**
     * Create a new indicator object with default parameters
     */
    public PriceChannelIndicator() {
        super();

        setShowAll(true);
        setCategory(IndicatorGroup.CHANNELS);
        setType("PC");
        setDescription("Price Channel");

        // the channel bands
        addComponent("Upper Band", "Lines");
        addComponent("Lower Band", "Lines");

        // set indicator properties

        PropertyFactory factory = PropertyFactory.getInstance();

        // the length of the value range
        addProperty(factory.intProperty("Length", 10, 1, 10000));

        // add properties for the name
        addNamePart("Length");

        // set visual properties of the indicator

        // default colors
        setComponentProperty("Upper Band", "Line Color", Color.WHITE);
        setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Upper Band", "Line Style", "Continuous");

        setComponentProperty("Lower Band", "Line Color", Color.RED);
        setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Lower Band", "Line Style", "Continuous");

    } // end constructor


    /**
     * Create and initialise data sources
     */
    @Override
    protected void recalculate() {

        // get chart
        AbstractChart chart = getChart();
        if (chart == null) {
            return;
        } // end 'if'

        // get time series
        SeriesAccessor dates = chart.getStartTime();

        // create band calculators
        upperBandSource = new HighestHigh(dates);
        // Both band calculators read the chart's start-time series.
        lowerBandSource = new LowestLow(dates);

    } // end 'initSources'


    /**
     * Compute indicator's value for the specified source and anchor
     *
     * @param timeLabel   the time label used
     * @param anchor      the anchoring object
     *
     * @see AbstractIndicator#computeValue(String, Object)
     */
    @Override
    protected double computeComponentValue(String timeLabel,
                                  Object anchor) {

        double result = Double.NaN;
        // Length is read on each call, so a property change applies to the next value computed.
        Integer length = (Integer) getProperty("Length").getValue();

        // set value
        if (timeLabel.equals("Upper Band")) {
            // With length 10 this is the highest value over a window of 10 bars. Any other label
            // returns NaN.
            result = upperBandSource.getHighest(anchor, length.intValue());

        } else if (timeLabel.equals("Lower Band")) {
            result = lowerBandSource.getLowest(anchor, length.intValue());

        } // end 'if', 'else if'

        return result;

    } // end 'computeValue'


} // end 'class'
