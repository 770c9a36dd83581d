/*
 * Plots up/down volume as sticks around a zero line: a short EMA of the short-window volume spread
 * minus a long EMA of the long-window spread. recalculate creates close and volume readers and the
 * two EMAs, each fed by an adapter that calls back into computeShortSpread or computeLongSpread. A
 * spread adds each item's volume as down volume when its close fell against the previous item and
 * as up volume otherwise, then stores up minus down under VS2 or VS1.
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.properties.PropertyFactory;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.VolumeValue;

import java.awt.Color;

public class UpDownVolumeStudy
        extends AbstractIndicator {
    private ClosePrice closeSource;

    private VolumeValue volumeSource;

    private EmaIndicator shortEma;
    private EmaIndicator longEma;
    /**
     * Created with the study, so the EMAs built in recalculate can pull spreads back from it.
     */
    private ShortSpreadSource shortSource = new ShortSpreadSource(this);
    private LongSpreadSource longSource = new LongSpreadSource(this);

    public UpDownVolumeStudy() {
        setShowAll(false);
        setCategory(IndicatorGroup.VOLUME);
        setType("UDV");
        setDescription("Up Down Volume");
        addComponent("UDV", "Sticks");
        addDerivedComponent("Zero Line", "Lines");
        setComponentValue("Zero Line", 0.0D);

        PropertyFactory pf = PropertyFactory.getInstance();
        addPropertyListener(pf.intProperty("Short EMA Length", 19, 1, 98));
        addPropertyListener(pf.intProperty("Long EMA Length", 99, 2, 99));
        addNamePart("Short EMA Length");
        addNamePart("Long EMA Length");
        setComponentProperty("UDV", "Stick Color", Color.GREEN);
        setComponentProperty("UDV", "Stick Level", Double.valueOf(0.0));
        setComponentProperty("Zero Line", "Line Color", Color.RED);
        setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
        setComponentProperty("Zero Line", "Line Style", "Interrupted");
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet = getDataSet();
        if (dataSet == null) return;
        SeriesAccessor timeSeries = dataSet.getStartTime();
        this.closeSource = new ClosePrice();
        this.volumeSource = new VolumeValue();
        this.shortEma = new EmaIndicator(this.shortSource, timeSeries);
        this.longEma = new EmaIndicator(this.longSource, timeSeries);
    }

    @Override
    protected double computeComponentValue(String component, Object itemKey) {
        double result = 0.0D / 0.0D;
        int shortLength = ((Integer) getProperty("Short EMA Length").getValue());
        int longLength = ((Integer) getProperty("Long EMA Length").getValue());
        // E.g. a short EMA of 1,200 and a long EMA of 800 plot a stick of 400 above the zero line.
        return this.shortEma.compute(itemKey, this.shortSource, shortLength) - this.longEma.compute(itemKey, this.longSource, longLength);
    }

    private SeriesAccessor getSeries() {
        AbstractChart dataSet = getDataSet();
        // Null when no data set is attached; the spread methods then return NaN.
        if (dataSet == null) return null;
        return dataSet.getStartTime();
    }

    final double computeShortSpread(Object itemKey) {
        double result = 0.0D / 0.0D;
        SeriesAccessor timeSeries = getSeries();
        if (timeSeries == null) return 0.0 / 0.0;
        int shortLength = ((Integer) getProperty("Short EMA Length").getValue());
        ObjectListView timeWindow = timeSeries.toScreenPoint(itemKey, shortLength);
        // A window shorter than the length gives NaN instead of a spread over fewer items.
        if (timeWindow.size() < shortLength) return 0.0 / 0.0;
        double up = 0.0;
        double down = 0.0;
        // volume of falling bars counts as down volume, everything else as up volume
        for (int bucketIdx = 0; bucketIdx < timeWindow.size(); ++bucketIdx) {
            Object cur;
            Object prev = timeWindow.get(bucketIdx - 1);
            // Each item is compared with its predecessor in the window; a pair with a null on
            // either side is skipped.
            if ((cur = timeWindow.get(bucketIdx)) == null || prev == null) continue;

            double pPrev = this.closeSource.value(prev);
            double pCur = this.closeSource.value(cur);
            // E.g. closes 10, 11, 10.5, 10.5 with volumes 100, 200, 300, 400: 200 and 400 count up
            // and 300 down, so the spread is 300; an unchanged close counts as up.
            if (pCur < pPrev) {
                down += this.volumeSource.value(cur);
                continue;
            }
            up += this.volumeSource.value(cur);
        }
        result = up - down;
        // Stored under VS2 for the short window; computeLongSpread uses VS1 for the long one.
        setValue(itemKey, "VS2", result);
        return result;
    }

    /**
     * Same as computeShortSpread but over the long length, feeding the long EMA and storing under
     * VS1.
     */
    final double computeLongSpread(Object itemKey) {
        double result = 0.0D / 0.0D;
        SeriesAccessor timeSeries = getSeries();
        if (timeSeries == null) return 0.0 / 0.0;
        int longLength = ((Integer) getProperty("Long EMA Length").getValue());
        ObjectListView timeWindow = timeSeries.toScreenPoint(itemKey, longLength);
        if (timeWindow.size() < longLength) return 0.0 / 0.0;
        double up = 0.0;
        double down = 0.0;
        for (int bucketIdx = 0; bucketIdx < timeWindow.size(); ++bucketIdx) {
            Object cur;
            Object prev = timeWindow.get(bucketIdx - 1);
            if ((cur = timeWindow.get(bucketIdx)) == null || prev == null) continue;

            double pPrev = this.closeSource.value(prev);
            double pCur = this.closeSource.value(cur);
            if (pCur < pPrev) {
                down += this.volumeSource.value(cur);
                continue;
            }
            up += this.volumeSource.value(cur);
        }
        result = up - down;
        setValue(itemKey, "VS1", result);
        return result;
    }
}
