package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * A base class for indicators holding the default value supplier and the chart data.
 */
public class IndicatorBase {
    /**
     * The default supplier for the entity values.
     */
    protected ValueFunction provider;
    /**
     * The currently viewed layer.
     */
    protected SeriesAccessor dataSet;
    /**
     * The same layer, under the names the window indicators read it by.
     */
    protected SeriesAccessor series;
    protected SeriesAccessor accessor;

    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the data the
     * indicator should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the indicator for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public IndicatorBase(ValueFunction values, SeriesAccessor layer) {
        // Both references are stored as given. Subclasses take their windows from dataSet and use
        // provider as the default supplier.
        provider = values;
        dataSet = layer;
        series = layer;
        accessor = layer;
    }
}
