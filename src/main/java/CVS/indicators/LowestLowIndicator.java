/*
 * Places an arrow marker at a point when that point's low equals the value LowestLow.getLowest
 * gives for Length there. Length defaults to 18 and is bounded to 1..10000. recalculate builds the
 * LowestLow series and the low reader from the chart's start-time series, and isValid compares the
 * two at each point.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.ArrowMarkerItem;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class LowestLowIndicator extends ArrowMarkerItem {
    private CVS.candle.pattern.LowestLow lowestLowSeries;
    private CVS.candle.pattern.LowPrice lowPrice;

    public LowestLowIndicator() {
        setCategory(IndicatorGroup.MARKERS);
        setType("LL");
        setDescription("Lowest Low");
        setArrowType((byte) 1);
        PropertyFactory propertyFactory = PropertyFactory.getInstance();
        Property lengthProp = propertyFactory.intProperty("Length", 18, 1, 10000);
        addProperty(lengthProp);
        addNamePart("Length");
        setProperty("Point Color", Color.YELLOW);
    }

    @Override
    protected void recalculate() {
        AbstractChart areaChart = getChart();
        // Without a chart there is no time series, so the existing series and reader are left
        // unchanged.
        if (areaChart == null) {
            return;
        }

        SeriesAccessor timeSeries = areaChart.getStartTime();
        lowestLowSeries = new CVS.candle.pattern.LowestLow(timeSeries);
        lowPrice = new CVS.candle.pattern.LowPrice();
    }

    @Override
    protected boolean isValid( Object point ) {
        boolean isValid = false;
        Integer intervalprop = (Integer) getProperty("Length").getValue();
        // Uses exact double equality: if getLowest gives 95.0 and this point's low is 95.0, the
        // point is marked, but a low of 95.01 is not.
        if ( lowestLowSeries.getLowest( point, intervalprop.intValue() ) == lowPrice.value( point ) )
            isValid = true;
        return isValid;
    }
}
