package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.OpenInterestValue;

import java.awt.Color;

/**
 * Open Interest Indicator
 */
public class OpenInterestIndicator extends AbstractIndicator {

    private OpenInterestValue openInterest;


    /**
     * Create new Open Interest indicator with default options
     */
    public OpenInterestIndicator() {

        super();

        setCategory(IndicatorGroup.VOLUME);
        setType("OI");
        setDescription("Open Interest");
        // Open interest is plotted against its own axis rather than the price axis.
        setAlternateAxis(true);

        // the OI component
        addComponent("OI", "Sticks");
        setComponentProperty("OI", "Stick Color", new Color(55, 155, 255));
        // The sticks are drawn from a level of 0.
        setComponentProperty("OI", "Stick Level", Double.valueOf(0));

    } // end constructor


    /**
     * Create and initialise data sources
     */
    @Override
    protected void recalculate() {

        // initialise data sources
        openInterest = new OpenInterestValue();

    } // end 'initSources'


    /**
     * Compute indicator's value for the specified source and anchor
     *
     * @param timeLabel   the time label used
     * @param anchor      the anchoring object
     *
     * @return computed value
     *
     * @see AbstractIndicator#computeValue(String, Object)
     */
    @Override
    protected double computeComponentValue(String timeLabel,
                                  Object anchor) {

        // There is only one component, so the label is ignored.
        return openInterest.value(anchor);

    } // end 'computeValue'


} // end 'OpenInterestIndicator'
