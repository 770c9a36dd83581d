/*
 * Presents one plot of a ChartPanelBase as a TextProvider by forwarding each query to the panel.
 * The plot index fixed at construction selects which of the panel's values is read, and the point,
 * open, high, low and close values all return that same single value.
 */
package CVS.chart;

import java.util.Objects;

class IndicatorSeriesAdapter implements TextProvider {

    final ChartPanelBase source;

    private int index;
    /**
     * Constructor.
     *
     * @param source source panel
     * @param index index of plot
     */
    public IndicatorSeriesAdapter(ChartPanelBase source, int index) {
        this.source = Objects.requireNonNull(source);
        this.index = index;
    }

    @Override
    public String getName(Object tracker) {
        return source.getDescription();
    }

    @Override
    public int getCount() {
        // Without a listener on the panel, the count is 0 and isIncluded is false, so the adapter
        // reports no bars instead of failing.
        return source.listener != null ? source.listener.barCount() : 0;
    }

    @Override
    public boolean isIncluded(Object tracker) {
        return source.listener != null ? source.listener.matches(tracker) : false;
    }

    @Override
    public SeriesAccessor getSeries() {
        return source.getPriceSeries();
    }

    @Override
    public double getPointValue(Object tracker) {
        return source.getValue(index, tracker);
    }

    @Override
    public double getOpenValue(Object tracker) {
        return source.getValue(index, tracker);
    }

    @Override
    public double getHighValue(Object tracker) {
        return source.getValue(index, tracker);
    }

    @Override
    public double getCloseValue(Object tracker) {
        return source.getValue(index, tracker);
    }

    @Override
    public double getLowValue(Object tracker) {
        return source.getValue(index, tracker);
    }

    @Override
    public char getSymbol() {
        return source.getSymbol();
    }


}
