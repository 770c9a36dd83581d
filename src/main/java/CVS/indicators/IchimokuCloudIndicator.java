/*
 * Computes the Ichimoku lines from rolling highest-high and lowest-low helpers and the close.
 * Tenken Sen and Kijun Sen are 8-bar and 22-bar high-low midpoints. The two Senkou spans use
 * midpoints from a bar 26 positions earlier, and the Chikou span reads a close from a later bar.
 * Each value is cached per bar under its component name through getValue and putValue. The two
 * cloud components are drawn as high low sticks whose ends come from CloudAboveSource and
 * CloudBelowSource, which call back into calcSenkouSpanA and calcSenkouSpanB. recalculate must
 * build the helpers before any value is read.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowestLow;

import java.awt.Color;

public class IchimokuCloudIndicator extends AbstractIndicator {

    /**
     * These names serve both as component labels and as cache keys, so renaming one changes both
     * the displayed line and where its values are stored.
     */
    private static String tenkanSenName = "Tenken Sen";
    private static String kijunSenName = "Kijun Sen";
    private static String senkouSpanAName = "Senkou Span A";
    private static String senkouSpanBName = "Senkou Span B";
    private static String chikouSpanName = "Chikou Span";
    private static String cloudAboveName = "Senkou Spans Cloud A > B";
    private static String cloudBelowName = "Senkou Spans Cloud A < B";
    private HighestHigh highPrices;
    private LowestLow lowPrices;
    private ClosePrice closeSource;

    public IchimokuCloudIndicator() {
        setShowAll(true);
        this.setCategory(IndicatorGroup.OTHERS);
        this.setType("IC");
        this.setDescription("Ichimoku Cloud Indicator");

        this.addComponent(tenkanSenName, "Lines");
        this.addComponent(kijunSenName, "Lines");
        // In this order of calls the two clouds sit at positions 2 and 3, the same indices that
        // createSource gives its custom cloud sources.
        this.addComponent(cloudAboveName, "High Low Sticks");
        this.addComponent(cloudBelowName, "High Low Sticks");
        this.addComponent(senkouSpanAName, "Lines");
        this.addComponent(senkouSpanBName, "Lines");
        this.addComponent(chikouSpanName, "Lines");

        this.setSelectable(cloudAboveName, false);
        this.setSelectable(cloudBelowName, false);

        this.setIncludeWhenOutside(cloudAboveName, true);
        this.setIncludeWhenOutside(cloudBelowName, true);
        this.setIncludeWhenOutside(senkouSpanAName, true);
        this.setIncludeWhenOutside(senkouSpanBName, true);

        this.setComponentProperty(tenkanSenName, "Line Color", Color.BLUE);
        this.setComponentProperty(tenkanSenName, "Line Width", Integer.valueOf(1));
        this.setComponentProperty(tenkanSenName, "Line Style", "Continuous");
        this.setComponentProperty(kijunSenName, "Line Color", Color.RED);
        this.setComponentProperty(kijunSenName, "Line Width", Integer.valueOf(1));
        this.setComponentProperty(kijunSenName, "Line Style", "Continuous");
        this.setComponentProperty(senkouSpanAName, "Line Color", Color.GREEN);
        this.setComponentProperty(senkouSpanAName, "Line Width", Integer.valueOf(1));
        this.setComponentProperty(senkouSpanAName, "Line Style", "Continuous");
        this.setComponentProperty(senkouSpanBName, "Line Color", Color.RED);
        this.setComponentProperty(senkouSpanBName, "Line Width", Integer.valueOf(1));
        this.setComponentProperty(senkouSpanBName, "Line Style", "Continuous");
        this.setComponentProperty(cloudAboveName, "Stick Color", Color.GREEN);
        this.setComponentProperty(cloudAboveName, "Stick Width", Integer.valueOf(1));
        this.setComponentProperty(cloudBelowName, "Stick Color", Color.RED);
        this.setComponentProperty(cloudBelowName, "Stick Width", Integer.valueOf(1));
        this.setComponentProperty(chikouSpanName, "Line Color", Color.YELLOW);
        this.setComponentProperty(chikouSpanName, "Line Width", Integer.valueOf(1));
        this.setComponentProperty(chikouSpanName, "Line Style", "Continuous");
    }

    /**
     * The checks are independent, but each name matches at most one of them; an unknown name
     * returns NaN. For both clouds the value itself is the middle of the two spans (A 98 and B 94
     * give 96), while the stick ends come from the cloud sources.
     */
    @Override
    protected double computeComponentValue(String name, Object period) {
        double value1 = Double.NaN;

        if (name.equals(tenkanSenName)) {
            value1 = calcTenkanSen(period);

        }
        if (name.equals(kijunSenName)) {
            value1 = calcKijunSen(period);
        }
        if (name.equals(senkouSpanAName)) {
            value1 = calcSenkouSpanA(period);
        }
        if (name.equals(senkouSpanBName)) {
            value1 = calcSenkouSpanB(period);
        }
        if (name.equals(cloudAboveName)) {
            value1 = (calcSenkouSpanA(period) + calcSenkouSpanB(period)) / 2;
        }
        if (name.equals(cloudBelowName)) {
            value1 = (calcSenkouSpanA(period) + calcSenkouSpanB(period)) / 2;
        }
        if (name.equals(chikouSpanName)) {
            value1 = calcChikouSpan(period);
        }
        return value1;
    }

    /**
     * The 8-, 22- and 52-bar lookbacks are passed on each call, so one pair of helpers serves
     * every line.
     */
    @Override
    protected void recalculate() {
        AbstractChart chart = this.getChart();
        if (chart == null) {
            return;
        }
        SeriesAccessor data = chart.getStartTime();
        this.highPrices = new HighestHigh(data);
        this.lowPrices = new LowestLow(data);
        this.closeSource = new ClosePrice();
    }

    /**
     * Example: an 8-bar highest high of 110 and lowest low of 90 give 100. The result is stored
     * even when it is NaN, and a stored NaN is treated as absent, so such bars are recomputed on
     * the next call.
     */
    private double calcTenkanSen(Object period) {

        double dx8;
        double value1 = getValue(period, tenkanSenName);
        if (Double.isNaN(value1)) {
            dx8 = (this.highPrices.getHighest(period, 8) + this.lowPrices.getLowest(period, 8)) / 2;

            if (!Double.isNaN(dx8)) {
                value1 = dx8;
            }
            this.putValue(period, tenkanSenName, value1);
        }
        return value1;
    }

    /**
     * Uses the same midpoint as calcTenkanSen, but over 22 bars, and caches it under the Kijun Sen
     * name.
     */
    private double calcKijunSen(Object period) {

        double dx22;
        double value1 = getValue(period, kijunSenName);
        if (Double.isNaN(value1)) {
            dx22 = (this.highPrices.getHighest(period, 22) + this.lowPrices.getLowest(period, 22)) / 2;
            if (!Double.isNaN(dx22)) {
                value1 = dx22;
            }
            this.putValue(period, kijunSenName, value1);
        }
        return value1;
    }

    /**
     * Package-visible for the cloud sources. It averages the 8-bar and 22-bar midpoints at the
     * shifted bar; for example, midpoints of 100 and 96 give 98.
     */
    final double calcSenkouSpanA(Object period) {

        double dx52;
        double value1 = this.getValue(period, senkouSpanAName);
        // A NullPointerException anywhere in the lookup, such as before recalculate has built the
        // helpers, is swallowed. Nothing is cached, and the NaN read from the cache is returned.
        try {
            if (Double.isNaN(value1)) {
                // Computed from the bar 26 periods back
                Object obj = dataSet.getSeries().getRawValue(period, -26);

                dx52 = (((this.highPrices.getHighest(obj, 8) + this.lowPrices.getLowest(obj, 8)) / 2) + ((this.highPrices.getHighest(obj, 22) + this.lowPrices.getLowest(obj, 22)) / 2)) / 2;

                if (!Double.isNaN(dx52)) {
                    value1 = dx52;
                }

                this.putValue(period, senkouSpanAName, value1);
            }
        } catch (NullPointerException ex) {

        }

        return value1;
    }

    /**
     * Package-visible for the cloud sources. This is the 52-bar high-low midpoint at the bar 26
     * back; for example, a high of 120 and a low of 80 give 100. A NullPointerException is handled
     * as in calcSenkouSpanA.
     */
    final double calcSenkouSpanB(Object period) {
       
        double dx52;
        double value1 = this.getValue(period, senkouSpanBName);
        try {
            if (Double.isNaN(value1)) {
                Object obj = dataSet.getSeries().getRawValue(period, -26);
                dx52 = (this.highPrices.getHighest(obj, 52) + this.lowPrices.getLowest(obj, 52)) / 2;
                if (!Double.isNaN(dx52)) {
                    value1 = dx52;
                }
                this.putValue(period, senkouSpanBName, value1);
            }
        } catch (NullPointerException ex) {

        }

        return value1;
    }

    private double calcChikouSpan(Object period) {
        Object obj;
        double value1 = this.getValue(period, chikouSpanName);
        // A NullPointerException in the lookup or the close read leaves the value NaN and
        // uncached.
        try {
            if (Double.isNaN(value1)) {
                // Close of the bar 22 periods ahead
                obj = dataSet.getSeries().getRawValue(period, 22);
                value1 = this.closeSource.value(obj);
                this.putValue(period, chikouSpanName, value1);
            }
        } catch (NullPointerException ex) {

        }
        return value1;
    }

    /**
     * Gives indices 2 and 3, the cloud components, their own providers, so their sticks get
     * span-based highs and lows. Every other index uses the inherited provider.
     */
    @Override
    protected DataSetProvider createSource(int i) {

        switch (i) {
            case 2:
                return new CloudAboveSource(this, i);
            case 3:
                return new CloudBelowSource(this, i);
            default:
                return super.createSource(i);
        }

    }
}
