/*
 * Computes nine floor-pivot levels (PVP, R1 to R4, S1 to S4) from the high, low and close of the
 * bar before each point, and caches them per point under the component names. For intraday charts
 * it builds a one-day-resolution chart of the same symbol, so the base bar is the previous daily
 * bar instead of the previous intraday bar. setDataSet drives that load, either inline or through
 * a PivotDailyThread when called on the Swing event thread, and dispose releases it. The "Compute
 * values for" property switches between a per-point base bar and one base bar shared by every
 * point; changing it resets cached values.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.ChartFactoryHook;
import CVS.chart.DataSource2;
import CVS.chart.IndicatorGroup;
import CVS.chart.ModeFlags;
import CVS.chart.NamedItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesDescriptor;
import CVS.chart.AbstractIndicator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class PivotPoints extends AbstractIndicator  {

    private CVS.candle.pattern.ClosePrice close;
    private CVS.candle.pattern.LowPrice low;

    private CVS.candle.pattern.HighPrice high;

    /**
     * Held only for data sets whose instrument is not day, week, month, quarterly or yearly; null
     * otherwise, before loading, and after clearDailyChart.
     */
    private AbstractChart dailyChart;

    /**
     * Kept in step with the "Compute values for" property by onPropertyChanged; the default false
     * matches the "All Sessions" default.
     */
    private boolean lastSession;

    public PivotPoints() {
        setShowAll(true);
        setCategory(IndicatorGroup.CHANNELS);
        setType("PVP");
        setDescription("Pivot Point");
        // Component names also serve as the cache keys that computePivots writes with putValue.
        addComponent("PVP", "Lines");
        addComponent("R1", "Lines");
        addComponent("S1", "Lines");
        addComponent("R2", "Lines");
        addComponent("S2", "Lines");
        addComponent("R3", "Lines");
        addComponent("S3", "Lines");
        addComponent("R4", "Lines");
        addComponent("S4", "Lines");
        PropertyFactory factory = PropertyFactory.getInstance();
        Vector values = new Vector(2);
        values.addElement("All Sessions");
        values.addElement("Last Session");
        addProperty(factory.stringProperty("Compute values for",
                "All Sessions", values.elements()));
        values.clear();
        setComponentProperty("PVP", "Line Color", new Color(255, 255, 255));
        setComponentProperty("PVP", "Line Width", Integer.valueOf(3));
        setComponentProperty("PVP", "Line Style", "Interrupted");
        setComponentProperty("R1", "Line Color", new Color(255, 102, 102));
        setComponentProperty("R1", "Line Width", Integer.valueOf(2));
        setComponentProperty("R1", "Line Style", "Continuous");
        setComponentProperty("R2", "Line Color", new Color(255, 0, 51));
        setComponentProperty("R2", "Line Width", Integer.valueOf(2));
        setComponentProperty("R2", "Line Style", "Continuous");
        setComponentProperty("R3", "Line Color", new Color(255, 0, 25));
        setComponentProperty("R3", "Line Width", Integer.valueOf(2));
        setComponentProperty("R3", "Line Style", "Continuous");
        setComponentProperty("R4", "Line Color", new Color(255, 0, 0));
        setComponentProperty("R4", "Line Width", Integer.valueOf(2));
        setComponentProperty("R4", "Line Style", "Continuous");
        setComponentProperty("S1", "Line Color", new Color(102, 204, 255));
        setComponentProperty("S1", "Line Width", Integer.valueOf(2));
        setComponentProperty("S1", "Line Style", "Continuous");
        setComponentProperty("S2", "Line Color", new Color(0, 102, 204));
        setComponentProperty("S2", "Line Width", Integer.valueOf(1));
        setComponentProperty("S2", "Line Style", "Continuous");
        setComponentProperty("S3", "Line Color", new Color(0, 51, 204));
        setComponentProperty("S3", "Line Width", Integer.valueOf(1));
        setComponentProperty("S3", "Line Style", "Continuous");
        setComponentProperty("S4", "Line Color", new Color(0, 0, 204));
        setComponentProperty("S4", "Line Width", Integer.valueOf(1));
        setComponentProperty("S4", "Line Style", "Continuous");
        // The outer levels are still computed and cached in computePivots; they are only hidden
        // until the user enables them.
        setVisible("R3", false);
        setVisible("S3", false);
        setVisible("R4", false);
        setVisible("S4", false);
    }

    @Override
    public void dispose() {
        // A repeated dispose returns here, before touching the daily chart or the superclass
        // again.
        if (isDisposed()) {
            return;
        }
        // The daily chart is marked done before the superclass teardown runs.
        clearDailyChart();
        super.dispose();
    }

    @Override
    protected void initialize() {
        close = new CVS.candle.pattern.ClosePrice();
        high = new CVS.candle.pattern.HighPrice();
        low = new CVS.candle.pattern.LowPrice();
    }

    @Override
    public void setDataSet(AbstractChart dataSet) {
        super.setDataSet(dataSet);
        // On the Swing event thread the daily-chart load is handed to a separate thread; elsewhere
        // the old chart is released and the new one requested inline.
        if (CVS.util.SwingUtils.isOnEventThread()) {
            (new PivotDailyThread(this, "Set Daily Chart in PVP", dataSet)).start();
        } else {
            // Clearing first means a daily chart built for a previous data set never stays
            // attached when the new one is daily or coarser and requestDailyChart creates nothing.
            clearDailyChart();
            requestDailyChart(dataSet);
        }
    }

    /**
     * Does nothing when no daily chart is held, so dispose and setDataSet may both call it.
     */
    final void clearDailyChart() {
        if (dailyChart != null) {
            dailyChart.markDone();
            dailyChart = null;
        }
    }

    // Loads a daily chart for intraday data so pivots use the previous day's bar.
    final void requestDailyChart(AbstractChart dataSet) {
        // Without this guard a chart could be created after dispose, and a second dispose returns
        // early and would never release it.
        if (isDisposed()) {
            return;
        }
        if (dataSet != null) {
            NamedItem instrument = dataSet.getSymbolInfo().getInstrument();
            if (instrument != null) {
                // These resolutions are treated as daily or coarser: no extra chart is built and
                // pivots use the data set's own previous bar.
                if (!instrument.getName().equals("day") &&
                        !instrument.getName().equals("week") &&
                        !instrument.getName().equals("month") &&
                        !instrument.getName().equals("quarterly") &&
                        !instrument.getName().equals("yearly")) {
                    // The symbol descriptor is round-tripped through XML with resRange 1 and
                    // resType day, giving the same symbol at one-day resolution.
                    CVS.xml.XmlNode descriptorXml = SeriesDescriptor.toXml(dataSet.getSymbolInfo());
                    if (descriptorXml != null) {
                        descriptorXml.setAttribute("resRange", "1");
                        descriptorXml.setAttribute("resType", "day");
                        SeriesDescriptor descriptor = SeriesDescriptor.fromXml(descriptorXml);
                        if (descriptor != null) {
                            ChartFactoryHook factoryHook = dataSet.createRenderer();
                            if (descriptor.getChartDescriptor() != null) {
                                dailyChart = factoryHook.createChart(descriptor.getChartDescriptor(),
                                        new DataSource2(), ModeFlags.startOnly(), dataSet.getInstrument());
                                // Cached levels were computed against the old base bars, so they
                                // are dropped once the daily chart exists.
                                reset();
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    protected double calculate(String key, Object pt) {
        // A NaN from the cache means this point has not been computed; a null base bar leaves it
        // NaN, so each later call tries again.
        double v = getValue(pt, key);
        if (!Double.isNaN(v)) {
            return v;
        }
        // One pass fills all nine keys, so the other components at this point are then served from
        // the cache.
        computePivots(pt);
        return getValue(pt, key);
    }

    // Computes the pivot levels from the previous bar and caches them for the point.
    private void computePivots(Object pt) {
        // Example: high 110, low 90, close 100 give PVP 100, R1 110, S1 90, R2 120, S2 80, R3 130,
        // S3 70, R4 140, S4 60.
        Object base = getPivotInput(pt);
        if (base == null) {
            return;
        }
        double c = close.value(base);
        double l = low.value(base);
        double h = high.value(base);
        double pvp = (c + h + l) / 3.0;
        double r1 = 2.0 * pvp - l;
        double s1 = 2.0 * pvp - h;
        double r2 = h + (pvp - l);
        double s2 = l - (h - pvp);
        double r3 = h + 2.0 * (pvp - l);
        double s3 = l - 2.0 * (h - pvp);
        double r4 = h + 3.0 * (pvp - l);
        double s4 = l - 3.0 * (h - pvp);
        putValue(pt, "PVP", pvp);
        putValue(pt, "R1", r1);
        putValue(pt, "S1", s1);
        putValue(pt, "R2", r2);
        putValue(pt, "S2", s2);
        putValue(pt, "R3", r3);
        putValue(pt, "S3", s3);
        putValue(pt, "R4", r4);
        putValue(pt, "S4", s4);
    }

    // Returns the bar before the given point, taken from the daily chart when one is loaded.
    private Object getPivotInput(Object pt) {
        // Returns null when no chart is attached, or when the series has no bar one step before
        // the chosen point.
        Object input = null;
        AbstractChart dataSet = getChart();
        if (dataSet == null) {
            return input;
        }
        // In last-session mode the point argument is replaced by the series' getFirst point, so
        // every point gets the same base bar and the same levels.
        if (lastSession) {
            // The field is read once into a local so the null check and the use see the same chart
            // even if clearDailyChart nulls it meanwhile.
            AbstractChart daily = dailyChart;
            if (daily != null) {
                dataSet = daily;
            }
            pt = dataSet.getSeries().getFirst();
        } else {
            AbstractChart daily = dailyChart;
            if (daily != null) {
                // Precondition: with a daily chart loaded, pt must be a PriceBar; its openInterest
                // and status fields locate the matching daily bar.
                PriceBar bar = (PriceBar) pt;
                PriceBar dailyBar = daily.getPointAtTime(bar.openInterest, bar.status);
                dataSet = daily;
                pt = dailyBar;
            }
        }
        SeriesAccessor s = dataSet.getSeries();
        if (s != null) {
            // Offset -1 takes the bar one step before the chosen point, which is the bar whose
            // high, low and close feed the levels.
            input = s.getRawValue(pt, -1);
        }
        return input;
    }

    @Override
    protected void onPropertyChanged(Property p) {
        // A change of mode invalidates every cached level, hence the reset; the superclass still
        // sees every property change.
        if (p.getName().equals("Compute values for")) {
            lastSession = p.getValue().equals("Last Session");
            reset();
        }
        super.onPropertyChanged(p);
    }

}
