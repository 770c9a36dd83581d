/*
 * Wraps another DataSetProvider so the renderer can be cut off from it. release drops the source,
 * and from then on every query takes the fallback branch described in the class comment instead of
 * reaching the source.
 */
package CVS.chart.renderer;

import CVS.LifecycleObject;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;

/**
 * Forwards every query to a source DataSetProvider. After release, or with a null source, it
 * returns a null SeriesAccessor, NaN prices and order '2'. The renderer then draws nothing.
 */
class DelegatingChartData extends LifecycleObject implements DataSetProvider
{
    /**
     * Null after release; every method checks it on each call, so callers need not track release
     * state.
     */
    private DataSetProvider source;
    
    
    public DelegatingChartData(DataSetProvider source)
    {
        this.source = source;
    }
    
    
    @Override
	public void release() {
        // A second release returns here without touching the source again.
        if (isReleased2())
			return;
		this.source = null;
        super.release();
	}


    @Override
    public SeriesAccessor getSeries()
    {
        return source == null ? null : source.getSeries();
    }
    @Override
    public double getPointValue(Object xValue)
    {
        return source == null ? Double.NaN : source.getPointValue(xValue);
    }

    @Override
    public double getHighValue(Object xValue)
    {
        return source == null ? Double.NaN : source.getHighValue(xValue);
    }
    @Override
    public double getLowValue(Object xValue)
    {
        return source == null ? Double.NaN : source.getLowValue(xValue);
    }
    @Override
    public double getOpenValue(Object xValue)
    {
        return source == null ? Double.NaN : source.getOpenValue(xValue);
    }
    @Override
    public double getCloseValue(Object xValue)
    {
        return source == null ? Double.NaN : source.getCloseValue(xValue);
    }
    @Override
    public char getSymbol()
    {
        return source == null ? '2' : source.getSymbol();
    }
}
