package CVS.chart.renderer;

import CVS.LifecycleObject;
import CVS.chart.SeriesAccessor;
import CVS.view.chart.DataSetProvider;

/**
 * Forwards every query to a source DataSetProvider. After release, or with a null source, it
 * returns a null SeriesAccessor, NaN prices and order '2'. The renderer then draws nothing.
 */
class DelegatingChartData extends LifecycleObject implements DataSetProvider
{
    private DataSetProvider source;
    
    
    public DelegatingChartData(DataSetProvider source)
    {
        this.source = source;
    }
    
    
    @Override
	public void release() {
        // Repeated release calls are no-ops.
        if (isReleased2())
			return;
		this.source = null;
        super.release();
	}


    @Override
    public SeriesAccessor getDataSet()
    {
        return source == null ? null : source.getDataSet();
    }
    @Override
    public double getPreviousClose(Object xValue)
    {
        return source == null ? Double.NaN : source.getPreviousClose(xValue);
    }

    @Override
    public double getHigh(Object xValue)
    {
        return source == null ? Double.NaN : source.getHigh(xValue);
    }
    @Override
    public double getLow(Object xValue)
    {
        return source == null ? Double.NaN : source.getLow(xValue);
    }
    @Override
    public double getOpen(Object xValue)
    {
        return source == null ? Double.NaN : source.getOpen(xValue);
    }
    @Override
    public double getClose(Object xValue)
    {
        return source == null ? Double.NaN : source.getClose(xValue);
    }
    @Override
    public char getOrder()
    {
        return source == null ? '2' : source.getOrder();
    }
}
