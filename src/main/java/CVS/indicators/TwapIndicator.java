package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.NamedItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesCollection;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.indicators2.RollingSum;
import CVS.indicators2.StandardDeviation;
import CVS.properties.PropertyFactory;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.util.Calendar;
import java.util.Vector;

/**
 * Indicator showing the Time Weighted Average Price
 * with bands at one, two and three standard deviations.
 */
public class TwapIndicator extends AbstractIndicator {

    // data sources
    private HighPrice highSource;
    private BarFirstValue closeSource;
    private LowPrice openSource;
    private ClosePrice lowSource;
    private RollingSum twapCalculator;
    private StandardDeviation stdDevCalculator;

    /**
     * The two keys are handed to the rolling calculators to pick their input series. They are
     * created with the indicator and never reassigned in this class.
     */
    private SourceAdapter stdDevSeriesKey = new SourceAdapter( this );
    private SourceAdapter priceSeriesKey = new SourceAdapter( this );


    /**
     * Create a new indicator with default settings
     */
    public TwapIndicator() {
        super();

        setShowAll(true);
        setCategory(IndicatorGroup.AVERAGES);
        setType("TWAP");
        setDescription("TWAP Indicator");

        try {
            // The order of these calls gives the component ids that createSource switches on. TWAP
            // comes first, then +1, -1, +2, -2, +3 and -3 as ids 1 to 6, so reordering them pairs
            // bands with the wrong PaintMode arguments.
            addComponent("TWAP", "Lines");
            addComponent("+1 STD", "High Low Lines");
            addComponent("-1 STD", "High Low Lines");
            addComponent("+2 STD", "High Low Lines");
            addComponent("-2 STD", "High Low Lines");
            addComponent("+3 STD", "High Low Lines");
            addComponent("-3 STD", "High Low Lines");

            // set table properties
            PropertyFactory factory = PropertyFactory.getInstance();

            // the parameters used to determine the size of the equivalence classes
            // off bars
            Vector intervalParams = new Vector(2);
            // These strings are compared literally in computeTwapValue, computeStdDev,
            // isIntervalSupported, isSameInterval and buildDescription. Renaming one here means
            // changing every comparison.
            intervalParams.add("Session");
            intervalParams.add("Weeks");
            intervalParams.add("Months");
            intervalParams.add("Years");
            intervalParams.add("Length");  // if "Length" is selected - Use interval length
            addProperty(factory.stringProperty("Interval", "Session",
                                               intervalParams.elements()));

            // the length of the interval is used only if interval is set to "Length"
            addProperty(factory.intProperty("Length", 15));


            // what to base the standard deviation calculation on
            Vector standardDeviation = new Vector(2);
            // computeStdDev checks for the exact text "On TWAP". Any other value takes its
            // price-based branch.
            standardDeviation.add("On TWAP");
            standardDeviation.add("On Price");
            addProperty(factory.stringProperty("Standard deviation", "On TWAP",
                                               standardDeviation.elements()));

            // set default visual properties of the indicator

            setComponentProperty("TWAP", "Line Color",
                                 new Color(30, 61, 115));
            setComponentProperty("TWAP", "Line Width", Integer.valueOf(2));
            setComponentProperty("TWAP", "Line Style", "Continuous");

            Color darkBlue = new Color(60, 91, 145);
            Color midBlue = new Color(90, 121, 175);
            Color ligBlue = new Color(120, 151, 205);

            setComponentProperty("+1 STD", "Line Color", darkBlue);
            setComponentProperty("+1 STD", "Line Width", Integer.valueOf(1));
            setComponentProperty("+1 STD", "Line Style", "Interrupted");
            setComponentProperty("+1 STD", "Type", "Line");

            setComponentProperty("+2 STD", "Line Color", midBlue);
            setComponentProperty("+2 STD", "Line Width", Integer.valueOf(1));
            setComponentProperty("+2 STD", "Line Style", "Interrupted");
            setComponentProperty("+2 STD", "Type", "Line");

            setComponentProperty("+3 STD", "Line Color", ligBlue);
            setComponentProperty("+3 STD", "Line Width", Integer.valueOf(1));
            setComponentProperty("+3 STD", "Line Style", "Interrupted");
            // The outermost pair is drawn as a band, while the inner pairs are plain lines.
            setComponentProperty("+3 STD", "Type", "Band");

            setComponentProperty("-1 STD", "Line Color", darkBlue);
            setComponentProperty("-1 STD", "Line Width", Integer.valueOf(1));
            setComponentProperty("-1 STD", "Line Style", "Interrupted");
            setComponentProperty("-1 STD", "Type", "Line");

            setComponentProperty("-2 STD", "Line Color", midBlue);
            setComponentProperty("-2 STD", "Line Width", Integer.valueOf(1));
            setComponentProperty("-2 STD", "Line Style", "Interrupted");
            setComponentProperty("-2 STD", "Type", "Line");

            setComponentProperty("-3 STD", "Line Color", ligBlue);
            setComponentProperty("-3 STD", "Line Width", Integer.valueOf(1));
            setComponentProperty("-3 STD", "Line Style", "Interrupted");
            setComponentProperty("-3 STD", "Type", "Band");

        } catch (Throwable t) {
            // A failure here skips the remaining setup but still leaves a constructed indicator
            // with whatever components were added so far.
            ErrorReporter.report(t, getClass(),
                                 "TWAP - create idicator's components");
        } // end 'catch'

    } // end constructor


    /**
     * Finalise object
     */
    @Override
    public void dispose() {

        // return if object has been disposed before
        if (isDisposed()) {
            // A second dispose call is a no-op.
            return;
        }

        // release references
        closeSource = null;
        highSource = null;
        openSource = null;
        lowSource = null;
        twapCalculator = null;
        stdDevCalculator = null;

        // finalise superclass
        super.dispose();

    } // end 'dispose'


    /**
     * Create and initialise data sources
     */
    @Override
    protected void recalculate() {

        // get price series
        SeriesAccessor prices = getPriceData();
        // Without a chart the sources stay null. Later calls that use them fail inside their own
        // try blocks, report the error and return NaN.
        if (prices == null) {
            return;
        } // end 'if'

        // initialise data sources
        closeSource = new BarFirstValue();
        highSource = new HighPrice();
        openSource = new LowPrice();
        lowSource = new ClosePrice();
        // Both calculators read the same series through stdDevSeriesKey.
        twapCalculator = new RollingSum(stdDevSeriesKey, prices);
        stdDevCalculator = new StandardDeviation(stdDevSeriesKey, prices);

    } // end 'initSources'


    /**
     * Get series with price values
     */
    private SeriesAccessor getPriceData() {
        AbstractChart chart = getChart();
        if (chart == null) {
            return null;
        } else {
            return chart.getStartTime();
        } // end 'if', 'else'

    } // end 'getPriceData'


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

        // default result is undefined
        double result = Double.NaN;

        // set value
        if (timeLabel.equals("TWAP")) {
            // The TWAP line needs only the average. Any label not listed below leaves the result
            // NaN.
            result = computeTwap(anchor);
        } else {
            // Each band is the TWAP plus or minus a multiple of the standard deviation. TWAP 100
            // and deviation 2 give +2 STD = 104 and -3 STD = 94.
            double twap = computeTwap(anchor);
            double stdDev = getStdDev(anchor);

            if (timeLabel.equals("+1 STD")) {
                result = twap + stdDev;
            } else if (timeLabel.equals("-1 STD")) {
                result = twap - stdDev;
            } else if (timeLabel.equals("+2 STD")) {
                result = twap + 2 * stdDev;
            } else if (timeLabel.equals("-2 STD")) {
                result = twap - 2 * stdDev;
            } else if (timeLabel.equals("+3 STD")) {
                result = twap + 3 * stdDev;
            } else if (timeLabel.equals("-3 STD")) {
                result = twap - 3 * stdDev;
            } // end 'if', 'else if'
        } // end 'if', 'else'

        return result;

    } // end 'computeValue'


    /**
     * Get value of TWAP for the specified anchor
     */
    final double computeTwap(Object anchor) {

        // try to get value from value store
        double value = getValue(anchor, "TWAP");

        // check if TWAP has been initialised
        if (Double.isNaN(value)) {
            // NaN marks "not computed yet", so an anchor whose TWAP is itself NaN is recomputed on
            // every call.
            value = computeTwapValue(anchor);
            putValue(anchor, "TWAP", value);
        } // end 'if'

        return value;

    } // end 'computeTwap'


    /**
     * Get TWAP for the specified anchor
     *
     * @see #computeValue(String, Object)
     */
    private double computeTwapValue(Object anchor) {

        // default result is undefined
        double result = Double.NaN;

        // Any failure below is reported and the method returns NaN.
        try {

            // get price series
            SeriesAccessor prices = getPriceData();

            // nothing to compute for this anchor - return
            if (prices.isValid(anchor)) {
                return result;
            } // end 'if'

            // get interval property
            String interval = (String) getProperty("Interval").getValue();

            // use interval length if "Length" is selected
            if (interval.equals("Length")) {
                // Length mode averages the rolling sum over the last length values, for example a
                // sum of 1500 over 15 gives 100. Nothing is stored under TPSUM or NR in this mode.
                Integer length = (Integer) getProperty("Length").getValue();
                result = twapCalculator.rollingSum(anchor, stdDevSeriesKey, length) / length.intValue();
                return result;
            } // end 'if'


            // TWAP for interval has not been computed before

            // initialise temporary buffers
            double tpSum = Double.NaN;  // sum of typical prices
            // NaN in either buffer means "no running sums found", which makes the bar start a new
            // interval further down.
            double nrSum = Double.NaN;  // number of prices for interval

            // is interval type supported?
            if (isIntervalSupported(interval)) {

                // try to get TWAP for prior anchoring point
                PriceBar priorBar = (PriceBar) prices.getRawValue(anchor,
                                                                         -1);
                // The first bar of the series has no prior bar and starts its own interval.
                if (priorBar != null) {

                    PriceBar priceBar = (PriceBar) anchor;

                    // check if both the bars are in the same interval
                    if (isSameInterval(interval, priorBar, priceBar)) {

                        // try to get tp sum and nr sum from value store
                        tpSum = getValue(priorBar, "TPSUM");
                        nrSum = getValue(priorBar, "NR");

                        // check if tp sum and nr sum have been initialised
                        if (Double.isNaN(tpSum) || Double.isNaN(nrSum)) {

                            // find first bar in interval
                            PriceBar firstBar = findIntervalStart(interval,
                                                                  priceBar);

                            // if the first bar is before the prior point -
                            // initialise values between
                            if ((firstBar != null) &&
                                (firstBar != priceBar)) {

                                // get list of bars
                                SeriesCollection bars = getChart().getBars();

                                // get indexes of the first bar in interval
                                int firstBarIndex = bars.indexOf(firstBar);

                                // get index of current price bar
                                int priceBarIndex = bars.indexOf(priceBar);

                                // synchronize while we compute values
                                synchronized (getValueStore()) {
                                    for (int i = firstBarIndex;
                                         i < priceBarIndex;
                                         i++) {

                                        // initialise TWAP for the price bar
                                        PriceBar betweenBar = bars.get(i);
                                        if (!prices.isValid(betweenBar)) {
                                            computeTwap((Object)betweenBar);
                                        } // end 'if'

                                    } // end 'for i'

                                    // try to get tp sum and nr sum from
                                    // value store
                                    tpSum = getValue(priorBar, "TPSUM");
                                    nrSum = getValue(priorBar, "NR");

                                } // end 'synchronized'
                            } // end 'if'
                        } // end 'if'

                        // check if tp sum and nr sum have been found
                        if (!Double.isNaN(tpSum) && !Double.isNaN(nrSum)) {

                            // add current value to tp sum and nr sum
                            tpSum += computeTypicalPrice(priceBar);
                            nrSum += 1;

                        } // end 'if'
                    } // end 'if'
                } // end 'if'
            } // end 'if'


            // check if values have been successfully retrieved
            if (Double.isNaN(tpSum) || Double.isNaN(nrSum)) {

                // initialise values
                tpSum = computeTypicalPrice(anchor);
                nrSum = 1;

            } // end 'if'

            // save values
            putValue(anchor, "TPSUM", tpSum);
            putValue(anchor, "NR", nrSum);

            // compute result
            if (!Double.isNaN(tpSum) && (Double.compare(nrSum, 0) !=
                                         0)) {
                result = tpSum / nrSum;
            } // end 'if'

        } catch (Throwable anyThrowable) {
           ErrorReporter.report(anyThrowable, getClass(),
                                "TWAP - compute twap for the anchor");
       } // end 'catch'

        return result;

    } // end 'computeTwapValue'


    /**
     * Get the value of the standard deviation for the specified anchoring point
     *
     * @param anchor the anchoring point
     * @return computed value
     */
    final double getStdDev(Object anchor) {

        // try to get value from value store
        double value = getValue(anchor, "STD");

        // check if STD has been initialised
        if (Double.isNaN(value)) {
            // The deviation is measured around the TWAP, so the TWAP has to be available first.
            double twap = computeTwap(anchor);
            value = computeStdDev(twap, anchor);
            putValue(anchor, "STD", value);
        } // end 'if'

        return value;

    } // end 'getStdDev'


    /**
     * Get standard deviation for the specified TWAP and anchor
     *
     * @param twap        the value of the TWAP used in the calculations
     * @param anchor      the anchoring object
     *
     * @return computed value
     *
     * @see #computeValue(String, Object)
     */
    private double computeStdDev(double twap,
                                 Object anchor) {

        // default result is undefined
        double result = Double.NaN;

        try {

            // get interval property
            String interval = (String) getProperty("Interval").getValue();

            // use interval length if "Length" is selected
            if (interval.equals("Length")) {

                // Length mode delegates to the rolling calculator over the last length bars. The
                // property only decides which series key it reads.
                Integer length = (Integer) getProperty("Length").getValue();
                String standardDeviation = (String) getProperty("Standard deviation").getValue();

                if (standardDeviation.equals("On TWAP")) {
                    result = stdDevCalculator.stdDev(anchor,
                                                     priceSeriesKey,
                                                     length);
                } else {
                    result = stdDevCalculator.stdDev(anchor,
                                                     stdDevSeriesKey,
                                                     length);
                }

                return result;

            } // end 'if'


            // initialise temporary buffers
            double tpSum = Double.NaN;  // sum of prices
            double nrSum = Double.NaN;  // number of prices for interval
            // These running sums are kept per bar under the keys "TP", "NR" and "SUM", with the
            // same carry-over rules as the TWAP sums.
            double sqSum = Double.NaN;  // sum of squared prices

            // is interval type supported?
            if (isIntervalSupported(interval)) {

                // try to get STD for prior anchoring point
                SeriesAccessor prices = getPriceData();
                PriceBar priorBar = (PriceBar) prices.getRawValue(anchor,
                                                                         -1);
                if (priorBar != null) {

                    PriceBar priceBar = (PriceBar) anchor;

                    // check if both the bars are in the same interval
                    if (isSameInterval(interval, priorBar, priceBar)) {

                        // try to get tp sum, nr sum and sqare sum from value store

                        tpSum = getValue(priorBar, "TP");
                        nrSum = getValue(priorBar, "NR");
                        sqSum = getValue(priorBar, "SUM");

                        // check if the buffers have been initialised
                        if (Double.isNaN(tpSum) || Double.isNaN(nrSum) ||
                            Double.isNaN(sqSum)) {

                            // find first bar in interval
                            PriceBar firstBar = findIntervalStart(interval,
                                                                  priceBar);

                            // if the first bar is before the prior point -
                            // initialise values between
                            if ((firstBar != null) &&
                                (firstBar != priceBar)) {

                                // get list of bars
                                SeriesCollection bars = getChart().getBars();

                                // get indexes of the first bar in interval
                                int firstBarIndex = bars.indexOf(firstBar);

                                // get index of current price bar
                                int priceBarIndex = bars.indexOf(priceBar);

                                // synchronize while we compute values
                                synchronized (getValueStore()) {
                                    // Ascending order, as in computeTwapValue, so each bar finds
                                    // its predecessor's sums already stored.
                                    for (int i = firstBarIndex;
                                         i < priceBarIndex;
                                         i++) {

                                        // compute standard deviation for the price bar
                                        PriceBar betweenBar = bars.get(i);
                                        if (!prices.isValid(betweenBar)) {
                                            getStdDev( betweenBar);
                                        } // end 'if'

                                    } // end 'for i'

                                    // try to get tp sum, nr sum and square sum
                                    // from value store
                                    tpSum = getValue(priorBar, "TP");
                                    nrSum = getValue(priorBar, "NR");
                                    sqSum = getValue(priorBar, "SUM");

                                } // end 'synchronized'
                            } // end 'if'
                        } // end 'if'

                        // check if tp sum, nr sum and square sum have been found
                        if (!Double.isNaN(tpSum) && !Double.isNaN(nrSum) &&
                            !Double.isNaN(sqSum)) {

                            double diff;

                            String standardDeviation = (String) getProperty("Standard deviation").getValue();
                            // This branch accumulates TWAP values and measures each one against
                            // their running mean. With tpSum 300, nrSum 3 and twap 104: 404 / 4 =
                            // 101, diff 3, sqSum += 9.
                            if (standardDeviation.equals("On TWAP")) {

                                // add current value to tp sum and nr sum
                                tpSum += twap;
                                nrSum += 1;

                                // compute square sum
                                diff = twap - (tpSum / nrSum);
                                sqSum += diff * diff;

                            } else {

                                // use the typical price of the current bar
                                tpSum = computeTypicalPrice(priceBar);
                                nrSum += 1;

                                // compute square sum
                                diff = tpSum - twap;
                                sqSum += diff * diff;

                            }
                        } // end 'if'
                    } // end 'if'
                } // end 'if'
            } // end 'if'


            // check if values have been successfully retrieved
            if (Double.isNaN(tpSum) || Double.isNaN(nrSum) ||
                Double.isNaN(sqSum)) {

                // initialise values
                tpSum = twap;
                nrSum = 1;
                sqSum = 0;

            } // end 'if'

            // save values
            putValue(anchor, "TP", tpSum);
            putValue(anchor, "NR", nrSum);
            putValue(anchor, "SUM", sqSum);

            // compute result
            if (!Double.isNaN(nrSum) && (Double.compare(nrSum, 0) !=
                                         0)) {
                result = Math.sqrt(sqSum / nrSum);
            } // end 'if'

        } catch (Throwable anyThrowable) {
           ErrorReporter.report(anyThrowable, getClass(),
                                "TWAP - compute standard deviation for the anchor");
       } // end 'catch'

        return result;

    } // end 'computeStdDev'


    /**
     * Assert if the current interval type is supported according to the
     * grain of the chart symbol
     *
     * Session intervals are supported unless the grain is 'day', 'week',
     * 'month' or 'quarterly'
     *
     * Week intervals are supported unless the grain is 'week', 'month'
     * or 'quarterly'
     *
     * Month intervals are supported unless the grain is 'month' or
     * 'quarterly'
     *
     * Year intervals are always supported
     *
     * No interval is supported if the grain is unknown
     *
     * @param interval string identifying the current interval property
     *
     * @return true is interval is supported, false - otherwise
     */
    private boolean isIntervalSupported(String interval) {

        // When the grain is unknown this stays null and every interval is reported as unsupported.
        String grainName = null; // name of grouping interval

        // get symbol grain
        AbstractChart chart = getChart();
        if (chart != null) {
            NamedItem namedItem = chart.getSymbolInfo().getInstrument();
            if (namedItem != null) {
                grainName = namedItem.getName();
            } // end 'if'
        } // end 'if'

        if (grainName != null) {

            // interval is greater than the symbol grain - return true
            if (interval.equals("Session")) {
                if (!grainName.equals("day")     &&
                    !grainName.equals("week")    &&
                    !grainName.equals("month")   &&
                    !grainName.equals("quarterly")) {
                    return true;
                } // end 'if'

            } else if (interval.equals("Weeks")) {
                if (!grainName.equals("week")    &&
                    !grainName.equals("month")   &&
                    !grainName.equals("quarterly")) {
                    return true;
                } // end 'if'

            } else if (interval.equals("Months")) {
                if (!grainName.equals("month")   &&
                    !grainName.equals("quarterly")) {
                    return true;
                } // end 'if'

            } else if (interval.equals("Years")) {
                return true;
            } // end 'if', 'else if',

        } // end 'if'

        // indicator is not supported
        return false;

    } // end 'isIntervalSupported'


    /**
     * Assert if two price bars are in the same interval
     */
    private boolean isSameInterval(String interval,
                                   PriceBar priorBar,
                                   PriceBar priceBar) {

        if (interval.equals("Session")) {

            // Two bars belong to the same session exactly when their tradeCount values are equal.
            if (priorBar.tradeCount == priceBar.tradeCount) {
                return true;
            } // end 'if'

        } else if (interval.equals("Weeks")) {

            // get time of prior price bar
            long t1 = getChart().toBarTime(priorBar.openInterest, priorBar.status);

            // get time of current price bar
            long t2 = getChart().toBarTime(priceBar.openInterest, priceBar.status);

            // YEAR is the calendar year, while WEEK_OF_YEAR can already be 1 in the last days of
            // December. The year is therefore taken from the week, so a week that spans the new
            // year stays one interval.
            CalendarClock calendar = CalendarClock.getServerCalendar();

            // compute week and year for prior bar
            calendar.setTimeInMillis(t1);
            int y1 = weekYear(calendar);
            int w1 = calendar.get(Calendar.WEEK_OF_YEAR);

            // compute week and year for current bar
            calendar.setTimeInMillis(t2);
            int y2 = weekYear(calendar);
            int w2 = calendar.get(Calendar.WEEK_OF_YEAR);
            // The shared server calendar is written back after it has been moved to these bar
            // times.
            CalendarClock.setServerCalendar(calendar);

            // check if both bars belong to the same week
            if ((y1 == y2) && (w1 == w2)) {
                return true;
            } // end 'if'

        } else if (interval.equals("Months")) {

            // get time of prior price bar
            long t1 = getChart().toBarTime(priorBar.openInterest, priorBar.status);

            // get time of current price bar
            long t2 = getChart().toBarTime(priceBar.openInterest, priceBar.status);

            CalendarClock calendar = CalendarClock.getServerCalendar();

            // compute year and month for prior bar
            calendar.setTimeInMillis(t1);
            int y1 = calendar.get(Calendar.YEAR);
            // MONTH counts from 0, which makes no difference here because months are only compared
            // with each other.
            int m1 = calendar.get(Calendar.MONTH);

            // compute year and month for current bar
            calendar.setTimeInMillis(t2);
            int y2 = calendar.get(Calendar.YEAR);
            int m2 = calendar.get(Calendar.MONTH);
            CalendarClock.setServerCalendar(calendar);

            // check if both bars belong to the same month
            if ((y1 == y2) && (m1 == m2)) {
                return true;
            } // end 'if'

        } else if (interval.equals("Years")) {

            // get time of prior price bar
            long t1 = getChart().toBarTime(priorBar.openInterest, priorBar.status);

            // get time of current price bar
            long t2 = getChart().toBarTime(priceBar.openInterest, priceBar.status);

            CalendarClock calendar = CalendarClock.getServerCalendar();

            // compute year for prior bar
            calendar.setTimeInMillis(t1);
            int y1 = calendar.get(Calendar.YEAR);

            // compute year for current bar
            calendar.setTimeInMillis(t2);
            int y2 = calendar.get(Calendar.YEAR);
            CalendarClock.setServerCalendar(calendar);

            // check if both bars belong to the same year
            if (y1 == y2) {
                return true;
            } // end 'if'

        } // end 'if', 'else if', 'else'

        // not in same interval
        return false;

    } // end 'isSameInterval'


    /**
     * Get the year that the current week of the calendar belongs to
     */
    private int weekYear(CalendarClock calendar) {
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if ((month == Calendar.DECEMBER) && (week == 1)) {
            year++;
        } else if ((month == Calendar.JANUARY) && (week >= 52)) {
            year--;
        } // end 'if', 'else if'
        return year;
    } // end 'weekYear'


    /**
     * Find the bar that starts the interval for the specified bar
     *
     * @param interval the current interval
     * @param priceBar the bar for which the interval start is required
     *
     * @return The first of tha bars in the interval
     */
     private PriceBar findIntervalStart(String interval,
                                        PriceBar priceBar) {

         // default return value
         PriceBar result = null;

         // On failure the method returns whatever result held at that point: null or the earliest
         // bar found so far.
         try {
            // get price series
            SeriesAccessor prices = getPriceData();

            // get actual list of bars
            SeriesCollection bars = getChart().getBars();

            // find index of current price bar
            int index = bars.indexOf(priceBar);

            // current bar is the only one in series
            // it initialises the interval and the first
            if (index == 0) {
                result = priceBar;
                return result;

            // current bar is in non empty series
            } else if (index > 0) {
                result = priceBar; // set 'result' to be the current bar

                // for intervals with size defined by a length parameter -
                // return the current bar
                if (interval.equals("Length")) {
                    return result;

                } else {
                    // look backwards to find if there are some bars from
                    // the same interval and return the first one
                    for (int i = index - 1; i >= 0; i--) {

                        // get prior price bar
                        PriceBar priorBar = bars.get(i);
                        if (!prices.isValid(priorBar)) {

                            // check if both bars are in the same interval
                            if (!isSameInterval(interval, priorBar, priceBar)) {
                                return result;

                            } else {
                                result = priorBar; // this bar's in interval
                            } // end 'if'
                        } // end 'if'
                    } // end 'for i'
                } // end 'if'
            } // end 'if', 'else if'
        } catch (Throwable anyThrowable) {
           ErrorReporter.report(anyThrowable, getClass(),
                                "TWAP - determine first bar in interval");
        } // end 'catch'

        return result;

     } // end 'findIntervalStart'


    /**
     * Get the value of the Typical Price for use in the Price Bands
     *
     * @param anchor the anchoring point
     *
     * @return computed value
     *
     * @see #computeValue(String, Object)
     */
     final double getTypicalPriceBand(Object anchor) {

         // default result is undefined
         double result = Double.NaN;

        try {

            // try to get value from value store
            result = getValue(anchor, "TP");

            // The value is cached under "TP", the same key computeStdDev uses for its running sum
            // on that anchor.
            if (Double.isNaN(result)) {
                result = computeTypicalPrice(anchor);
                putValue(anchor, "TP", result);

            } // end 'if'

        } catch (Throwable anyThrowable) {
           ErrorReporter.report(anyThrowable, getClass(),
                                "TWAP - compute Typical Price Value for the band");
        } // end 'catch'

        return result;

    } // end 'getTypicalPriceBand'


    /**
     * Compute the Typical Price for price bar object
     *
     * @param   anchor the price bar for which the typical price is calculated
     * @return  the typical price for the bar
     */
    private double computeTypicalPrice(Object anchor) {

        // default result is undefined
        double result = Double.NaN;

        try {
            // All four sources have equal weight. Any failure is reported and leaves NaN.
            result = (lowSource.value(anchor) + closeSource.value(anchor) +
                      highSource.value(anchor) + openSource.value(anchor)) / 4;
        } catch (Throwable anyThrowable) {
           ErrorReporter.report(anyThrowable, getClass(),
                                "TWAP - compute the typical price");
        } // end 'catch'

        return result;

    } // end 'computeTypicalPrice'


    /**
     * Get description for the attached calculator
     *
     * @return string containing textual description of the object
     */
    @Override
    protected String buildName() {

        // The builder is borrowed from a pool and must go back through recycle after toString.
        StringBuilder result = StringBuilderPool.borrow();

        try {

            result.append(getTypeName());
            result.append('(');

            // get interval property
            String interval = (String) getProperty("Interval").getValue();

            // Length 15 adds "15", and the named intervals add one letter: S, W, M or Y. After a
            // failure the partial text is still returned.
            if (interval.equals("Length")) {
                result.append(
                        ((Integer) getProperty("Length").getValue()).intValue());

            } else if (interval.equals("Session")) {
                result.append('S');

            } else if (interval.equals("Weeks")) {
                result.append('W');

            } else if (interval.equals("Months")) {
                result.append('M');

            } else if (interval.equals("Years")) {
                result.append('Y');

            } // end 'if', 'else if'

            result.append(')');

        } catch (Throwable anyThrowable) {
           ErrorReporter.report(anyThrowable, getClass(),
                                "TWAP - create description");

        } // end 'catch'

        String str = result.toString();
        // The text is copied out first, because the builder may be handed out again once recycled.
        StringBuilderPool.recycle(result);
        return str;

    } // end 'buildDescription'


    /**
     * Create a new source based on the specified parameters.
     * The sources related to the upper and lower bands are created here,
     * all other sources are created by the superclass.
     *
     * @param componentId the id of the component for which the source
     *                    is required
     *
     * @see AbstractIndicator#createSource(int)
     * @see DataSetProvider
     *
     * @see #computeValue(String, Object)
     */
    @Override
    protected DataSetProvider createSource(int componentId) {
        // The last two arguments follow the band order. Each id gets the next inner multiple and
        // its own, so id 4 (-2 STD) gets -1 and -2.
        switch (componentId) {
            case 1:
                return new TwapBandSource(this, componentId, 0, 1);

            case 2:
                return new TwapBandSource(this,
                                              componentId,
                                              0,
                                              -1);

            case 3:
                return new TwapBandSource(this,
                                              componentId,
                                              1,
                                              2);

            case 4:
                return new TwapBandSource(this,
                                              componentId,
                                              -1,
                                              -2);

            case 5:
                return new TwapBandSource(this,
                                              componentId,
                                              2,3);

            case 6:
                return new TwapBandSource(this,
                                              componentId,
                                              -2,
                                              -3);

            default:
                return super.createSource(componentId);

        } // end 'switch'

    } // end 'createSource'


} // end 'TwapIndicator'
