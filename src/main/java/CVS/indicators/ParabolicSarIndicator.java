package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ParabolicSar;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * The Wilder's Parabolic SAR indicator
 */
public class ParabolicSarIndicator extends AbstractIndicator {

    // SAR calculator
    private ParabolicSar sarCalculator;


    /**
     * Create a new indicator object with default parameters
     */
    public ParabolicSarIndicator() {
        super();

        setCategory(IndicatorGroup.MARKERS);
        setType("PAR");
        setShowAll(true);
        setDescription("Wilder's Parabolic SAR");

        // the SAR point
        addComponent("PAR", "Points");

        // add indicator's properties
        PropertyFactory factory = PropertyFactory.getInstance();
        addProperty(factory.doubleProperty("Accel Step", 0.02, 0.001, 0.2));
        addProperty(factory.doubleProperty("Maximum Value", 0.2, 0.0, 0.2));
        // The start value is created with 1.0 and then changed to 0.02 at the end of the
        // constructor.
        addProperty(factory.doubleProperty("Start Value", 1.0, 0.001, 0.2));

        // add properties for the name
        addNamePart("Accel Step");
        // The order of these calls is the order of the parameters in the displayed name.
        addNamePart("Maximum Value");
        addNamePart("Start Value");

        // default colors
        setComponentProperty("PAR", "Point Color", Color.RED);

        // change default settings
        setProperty("Maximum Value", 0.2);
        // These calls run after the properties exist and override their initial defaults.
        setProperty("Start Value", 0.02);

    } // end 'constructor'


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

        // get calculator parameters
        Double accelStep = (Double) getProperty("Accel Step").getValue();
        Double maxValue = (Double) getProperty("Maximum Value").getValue();
        Double startValue = (Double) getProperty("Start Value").getValue();

        // set calculator parameters
        sarCalculator.setParameters(accelStep.doubleValue(),
                                    maxValue.doubleValue(),
                                    startValue.doubleValue());

        // compute SAR value
        result = sarCalculator.computeValue(anchor);

        return result;

    } // end 'computeValue'


    /**
     * Create and initialise data sources
     */
    @Override
    protected void recalculate() {

        // get chart
        AbstractChart chart = getChart();
        // Without a chart no calculator is created.
        if (chart == null) {
            return;
        } // end 'if'

        // get time series
        SeriesAccessor dates = chart.getStartTime();

        // create SAR calculator
        sarCalculator = new ParabolicSar(dates);

    } // end 'initSources'


} // end 'class'
