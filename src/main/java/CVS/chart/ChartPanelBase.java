package CVS.chart;

import CVS.candle.pattern.PricePattern;

/**
 * ChartPanelBase is an indicator that can be linked to a price pattern
 * listener.
 */
public abstract class ChartPanelBase extends AbstractIndicator
{
    PricePattern listener = null;

    public ChartPanelBase()
    {
        super();
    }

    @Override
    protected DataSetProvider createSource(int index)
    {
        // Each series index gets an adapter that reads back from this indicator.
        return new IndicatorSeriesAdapter(this, index);
    }

    @Override
    protected double computeComponentValue(String code, Object instrument)
    {
        // No component values are computed here, so every code yields NaN.
        return Double.NaN;
    }

    public void setListener(PricePattern listener)
    {
        this.listener = listener;
    }
}
