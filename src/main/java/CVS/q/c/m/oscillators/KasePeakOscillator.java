/*
 * Builds the Kase Peak Oscillator study: a coloured KPO stick plot and a Peak line on an alternate
 * axis. recalculate wires indicators over the chart's bars: an EMA fed with cached true-range
 * values, a weighted average over kpoAdapter, and a simple average and standard deviation over
 * peak values from peakAdapter. The trend and line adapters, made in the constructor, call back
 * into getTrendValue and getPeakValue, which cache per position under their own keys. setDataSet
 * decides tick mode before the chart is attached, and computeBarColor colours each KPO stick
 * against the previous bar.
 */
package CVS.q.c.m.oscillators;

import CVS.util.ErrorReporter;
import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.ChartDescriptor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.LinearWeightedAverage;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators2.StandardDeviation;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class KasePeakOscillator extends ColorBarStudy {

    private TrueRangeIndicator kpoBase;
    private HighPrice highSource;
    private LowPrice lowSource;
    /**
     * An EMA constructed over kpoBase; computeSlope calls it with trendAdapter over Length bars.
     */
    private EmaIndicator stdDev;
    private LinearWeightedAverage smoothedKpo;
    private SimpleMovingAverage lengthAverage;
    private StandardDeviation lengthDeviation;
    /**
     * Set in setDataSet; when true, every KPO stick gets the up colour.
     */
    private boolean tickMode;
    private SeriesAccessor barData;

    private KasePeakTrendSource trendAdapter;
    private KasePeakOscillatorSource peakSource;
    private KasePeakSmoothingSource kpoAdapter;
    private KasePeakLineSource peakAdapter;

    public KasePeakOscillator() {
        trendAdapter = new KasePeakTrendSource(this);
        peakSource = new KasePeakOscillatorSource(this);
        kpoAdapter = new KasePeakSmoothingSource(this);
        peakAdapter = new KasePeakLineSource(this);
        setGroup(IndicatorGroup.OSCILLATORS);
        setType("KPO");
        setDescription("Kase Peak Oscillator");
        setAlternateAxis(true);
        addPlot("KPO", "color bar dataview");
        addPlot("Peak", "Lines");
        PropertyFactory factory = PropertyFactory.getInstance();
        addProperty(factory.intProperty("Length", 30, 1, 10000));
        addProperty(factory.intProperty("Smooth", 3, 1, 10000));
        addNamePart("Length");
        addNamePart("Smooth");
        setComponentProperty("KPO", "Stick Color", Color.green);
        setComponentProperty("KPO", "Stick Level", 0.0);
        setComponentProperty("Peak", "Line Color", Color.yellow);
        setComponentProperty("Peak", "Line Width", 1);
        setComponentProperty("Peak", "Line Style", "Continuous");
    }

    @Override
    protected void recalculate() {
        AbstractChart chart = getChart();
        if (chart == null) {
            return;
        }
        barData = chart.getSeries();
        kpoBase = new TrueRangeIndicator(barData);
        highSource = new HighPrice();
        lowSource = new LowPrice();
        stdDev = new EmaIndicator(kpoBase, barData);
        smoothedKpo = new LinearWeightedAverage(kpoAdapter, barData);
        lengthAverage = new SimpleMovingAverage(peakAdapter, barData);
        lengthDeviation = new StandardDeviation(peakAdapter, barData);
    }

    @Override
    protected double computeComponentValue(String lineName, Object obj) {
        double v = Double.NaN;
        if (lineName.equals("KPO")) {
            v = computeKpo(obj);
        } else if (lineName.equals("Peak")) {
            v = computePeak(obj);
        }
        return v;
    }

    private double computeKpo(Object obj) {
        // Reads peakSource directly, without the "VSPEAK" cache that getPeakValue uses.
        return peakSource.value(obj);
    }

    private double computePeak(Object obj) {
        // Needs a previous bar; on the first bar Peak is NaN.
        Object p = dataSet.getSeries().getRawValue(obj, -1);
        if (p == null) {
            return Double.NaN;
        }
        double avg = getLengthAverage(obj);
        double dev = getLengthDeviation(obj);
        // band of average +/- 1.33 deviations, never narrower than 2.08 / -1.92
        double up = avg + 1.33 * dev > 2.08 ? avg + 1.33 * dev : 2.08;
        double down = avg - 1.33 * dev < -1.92 ? avg - 1.33 * dev : -1.92;
        double kpo = computeKpo(obj);
        double previousKpo = computeKpo(p);
        // Plots the upper band while KPO stays positive (previous at or above 0), the lower band
        // while it stays negative, and 0 otherwise; current and previous both at 0 give 0.
        return previousKpo >= 0 && kpo > 0 ? up : (previousKpo <= 0 && kpo < 0 ? down : 0);
    }

    private double getLengthAverage(Object obj) {
        Integer length = (Integer) (getProperty("Length").getValue());
        return lengthAverage.compute(obj, peakAdapter, length);
    }

    private double getLengthDeviation(Object obj) {
        Integer length = (Integer) (getProperty("Length").getValue());
        return lengthDeviation.stdDev(obj, peakAdapter, length);
    }

    final double getTrendValue(Object obj) {
        // Caches the true range per position under "VSTR"; trendAdapter reaches it here, so
        // repeated EMA reads of a bar reuse the stored value.
        double v = getCachedValue(obj, "VSTR");
        if (Double.isNaN(v)) {
            v = kpoBase.value(obj);
            setCachedValue(obj, "VSTR", v);
        }
        return v;
    }

    final double getSmoothedKpo(Object obj) {
        double v = getCachedValue(obj, "VSKPO");
        if (Double.isNaN(v)) {
            // Smooth, default 3, is the weighted-average window over kpoAdapter values; the result
            // is cached under "VSKPO".
            Integer maLength = (Integer) (getProperty("Smooth").getValue());
            v = smoothedKpo.compute(obj, kpoAdapter, maLength);
            setCachedValue(obj, "VSKPO", v);
        }
        return v;
    }

    final double computeSlope(Object obj) {
        double v = getCachedValue(obj, "VSWMA");
        if (Double.isNaN(v)) {
            int length = (Integer) (getProperty("Length").getValue());
            // Without a bar Length back, the slope is NaN and nothing is cached.
            Object p = barData.getRawValue(obj, -length);
            if (p == null) {
                return Double.NaN;
            }
            double sd = stdDev.compute(obj, trendAdapter, length);
            // Example with Length 30 (sqrt about 5.477) and sd 2: high now 110, low then 100, high
            // then 105 and low now 104 give 10/10.954 - 1/10.954, about 0.82. An sd of 0 makes the
            // terms infinite or NaN under double division.
            v = (highSource.value(obj) - lowSource.value(p)) / (sd * Math.sqrt(length)) -
                    (highSource.value(p) - lowSource.value(obj)) / (sd * Math.sqrt(length));
            setCachedValue(obj, "VSWMA", v);
        }
        return v;
    }

    final double getPeakValue(Object obj) {
        // Caches the peakSource value under "VSPEAK" for peakAdapter, which the Length average and
        // deviation read.
        double v = getCachedValue(obj, "VSPEAK");
        if (Double.isNaN(v)) {
            v = peakSource.value(obj);
            setCachedValue(obj, "VSPEAK", v);
        }
        return v;
    }

    @Override
    protected Color computeBarColor(String lineName, Object obj) {
        if (!isEnabled()) {
            return null;
        }
        PropertyContainer pc = getComponentProperties(0);
        Object p = dataSet.getSeries().getRawValue(obj, -1);
        if (p == null) {
            // No previous bar: the first stick takes the up colour.
            return (Color) (pc.getProperty("Up Bars Color").getValue());
        }
        if (tickMode) {
            return (Color) (pc.getProperty("Up Bars Color").getValue());
        }
        // A rising KPO gives the up colour and a falling one the down colour; an equal value
        // recurses one bar back, so a run of equal values nests one call per bar until a change or
        // the first bar.
        if (computeKpo(obj) > computeKpo(p)) {
            return (Color) (pc.getProperty("Up Bars Color").getValue());
        } else if (computeKpo(obj) < computeKpo(p)) {
            return (Color) (pc.getProperty("Down Bars Color").getValue());
        }
        // unchanged value: take the colour of the previous bar
        return computeBarColor(lineName, (PriceBar) (dataSet.getSeries().getRawValue(obj, -1)));
    }

    @Override
    protected boolean isColoredComponent(String name) {
        return name.equals("KPO");
    }

    @Override
    public void setDataSet(AbstractChart chart) {
        // Reset first so a chart switch never keeps an earlier tick mode; a single-tick chart
        // (code "tick" with resolve() of 1) or any spread descriptor turns it on.
        tickMode = false;
        try {
            if (chart != null) {
                ChartDescriptor descriptor = chart.getSymbolInfo().getChartDescriptor();
                if (descriptor != null && descriptor.getCode().equals("tick") && descriptor.resolve() == 1) {
                    tickMode = true;
                }
                if (chart.getSymbolInfo().getSpreadDescriptor() != null) {
                    tickMode = true;
                }
            }
        } catch (Throwable e) {
            // Any failure while reading symbol info is reported, and the data set is still
            // attached below with the tick mode found so far.
            ErrorReporter.report(e, getClass(), "exception from the KPO indicator");
        }
        super.setDataSet(chart);
    }

    @Override
    protected PlotItem createComponentRenderer(String name, String type, DataSetProvider fillData) {
        if (type.equals("color bar dataview")) {
            // The KPO plot is declared with this type, so it is drawn by KasePeakBarView; other
            // types use the default renderer.
            return new KasePeakBarView(this, "color bar dataview", fillData);
        }
        return super.createComponentRenderer(name, type, fillData);
    }
}
