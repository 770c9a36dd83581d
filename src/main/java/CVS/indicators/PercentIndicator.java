package CVS.indicators;

import CVS.contract.Contract;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.ArrowMarkerItem;
import CVS.chart.IndicatorGroup;
import CVS.chart.IndicatorRegistry;
import CVS.chart.SeriesAccessor;
import CVS.trend.DualTimeframeIndicator;
import CVS.trend.IndicatorListener;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.DoubleStrings;

/**
 * Show a percent value on the price chart.
 */
public class PercentIndicator extends ArrowMarkerItem 
    implements IndicatorListener {

    private DualTimeframeIndicator chartValue;
    private String cachedText;
    /**
     * This is true while refreshAndNotify runs, so onDataChanged ignores the events that the
     * refresh itself raises.
     */
    private boolean updating;


    /**
     * Create a new notice object with default parameters
     */
    public PercentIndicator() {
        super();

        setCategory(IndicatorGroup.MARKERS);
        setType("PCT");
        setDescription("Percent");
        setArrowType((byte) 2);

    } // end constructor
    

    /**
     * Free resources
     */
    @Override
    public void dispose() {

        // A second dispose call is a no-op.
        if (isDisposed()) {
            return;
        } // end 'if'

        // release indicator
        ContextRegistry.getOrCreateInstance()
            .getContext("PRC-chart").addTask(new ReleaseTask(this));

        // finalise superclass
        super.dispose();

    } // end 'dispose'
    

    /**
     * Empty implementation - notices don't use sources
     */
    @Override
    protected void recalculate() {
    } // end 'initSources'

    
    /**
     * Assert if the specified anchor is valid for notices.
     *
     * @param anchor the object representing the anchor
     * @return true is the anchor is valid - false otherwise.
     */
    @Override
    protected boolean isValid(Object anchor) {

        // When the indicator is not attached to a chart, no anchor is valid.
        AbstractChart chart = getChart();
        if (chart == null) {
            return false;
        } // end 'if'
        
        // get first date
        Object first = chart.getStartTime().getFirst();

        // only the first anchor is valid
        return (first == anchor);

    } // end 'isValid'


    /**
     * Get value used in the calculation of the returned values
     *
     * @param index the offset of the requested value from the current list
     *              position (from the anchor object)
     *
     * @param anchor the anchor object for which the value is requested
     *
     * @return the computed value or NaN if value can't be retrieved
     */
    @Override
    public double getRawValueAt(int index, Object anchor) {
        // Index and anchor are ignored, so every position shows the latest value.
        if (chartValue != null) {
            return chartValue.getLastValue();
        } // end 'if'
        return Double.NaN;
    } // end 'getRawValueAt'

    
    /**
     * Get the text presenting the value
     *
     * @param index the offset of the requested value from the current list
     *              position (from the anchor object)
     *
     * @param anchor the anchor object for which the value is requested
     *
     * @return the text or null if no value source is available
     */
    @Override
    public String getStringValueAt(int index, Object anchor) {
        // The text is built lazily and cleared by onIndicatorChanged and release. NaN shows as
        // "N/A", and other values get 4 decimals.
        if ((cachedText == null) && (chartValue != null)) {
            double value = chartValue.getLastValue();
            cachedText = Double.isNaN(value) ? "N/A"
                : DoubleStrings.formatDecimal(value, 4);
        } // end 'if'
        return cachedText;
            
    } // end 'getStringValueAt'


    /**
     * Attach object to the specified chart and initialise the
     * chart value in the 'chart' context
     *
     * @param chart the chart to which this object is attached
     *
     */
    @Override
    public void setDataSet(AbstractChart chart) {
        // The chart must be attached before the task runs, because init reads it through getChart.
        super.setDataSet(chart);

        // initialise indicator in the 'chart' context
        ContextRegistry.getOrCreateInstance()
            .getContext("PRC-chart").addTask(new ReattachTask(this));
        
    } // end 'attach'
    
    
    /**
     * Initialise Chart Value on the chart
     */
    final void init() {

        AbstractChart chart = getChart();
        if (chart == null) {
            return;
        } // end 'if'

        // Charts that are not controllers get no value, and the marker text stays null.
        if (chart instanceof AbstractChartController) {
            AbstractChartController controller =
                (AbstractChartController)chart;
            Contract contract = controller.getContract(); 
            if (contract == null) {
                return;
            } // end 'if'

            // assert is the indicator is available
            if (!IndicatorRegistry.getInstance().isRegistered("PCT")) {
                ConsoleLogger.println("PRC-Chart - not enabled:" + contract);
                return;
            } else {
                ConsoleLogger.println("PRC-Chart - init:" + contract);
            } // end 'if'

            // create dual timeframe indicator
            chartValue = new DualTimeframeIndicator(contract);
            // Listening here is what clears the cached text when the value changes.
            chartValue.addListener(this);

        } // end 'if'
        
    } // end 'init'


    /**
     * Free resources used by the indicator
     */
    final void release() {
        // This does nothing when no value is held, so repeated calls are no-ops.
        if (chartValue != null) {
            ConsoleLogger.println("PRC-Chart - release:" + chartValue.getSymbol());
            chartValue.removeListener(this);
            chartValue.release();
            chartValue = null;
            cachedText = null;
        } // end 'if'
        
    } // end 'release'
    
    
    /**
     * Reset cached text and force reloading of the values
     */
    @Override
    public void onIndicatorChanged(DualTimeframeIndicator indicator) {
        
        // reset cached text and force reload of the
        // presented values
        cachedText = null;

    } // end 'onIndicatorChanged'
    
    
    /**
     * Update the indicator from the anchor before the changed one
     */
    @Override
    public void onDataChanged(Object anchor) {
        super.onDataChanged(anchor);
        // This skips events raised by this indicator's own refreshAndNotify.
        if (updating) {
            return;
        } // end 'if'

        // avoid updates where an anchor is missing
        SeriesAccessor series = getChart().getStartTime();
        // The update starts from the anchor before the changed one. A change at the first anchor
        // triggers no update.
        Object before = series.getRawValue(anchor, -1); 
        if (before == null) {
            return;
        } // end 'if'

        // refresh the indicator
        updateAll(before);
        
    } // end 'onDataChanged'
    
    
    /**
     * Refresh the specified anchor.
     */
    @Override
    public void refresh(Object anchor) {
        super.refresh(anchor);
    } // end 'refresh'
    
    
    /**
     * Refresh the specified anchor and notify. Avoid chaining of
     * value change events.
     *
     */
    @Override
    public void refreshAndNotify(Object anchor) {
        // The flag is set around the superclass call so the events it raises are ignored in
        // onDataChanged.
        updating = true;
        super.refreshAndNotify(anchor);
        updating = false;
    } // end 'refreshAndNotify'

    
} // end 'class'
