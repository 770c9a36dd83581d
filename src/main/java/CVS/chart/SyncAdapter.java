/*
 * Presents an AbstractChart as a ColumnSource, counting columns back from the end of its bar list.
 */
package CVS.chart;

class SyncAdapter implements ColumnSource {
	final AbstractChart delegate;

	SyncAdapter(AbstractChart chart)
	{
		super();
		if (chart == null)
			throw new NullPointerException();
		this.delegate = chart;
	}
	@Override
	public String getTitle()
	{
		return this.delegate.getChartName();
	}
	@Override
	public PriceBar getColumn(int i)
	{
		SeriesCollection bars = this.delegate.getBars();
		// Example: with 10 bars, i = 0 reads index 9 and i = 9 reads index 0.
		return bars.get(bars.size() - 1 - i);
	}
	@Override
	public void setListener(DataSetListener listener)
	{
		this.delegate.addModule(listener);
	}
}
